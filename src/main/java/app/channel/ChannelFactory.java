package app.channel;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.channels.Channel;
import kotlinx.coroutines.channels.ConflatedBufferedChannel;

public abstract class ChannelFactory {
    /**
     * UNLIMITED always builds a BufferedChannel, whatever the overflow policy; any other
     * positive size honours it.
     */
    public static final Channel createChannel(int capacity, BufferOverflow onBufferOverflow, Function1 onUndeliveredElement) {
        BufferedChannel channel;
        // BUFFERED uses the default capacity when suspending; other policies get a one-slot
        // conflated channel.
        if (capacity == Channel.BUFFERED) {
            channel = onBufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(Channel.Factory.getCHANNEL_DEFAULT_CAPACITY$kotlinx_coroutines_core(), onUndeliveredElement) : new ConflatedBufferedChannel(1, onBufferOverflow, onUndeliveredElement);
        } else {
            if (capacity != Channel.CONFLATED) {
                if (capacity != Channel.RENDEZVOUS) {
                    channel = capacity != Channel.UNLIMITED ? onBufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(capacity, onUndeliveredElement) : new ConflatedBufferedChannel(capacity, onBufferOverflow, onUndeliveredElement) : new BufferedChannel(Channel.UNLIMITED, onUndeliveredElement);
                } else {
                    // RENDEZVOUS stays unbuffered only when suspending; otherwise one slot is
                    // needed to hold the overflowed element.
                    channel = onBufferOverflow == BufferOverflow.SUSPEND ? new BufferedChannel(Channel.RENDEZVOUS, onUndeliveredElement) : new ConflatedBufferedChannel(1, onBufferOverflow, onUndeliveredElement);
                }
            } else {
                // CONFLATED accepts only SUSPEND and always yields one slot that drops the oldest
                // element.
                if (!(onBufferOverflow == BufferOverflow.SUSPEND)) {
                    throw new IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow");
                }
                channel = new ConflatedBufferedChannel(1, BufferOverflow.DROP_OLDEST, onUndeliveredElement);
            }
        }
        return channel;
    }

    // Each bit set in the mask replaces the matching argument with its default value.
    public static Channel createChannelWithDefaults(int capacity, BufferOverflow onBufferOverflow, Function1 onUndeliveredElement, int mask, Object marker) {
        // Bit 1 sets RENDEZVOUS, bit 2 sets SUSPEND, bit 4 drops the handler; mask 6 keeps only
        // capacity.
        return createChannel((mask & 1) != 0 ? Channel.RENDEZVOUS : capacity, (mask & 2) != 0 ? BufferOverflow.SUSPEND : onBufferOverflow, (mask & 4) != 0 ? null : onUndeliveredElement);
    }
}
