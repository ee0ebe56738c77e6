/*
 * A sending side that offers close with an optional cause and a non-suspending trySend.
 */
package app.channel;

public interface Sender {
    boolean close(Throwable th);

    Object trySend(Object element);
}
