package app.executor;

import java.util.concurrent.Executor;

public abstract class ExecutorUtils {
  public static Executor delegatingExecutor(Executor executor) {
    // Commands still run on the given executor, not on the main thread.
    return new DelegatingExecutor(executor);
  }
}
