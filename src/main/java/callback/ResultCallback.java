package callback;

import java.util.ArrayList;

/**
 * Receives a loaded list on the main thread.
 */
public interface ResultCallback {
    /**
     * A raw list; each caller decides what it holds.
     */
    void onResult(ArrayList list);
}
