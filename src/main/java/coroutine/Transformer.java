package coroutine;

import kotlin.coroutines.Continuation;

/**
 * Maps an input to a result, given a continuation of type Continuation.
 */
public interface Transformer {
    Object transform(Object input, Continuation continuation);
}
