/*
 * Builds activity options as a Bundle that fade the incoming activity in and the outgoing one out.
 */
package animations

import android.content.Context
import android.os.Bundle
import androidx.core.app.ActivityOptionsCompat

fun Context.makeFadeAnimationBundle(): Bundle? {
    return ActivityOptionsCompat.makeCustomAnimation(
        this,
        android.R.anim.fade_in,
        android.R.anim.fade_out
    ).toBundle()
}
