/*
 * Single no-argument completion notice, invoked by DeleteHistoryUrlThread after its delete.
 */
package app.history;

public interface Callback {
    void onComplete();
}
