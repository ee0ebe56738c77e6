/*
 * Stand-in for the executor wrapper of Firebase's concurrency helpers (firebase-common), which this build does not
 * use: app.executor.ExecutorUtils wraps an executor in it. It hands each command to the executor it wraps. See
 * README.md, "Stand-ins".
 */
package app.executor;

import java.util.concurrent.Executor;

final class DelegatingExecutor implements Executor {
    private final Executor delegate;

    DelegatingExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }
}
