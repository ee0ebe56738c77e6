package coroutine;

import la.h_2;

/**
 * Maps an input to a result, given a continuation of type h_2.
 */
public interface Transformer {
    Object transform(Object input, h_2 continuation);
}
