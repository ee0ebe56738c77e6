/*
 * An ItemTouchHelper callback that turns off dragging and allows swiping tabs up or down. While a
 * card is swiped, it fades in proportion to how far it has moved vertically. When the swipe ends,
 * the adapter position is passed to the SwipeListener.
 */
package app.tabs

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class TabSwipeCallback(
    private val swipe: SwipeListener
) : ItemTouchHelper.SimpleCallback(
    0,
    ItemTouchHelper.UP or ItemTouchHelper.DOWN
) {

    interface SwipeListener {
        fun onSwiped(position: Int)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Reordering is not supported, so no move is ever accepted.
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        val position = viewHolder.adapterPosition
        // A holder that is no longer bound has NO_POSITION, and the listener is not called for it.
        if (position == RecyclerView.NO_POSITION) return

        swipe.onSwiped(position)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            // Opacity falls in a straight line with vertical distance: in a 1000 px list, dY of
            // -250 gives 0.75, and the clamp keeps the result between 0 and 1 past the full
            // height.
            val alpha = 1f - Math.abs(dY) / recyclerView.height

            viewHolder.itemView.alpha =
                androidx.core.math.MathUtils.clamp(alpha, 0f, 1f)
        }

        // The super call is what actually moves the card by dX and dY.
        super.onChildDraw(
            c,
            recyclerView,
            viewHolder,
            dX,
            dY,
            actionState,
            isCurrentlyActive
        )
    }
}
