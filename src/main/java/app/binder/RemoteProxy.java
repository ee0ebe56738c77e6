/*
 * Client-side base for Binder proxies. A subclass gets a request parcel already stamped with the
 * interface token and writes its arguments into it. It then sends the parcel either as a two-way
 * call that rethrows any exception the remote side reported, or as a one-way call. Both send
 * methods recycle the request parcel, so it must not be touched after sending.
 */
package app.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Base class for remote proxies. */
public abstract class RemoteProxy implements IInterface {
  private final IBinder binder;
  private final String descriptor;

  protected RemoteProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  /**
   * Blocks until the remote side replies; readException throws here if the remote method wrote an
   * exception into the reply.
   */
  protected final void transactAndReadException(int transactionMethodId, Parcel data)
      throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(transactionMethodId, data, reply, 0);
      reply.readException();
    } finally {
      data.recycle();
      reply.recycle();
    }
  }

  /**
   * The one-way flag means no reply parcel and no exception from the remote side.
   */
  protected final void transactOneway(int transactionMethodId, Parcel data) {
    try {
      binder.transact(transactionMethodId, data, null, IBinder.FLAG_ONEWAY);
    } catch (RemoteException e) {
      throw sneakyThrow(e);
    } finally {
      data.recycle();
    }
  }

  protected final Parcel obtainRequestParcel() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(descriptor);
    return data;
  }

  @Override
  public final IBinder asBinder() {
    return binder;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
