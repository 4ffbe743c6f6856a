/*
 * Pins the current section header over the top of a RecyclerView and lets the next header push it
 * up, either clipped or faded. onDrawOver finds the top visible item, and getHeaderView walks back
 * to that item's header. getHeaderView then creates, binds and lays out a detached holder for the
 * header, cached in currentHeader. Data and layout changes clear that cache, and a touch listener
 * consumes presses on the pinned area.
 */
package app.ui.sheet

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Decorator to draw sticky headers in recycler view
 */
class StickyHeaderDecoration(
    parent: RecyclerView,
    private val useAlphaFade: Boolean = false,
    private val isHeader: (position: Int) -> Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * Header adapter position and its detached holder; null forces a rebuild on the next draw.
     */
    private var currentHeader: Pair<Int, RecyclerView.ViewHolder?>? = null

    /**
     * The adapter must already be set on parent; without one, no data observer is registered and
     * the cache outlives data changes.
     */
    init {
        // clear currentHeader on data change
        parent.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                currentHeader = null
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                currentHeader = null
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                currentHeader = null
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                currentHeader = null
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                currentHeader = null
            }
        })

        // clear currentHeader on layout change
        parent.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, i: Int, i1: Int, i2: Int, i3: Int, i4: Int, i5: Int, i6: Int, i7: Int) {
                currentHeader = null
            }
        })

        // consider sticky header as having focus to avoid triggering ViewHolder clicks underneath it
        parent.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // The header is laid out at 0,0, so its bottom equals its height; a press at or
                // above that y is intercepted.
                return e.action == MotionEvent.ACTION_DOWN && e.y <= (currentHeader?.second?.itemView?.bottom ?: 0)
            }
        })
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)

        // The child under the top padding corner is the first visible item; if there is none, as
        // in an empty list, nothing is drawn.
        val topChildPosition = parent.findChildViewUnder(parent.paddingLeft.toFloat(), parent.paddingTop.toFloat())?.let { parent.getChildAdapterPosition(it) } ?: RecyclerView.NO_POSITION
        if (topChildPosition == RecyclerView.NO_POSITION) return

        val headerView = getHeaderView(topChildPosition, parent) ?: return
        // Finds the item under the pinned header's lower edge: with header height 48 and top
        // padding 16, that is the child covering y 64.
        val startChild = findChildAt(parent, headerView.bottom + parent.paddingTop) ?: return

        // If that item is the next header, it pushes the current one up.
        if (isHeader(parent.getChildAdapterPosition(startChild))) {
            drawPushedHeader(canvas, headerView, startChild, parent.paddingTop)
            return
        }
        // default: draw header over top to paddingTop
        drawHeader(canvas, headerView, parent.paddingTop)
    }

    private fun drawHeader(canvas: Canvas, headerView: View, top: Int) {
        canvas.save()
        canvas.translate(0f, top.toFloat())
        headerView.draw(canvas)
        canvas.restore()
    }

    /**
     * Without fade, the clip keeps the header inside its pinned band; with fade, an alpha layer is
     * saved, which needs the second restore below.
     */
    private fun drawPushedHeader(canvas: Canvas, currentHeader: View, nextHeader: View, top: Int) {
        canvas.save()
        if (!useAlphaFade) {
            canvas.clipRect(0, top, canvas.width, top + currentHeader.height)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With top 16, height 48 and next header top 40, alpha is (24/48)*255 = 127, fading as
            // the next header rises.
            val alpha = (((nextHeader.top - top) / nextHeader.height.toFloat()) * 255).toInt()
            canvas.saveLayerAlpha(RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat()), alpha)
        } else {
            val alpha = (((nextHeader.top - top) / nextHeader.height.toFloat()) * 255).toInt()
            canvas.saveLayerAlpha(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), alpha, Canvas.ALL_SAVE_FLAG)
        }
        // Puts the header's bottom on the next header's top: with next top 40 and height 48, it
        // draws from y -8.
        canvas.translate(0f, (nextHeader.top - currentHeader.height).toFloat())
        currentHeader.draw(canvas)
        if (useAlphaFade) canvas.restore()
        canvas.restore()
    }

    /**
     * Bounds include decorations and margins; the top edge is inclusive and the bottom exclusive,
     * so a shared edge picks the lower child.
     */
    private fun findChildAt(view: RecyclerView, y: Int): View? {
        val childCount = view.childCount
        (0 until childCount).forEach {
            val child = view.getChildAt(it)
            val bounds = Rect()
            view.getDecoratedBoundsWithMargins(child, bounds)
            if (bounds.bottom > y && bounds.top <= y) return child
        }
        return null
    }

    private fun getHeaderView(topChildPosition: Int, parent: RecyclerView): View? {
        parent.adapter ?: return null

        val headerPosition = findHeaderPosition(topChildPosition)
        if (headerPosition == -1) return null // no header to show

        val headerType = parent.adapter?.getItemViewType(headerPosition) ?: return null

        // if header is re-used, don't rebind it
        val isCurrentHeaderCompatible = currentHeader?.let { it.first == headerPosition && it.second?.itemViewType == headerType } ?: false
        // The holder is reused only when position and view type both match, skipping a create and
        // bind on each frame.
        if (isCurrentHeaderCompatible) return currentHeader?.second?.itemView

        // The holder is made and bound outside the RecyclerView, so it is never a child, only
        // drawn here.
        @Suppress("UNCHECKED_CAST")
        val headerHolder = (parent.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder>)?.createViewHolder(parent, headerType)?.also {
            (parent.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder>)?.onBindViewHolder(it, headerPosition)
        } ?: return null

        layoutHeader(parent, headerHolder.itemView)
        currentHeader = headerPosition to headerHolder
        return headerHolder.itemView
    }

    private fun findHeaderPosition(topChildPosition: Int): Int {
        (topChildPosition downTo 0).forEach { if (isHeader(it)) return it }
        return -1
    }

    private fun layoutHeader(parent: RecyclerView, header: View) {
        // Width is exact to the list and height is unspecified, so the header measures to its
        // natural height.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)

        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, header.layoutParams.width)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, header.layoutParams.height)

        header.measure(childWidth, childHeight)

        // Laid out at 0,0; the drawing code positions it by translating the canvas.
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
    }
}
