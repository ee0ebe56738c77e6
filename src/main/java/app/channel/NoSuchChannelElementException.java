/*
 * A NoSuchElementException subtype whose only constructor forwards the message unchanged.
 */
package app.channel;

import java.util.NoSuchElementException;

public final class NoSuchChannelElementException extends NoSuchElementException {
    public NoSuchChannelElementException(String str) {
        super(str);
    }
}
