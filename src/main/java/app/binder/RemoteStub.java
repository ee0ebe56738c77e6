/*
 * Server-side base for Binder stubs that pairs with RemoteProxy: the constructor registers the
 * descriptor, and ordinary incoming calls are checked against it before reaching the subclass's
 * onTransactInternal.
 */
package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Base class for server-side stubs. */
public abstract class RemoteStub extends Binder implements IInterface {

  protected RemoteStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  protected abstract boolean onTransactInternal(
      int code, Parcel data, Parcel reply, int flags);

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    // Codes above LAST_CALL_TRANSACTION are system transactions that Binder handles first; those
    // it does not handle still reach onTransactInternal, without the token check.
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      if (super.onTransact(code, data, reply, flags)) {
        return true;
      }
    } else {
      data.enforceInterface(getInterfaceDescriptor());
    }
    return onTransactInternal(code, data, reply, flags);
  }
}
