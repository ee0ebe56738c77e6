/*
 * Wraps a kotlinx Waiter in a holder whose toString shows the wrapped waiter.
 */
package app.channel;

import kotlinx.coroutines.Waiter;

final class WaiterEB {
    public final Waiter waiter;

    public WaiterEB(Waiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public String toString() {
        return "WaiterEB(" + this.waiter + ')';
    }
}
