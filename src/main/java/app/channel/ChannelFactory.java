package app.channel;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ConflatedBufferedChannel;

public abstract class ChannelFactory {
    /**
     * Integer.MAX_VALUE always builds a BufferedChannel, whatever the overflow policy; any other
     * positive size honours it.
     */
    public static final Channel createChannel(int capacity, BufferOverflow onBufferOverflow, Function1 onUndeliveredElement) {
        BufferedChannel channel;
        // -2 uses the default capacity when suspending; other policies get a one-slot conflated
        // channel.
        if (capacity == -2) {
            channel = onBufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(Channel.Factory.getCHANNEL_DEFAULT_CAPACITY$kotlinx_coroutines_core(), onUndeliveredElement) : new ConflatedBufferedChannel(1, onBufferOverflow, onUndeliveredElement);
        } else {
            if (capacity != -1) {
                if (capacity != 0) {
                    channel = capacity != Integer.MAX_VALUE ? onBufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(capacity, onUndeliveredElement) : new ConflatedBufferedChannel(capacity, onBufferOverflow, onUndeliveredElement) : new BufferedChannel(Integer.MAX_VALUE, onUndeliveredElement);
                } else {
                    // Capacity 0 stays unbuffered only when suspending; otherwise one slot is
                    // needed to hold the overflowed element.
                    channel = onBufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(0, onUndeliveredElement) : new ConflatedBufferedChannel(1, onBufferOverflow, onUndeliveredElement);
                }
            } else {
                // -1 accepts only SUSPEND and always yields one slot that drops the oldest
                // element.
                if (!(onBufferOverflow == BufferOverflow.SUSPEND)) {
                    throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow".toString());
                }
                channel = new ConflatedBufferedChannel(1, BufferOverflow.DROP_OLDEST, onUndeliveredElement);
            }
        }
        return channel;
    }

    // Each bit set in the mask replaces the matching argument with its default value.
    public static Channel createChannelWithDefaults(int capacity, BufferOverflow onBufferOverflow, Function1 onUndeliveredElement, int mask, Object marker) {
        // Bit 1 sets capacity 0, bit 2 sets SUSPEND, bit 4 drops the handler; mask 6 keeps only
        // capacity.
        return createChannel((mask & 1) != 0 ? 0 : capacity, (mask & 2) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow, (mask & 4) != 0 ? null : onUndeliveredElement);
    }
}
