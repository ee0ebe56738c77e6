/*
 * A RecyclerView decoration that outlines the child whose tab id matches selectedTabId with a
 * rounded white stroke, drawn under the children. It works with either NormalTabsAdapter or
 * HorizontalTabAdapter and looks up each visible child's tab by adapter position. One Paint and
 * the companion's pixel sizes are reused on every frame.
 */
package app.tabs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import animations.ViewUtils
import com.lanbetia.webexplorer.tabs.NormalTabsAdapter
import app.tabs2.TabEntity as Tab

/**
 * Draws a selection highlight around the currently selected tab.
 */
class SelectedTabDecoration(
    context: Context,
    private var selectedTabId: String?
) : RecyclerView.ItemDecoration() {

    companion object {

        /**
         * The dp values are converted to pixels once, when the companion object is first used.
         */
        private val cornerRadius = ViewUtils.dpToPx(9)

        private val strokeWidth = ViewUtils.dpToPx(2)

        private val padding = ViewUtils.dpToPx(3)
    }

    private val paint = Paint().apply {
        isAntiAlias = true
        // Stroke-only, so the card under the outline stays visible.
        style = Paint.Style.STROKE
        strokeWidth = SelectedTabDecoration.strokeWidth
        color = ContextCompat.getColor(
            context,
            android.R.color.white
        )
    }

    /** Background selection drawing */
    private fun drawHighlight(
        view: View,
        canvas: Canvas
    ) {
        // Follows the card's alpha so the outline fades with it; alpha 0.5 gives 127.
        paint.alpha = (view.alpha * 255).toInt()

        val highlightBounds = getHighlightBounds(view)

        canvas.drawRoundRect(
            highlightBounds,
            cornerRadius,
            cornerRadius,
            paint
        )
    }

    private fun getHighlightBounds(view: View): RectF {

        // The bounds use layout position plus translation so the outline moves with animations,
        // and they grow by the view's padding plus the extra padding. For example, left 100,
        // translationX 0, paddingLeft 8 and padding 6 px give a left edge of 86.
        var left = view.left + view.translationX - view.paddingLeft
        val right = view.right + view.translationX + view.paddingRight + padding
        val top = view.top + view.translationY - view.paddingTop - padding
        val bottom =
            view.bottom + view.translationY + view.paddingBottom + padding

        return RectF(left - padding, top, right, bottom)
    }

    override fun onDraw(
        canvas: Canvas,
        recyclerView: RecyclerView,
        state: RecyclerView.State
    ) {

        val normalTabsAdapter =
            recyclerView.adapter as? NormalTabsAdapter

        val horizontalTabAdapter =
            recyclerView.adapter as? HorizontalTabAdapter

        for (i in 0 until recyclerView.childCount) {

            val child = recyclerView.getChildAt(i)

            val position =
                recyclerView.getChildAdapterPosition(child)

            // Children that are being removed report a negative position and are skipped.
            if (position < 0) continue

            // Tries NormalTabsAdapter first, then HorizontalTabAdapter; if the adapter is neither,
            // no outline is drawn for any child.
            val tab: Tab =
                normalTabsAdapter?.getTabAt(position)
                    ?: horizontalTabAdapter?.getTab(position)
                    ?: return

            if (tab.tabId == selectedTabId) {
                drawHighlight(child, canvas)
            }
        }

        super.onDraw(canvas, recyclerView, state)
    }
}
