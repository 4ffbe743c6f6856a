package app.ui.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import b.h.e.a_2
import b.u.d.i_2
import com.obrorix.healthmonitor.R

class SeparatorItemDecoration(context: Context, orientation: Int) :
    i_2(context, orientation) {

    /**
     * Throws at construction if the drawable comes back null.
     */
    private val separator = a_2.e(context, R.drawable.separator)!!

    override fun b(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.s
    ) {
        val position: Int = (view.layoutParams as RecyclerView.LayoutParams).a()

        // The item at state.b() - 1 gets no offset; every other item reserves the separator's
        // height below itself.
        if (position == state.b() - 1) {
            outRect.setEmpty()
        } else {
            outRect.set(0, 0, 0, separator.intrinsicHeight)
        }
    }

    override fun d(canvas: Canvas, parent: RecyclerView, state: RecyclerView.s) {
        // Separators span the width inside the parent's padding; with one child or none the range
        // below is empty and nothing is drawn.
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        // No separator is drawn below the last child
        (0..parent.childCount - 2)
            .forEach { position ->
                val child = parent.getChildAt(position)

                val params = child.layoutParams as RecyclerView.LayoutParams

                // Starts below the bottom margin so the separator never overlaps the child.
                val top = child.bottom + params.bottomMargin
                val bottom = top + separator.intrinsicHeight

                separator.setBounds(left, top, right, bottom)
                separator.draw(canvas)
            }
    }
}
