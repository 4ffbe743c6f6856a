/*
 * Draws a separator drawable between RecyclerView items. getItemOffsets reserves the drawable's
 * height below each item except the one at the last adapter position. onDraw then paints the
 * drawable in that gap below each attached child but the last, spanning the parent's width inside
 * its horizontal padding. With zero or one child the range is empty, so nothing is drawn.
 */
package app.ui.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.obrorix.healthmonitor.R

class SeparatorItemDecoration(context: Context, orientation: Int) :
    DividerItemDecoration(context, orientation) {

    /**
     * Construction throws if the separator drawable resource cannot be loaded.
     */
    private val separator = ContextCompat.getDrawable(context, R.drawable.separator)!!

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        // The layout position is used rather than the adapter position.
        val position: Int = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition

        // The item at state.itemCount - 1 gets no offset; every other item reserves the separator's
        // height below itself.
        if (position == state.itemCount - 1) {
            outRect.setEmpty()
        } else {
            outRect.set(0, 0, 0, separator.intrinsicHeight)
        }
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        // No separator is drawn below the last child
        (0..parent.childCount - 2)
            .forEach { position ->
                val child = parent.getChildAt(position)

                val params = child.layoutParams as RecyclerView.LayoutParams

                // The separator starts below the child's bottom margin: with a bottom of 100 and a
                // margin of 4, it covers 104 up to 104 plus its intrinsic height.
                val top = child.bottom + params.bottomMargin
                val bottom = top + separator.intrinsicHeight

                separator.setBounds(left, top, right, bottom)
                separator.draw(canvas)
            }
    }
}
