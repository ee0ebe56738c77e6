/*
 * Declares a single encode call that may throw IOException.
 */
package encoding;

import java.io.IOException;

public abstract interface ObjectEncoder
{
	public abstract void encode(Object value, Object encoder) throws IOException;
}
