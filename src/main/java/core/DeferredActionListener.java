package core;

/**
 * An activity that runs an action handed to it from outside, such as the private-session
 * notification's "close private tabs".
 */
public interface DeferredActionListener {
    /**
     * Takes no arguments, so the implementer must already know which action to run.
     */
    void runDeferredAction();
}
