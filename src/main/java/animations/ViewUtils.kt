package animations

import android.graphics.drawable.Animatable
import android.view.View
import android.widget.ImageView
import app.utils.AppUtils

object ViewUtils {

    fun hide(view: View) {
        view.visibility = View.GONE
    }

    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    /**
     * Starts an image view's animated drawable; other views are left as they are.
     */
    fun startAnimation(view: View) {
        ((view as? ImageView)?.drawable as? Animatable)?.start()
    }

    /**
     * Like startAnimation, this does nothing unless the view is an ImageView with an Animatable
     * drawable.
     */
    fun stopAnimation(view: View) {
        ((view as? ImageView)?.drawable as? Animatable)?.stop()
    }

    fun dpToPx(dp: Int): Float = AppUtils.dpToPx(dp.toFloat()).toFloat()
}
