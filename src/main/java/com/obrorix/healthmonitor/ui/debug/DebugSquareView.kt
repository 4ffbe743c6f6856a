/*
 * A touchable view that reports press state through onEventSelected. Pressing down reports its
 * debugEvent with its minute, and lifting or cancelling reports null with the same minute.
 */
package com.obrorix.healthmonitor.ui.debug

import android.content.Context
import android.view.MotionEvent
import android.view.View

class DebugSquareView(context: Context) : View(context) {
    var debugEvent: Int? = null

    var onEventSelected: ((debugEvent: Int?, minute: Int?) -> Unit)? = null

    var minute: Int = 0

    /**
     * Every non-null event is consumed, so the view keeps receiving the gesture through ACTION_UP.
     * A null event falls through to the default handling instead.
     */
    override fun onTouchEvent(motionEvent: MotionEvent?): Boolean {
        motionEvent?.let {
            when(it.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> onEventSelected?.invoke(null, minute)
                MotionEvent.ACTION_DOWN -> onEventSelected?.invoke(debugEvent, minute)
                MotionEvent.ACTION_CANCEL -> onEventSelected?.invoke(null, minute)
            }
        } ?: return super.onTouchEvent(motionEvent)

        super.onTouchEvent(motionEvent)
        return true
    }

    var debugEventCount = 0
}
