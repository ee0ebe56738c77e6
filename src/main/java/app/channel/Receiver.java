/*
 * Two ways to take an element: a suspending receive driven by a Continuation and a non-suspending
 * tryReceive.
 */
package app.channel;

import kotlin.coroutines.Continuation;

public interface Receiver {
    Object receive(Continuation continuation);

    Object tryReceive();
}
