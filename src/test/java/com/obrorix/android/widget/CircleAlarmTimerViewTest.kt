/*
 * Tests how CircleAlarmTimerView moves its start handle when one touch move crosses the 0° point
 * of the circle. The local drag sets the handle to 1 radian and marks a drag in progress from a
 * given touch angle. It then sends a single ACTION_MOVE at the target angle and returns how far
 * startAngle moved, in degrees.
 */
package com.obrorix.android.widget

import android.app.Application
import android.view.MotionEvent
import kotlin.math.cos
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CircleAlarmTimerViewTest {

    /** Dragging the start handle across 0 moves it by the short way round, forwards and backwards. */
    @Test
    fun draggingAcrossZeroMovesTheHandleTheWayTheFingerGoes() {
        val view = CircleAlarmTimerView(RuntimeEnvironment.getApplication())
        // Gives the view its 400 × 400 bounds before centerX and centerY are read.
        view.layout(0, 0, 400, 400)

        fun drag(fromDegrees: Double, toDegrees: Double): Float {
            val before = 1.0f
            view.startAngle = before
            view.startDragging = true
            view.touchAngle = Math.toRadians(fromDegrees).toFloat()
            val to = Math.toRadians(toDegrees)
            // Angles run clockwise from the top at a radius of 100 px, so x adds sin and y
            // subtracts cos: 10° gives x = cx + 17.4 and y = cy − 98.5.
            val x = view.centerX + 100 * sin(to).toFloat()
            val y = view.centerY - 100 * cos(to).toFloat()
            view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0))
            return Math.toDegrees((view.startAngle - before).toDouble()).toFloat()
        }

        // From 350° to 10° the short way is +20° rather than −340°, and the reverse move gives
        // −20°.
        assertEquals(20f, drag(350.0, 10.0), 0.01f)
        assertEquals(-20f, drag(10.0, 350.0), 0.01f)
    }
}
