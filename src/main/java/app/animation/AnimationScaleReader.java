/*
 * Reads the system-wide animator duration scale from global settings, returning 1.0 (normal speed)
 * when the setting is absent.
 */
package app.animation;

import android.content.ContentResolver;
import android.provider.Settings;

public class AnimationScaleReader {
    public float getAnimatorDurationScale(ContentResolver cr) {
        final float defaultScale = 1.0f;
        return Settings.Global.getFloat(cr, Settings.Global.ANIMATOR_DURATION_SCALE, defaultScale);
    }
}
