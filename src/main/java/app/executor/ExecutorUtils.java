package app.executor;

import java.util.concurrent.Executor;

public abstract class ExecutorUtils {
  public static Executor mainThreadExecutor(Executor executor) {
    // Despite the name, this wraps the given executor in DelegatingExecutor and does not switch to
    // the main thread.
    return new DelegatingExecutor(executor);
  }
}
