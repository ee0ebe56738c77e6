/*
 * A base Glide Resource that wraps one non-null object. It reports a size of 1 and the object's
 * runtime class, and does nothing on recycle.
 */
package app.resource;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

public abstract class SimpleResource implements Resource {
    protected final Object value;

    public SimpleResource(Object value) {
        // A null value throws here, at construction.
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public Class getResourceClass() {
        return value.getClass();
    }

    @Override
    public void recycle() {
    }

    @Override
    public final Object get() {
        return value;
    }
}
