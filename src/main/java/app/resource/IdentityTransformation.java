/*
 * A Glide Transformation that returns every resource unchanged, shared as one instance through a
 * private constructor.
 */
package app.resource;

import android.content.Context;

import java.security.MessageDigest;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.Transformation;

public final class IdentityTransformation implements Transformation {

    private static final Transformation instance =
            new IdentityTransformation();




    public static IdentityTransformation getInstance() {
        return (IdentityTransformation) instance;
    }

    @Override
    public Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        return resource;
    }

    /**
     * Adds nothing to the digest, so applying this transformation leaves Glide's cache key
     * unchanged.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    private IdentityTransformation() {
    }
}
