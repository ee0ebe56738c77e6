/*
 * An IllegalStateException subtype that just forwards its message to the parent.
 */
package app.channel;

public final class ChannelStateException extends IllegalStateException {

    public ChannelStateException(String message) {
        super(message);
    }

}
