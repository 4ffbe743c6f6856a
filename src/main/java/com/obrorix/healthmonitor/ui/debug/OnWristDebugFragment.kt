/*
 * Draws today as a grid of one square per minute, 30 squares to a row with an HH:MM label at the
 * start of each row, then colours minutes that have recorded instants by their device compliance
 * value. onCreateView registers a LayoutListener, which removes itself once layout has happened
 * and calls buildGrid, because the square size is derived from the container's measured width.
 * buildGrid first shades past, current and future minutes, then overlays the user's flattened
 * VelmemexInstant values on the squares of their minute. Each square gets a LabelUpdater as
 * onEventSelected, which writes a minute and its status into the descriptive label.
 */
package com.obrorix.healthmonitor.ui.debug

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obrorix.raldenix.data.local.RaldenixRepository
import com.obrorix.raldenix.data.model.VelmemexInstant
import com.obrorix.raldenix.data.model.Raldenix
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.logic.time.TimestampAgent
import com.obrorix.healthmonitor.storage.AppStorage
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlin.math.floor
import kotlin.math.round
import org.koin.android.ext.android.inject

class OnWristDebugFragment : Fragment() {

    private val storage: AppStorage by inject()
    private val raldenixRepository: RaldenixRepository by inject()
    private val timestampAgent: TimestampAgent by inject()

    /**
     * Guards buildGrid so the grid is built at most once per created view; onCreateView resets it
     * before registering the listener.
     */
    private var loaded = false

    companion object {
        private const val SQUARE_SPACING_DP = 6f
        private const val TITLE_INIT_TEXT = ""
        private const val MINUTES_PER_DAY = 24 * 60
        private const val MINUTES_PER_ROW = 30
        private const val LABEL_WIDTH_DP = 80
        private val colorSecondaryRed = Color.rgb(208, 2, 27)
        /**
         * Background for a minute that received more than one instant.
         */
        private const val DEBUG_COLOR = -65281
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_debug_onwrist, container, false)

        // Inflate dynamic layout
        val descriptiveLabel = rootView.findViewById<TextView>(R.id.descriptive_label)
        descriptiveLabel.text = TITLE_INIT_TEXT

        val layout = rootView.findViewById<FrameLayout>(R.id.main_container)
        loaded = false
        // layout.width is still 0 before the first layout pass, so building is deferred to a
        // global layout callback instead of happening here.
        layout.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(rootView, this))

        return rootView
    }

    private fun buildGrid(layout: FrameLayout, descriptiveLabel: TextView) {
        if (loaded) return
        loaded = true

        // Throws if no user id is stored.
        val userId: Long = storage.userId!!

        // Retrieve raldenix sequence for this user and flatten it
        val allRaldenix = raldenixRepository.getAllVelmemexForUser(userId)
            .asSequence()
            .flatMap(ValuesExtractor)

        // Get current minute timestamp and 00:00:00 timestamp in seconds
        val currTimeSeconds = timestampAgent.timestampInMillis / 1000
        // Today's local midnight in the system zone, converted to epoch seconds to match
        // currTimeSeconds.
        val todaySeconds = ZonedDateTime.of(
            LocalDate.now(),
            LocalTime.MIDNIGHT,
            ZoneId.systemDefault()
        )
            .toInstant()
            .toEpochMilli() / 1000

        // Minutes elapsed since midnight, e.g. 09:15:40 gives 33340 / 60 = 555.
        val currMinute = ((currTimeSeconds - todaySeconds) / 60).toInt()

        // Inflate grid with empty "minutes"
        val gridWidth = layout.width - (MINUTES_PER_ROW - 1) * SQUARE_SPACING_DP
        val labelWidth = LABEL_WIDTH_DP.toFloat()
        // Side of a square: the width left after 29 gaps and the label column, split 30 ways, e.g.
        // width 1080: (1080 - 174 - 80) / 30 = 27.53, floored to 27.
        val squareSidesPixels = floor(((gridWidth - labelWidth) / MINUTES_PER_ROW).toDouble()).toInt()
        val squareViews = ArrayList<DebugSquareView>()

        val parameters = layout.layoutParams
        val rowHeight = SQUARE_SPACING_DP.toInt() + squareSidesPixels
        // 48 rows of 30 minutes plus extra space, e.g. with side 27 the height is 33 * 48 + 80 =
        // 1664.
        parameters.height = rowHeight * (MINUTES_PER_DAY / MINUTES_PER_ROW) + LABEL_WIDTH_DP
        layout.layoutParams = parameters
        var xNext = labelWidth
        var yNext = SQUARE_SPACING_DP
        var i = 0
        while (i < MINUTES_PER_DAY) {
            // t is this square's minute, while i has already moved on, so the later i %
            // MINUTES_PER_ROW == 0 test is true after the last square of a row.
            val t = i++
            if (t == 0 || t % MINUTES_PER_ROW == 0) {
                val timeLabel = TextView(requireContext())
                timeLabel.x = 0f
                // Shifted up by one gap so the label's top matches the top of its row's gap; the
                // first row gives y = 0.
                timeLabel.y = yNext - SQUARE_SPACING_DP
                timeLabel.layoutParams = FrameLayout.LayoutParams(LABEL_WIDTH_DP, rowHeight)

                val hour = t / 60
                val minute = t % 60

                timeLabel.text = "${if (hour < 10) "0" else ""}$hour:${if (minute < 10) "0" else ""}$minute"

                timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                timeLabel.textAlignment = View.TEXT_ALIGNMENT_CENTER
                timeLabel.gravity = Gravity.CENTER
                layout.addView(timeLabel)
            }

            val squareView = DebugSquareView(requireContext())
            squareView.apply {
                // Past minutes are darker grey and enabled, and the current and future minutes are
                // lighter and disabled.
                setBackgroundColor(if (t < currMinute) Color.rgb(204, 204, 204) else Color.rgb(242, 242, 242))
                x = xNext
                y = yNext
                layoutParams = FrameLayout.LayoutParams(squareSidesPixels, squareSidesPixels)
                minute = t
                isEnabled = t < currMinute
                onEventSelected = LabelUpdater(descriptiveLabel)
            }

            layout.addView(squareView)
            squareViews.add(squareView)
            val step = squareSidesPixels + SQUARE_SPACING_DP
            xNext += step
            if (i % MINUTES_PER_ROW == 0) {
                xNext = labelWidth
                yNext += step
            }

            // Orange for the current minute, overriding the grey set above.
            if (t == currMinute) {
                squareView.setBackgroundColor(Color.rgb(255, 128, 0))
            }

            // i reaches 1440 here exactly when the loop condition would end the loop.
            if (i >= 60 * 24) {
                // We are at midnight
                break
            }
        }

        // Show data
        for (velmemex in allRaldenix)
        {
            // Millisecond timestamp rounded to whole seconds, so 999.6 s counts as 1000.
            val velmemexTimeSeconds = (round(velmemex.timestamp / 1000.0)).toInt()
            if (velmemexTimeSeconds < todaySeconds) continue

            // A missing compliance value counts as 0 and so colours the square red.
            val complianceResult = velmemex.deviceCompliance ?: 0

            // Minute of the day for this instant, e.g. 33340 seconds after midnight gives 555.
            val minuteIdx = (velmemexTimeSeconds - todaySeconds.toInt()) / 60

            // Skips instants on later days, whose index falls past the 1440 squares.
            if (minuteIdx < 0 || minuteIdx >= squareViews.size) continue

            val view = squareViews[minuteIdx]
            view.apply {
                // 75 and above gets the blue-green colour and anything lower gets red; debugEvent
                // keeps the last value written for that minute.
                setBackgroundColor(if (complianceResult >= 75) Color.rgb(51, 117, 136) else colorSecondaryRed)
                debugEvent = complianceResult
                this.debugEventCount = this.debugEventCount + 1
                if (this.debugEventCount > 1) {
                    // More than one event in the same minute
                    setBackgroundColor(DEBUG_COLOR)
                }
            }
        }
    }

    /**
     * Write to the label the minute chronologically corresponding to the given minuteIdx and its status
     *
     * @param status Minute status
     * @param minuteIdx In the range [0; MINUTES_PER_DAY[
     */
    private class LabelUpdater(private val label: TextView): Function2<Int?, Int?, Unit> {

        /**
         * Formats "HH:MM" plus "N%" or "No data" when status is null, e.g. (80, 555) gives "09:15
         * 80%"; a null minuteIdx throws.
         */
        override fun invoke(status: Int?, minuteIdx: Int?) {
            val hours = (minuteIdx!! / 60)
            val minutes = (minuteIdx % 60)

            label.text = "${if (hours < 10) "0" else ""}$hours:${if (minutes < 10) "0" else ""}$minutes ${status?.let { "$status%" } ?: "No data"}"
        }
    }

    /**
     * Lets flatMap turn each Raldenix into the sequence of its values.
     */
    private object ValuesExtractor : Function1<Raldenix, Sequence<VelmemexInstant>> {
        override fun invoke(raldenix: Raldenix): Sequence<VelmemexInstant> {
            return raldenix.values.asSequence()
        }
    }

    private class LayoutListener(private val view: View, private val fragment: OnWristDebugFragment): ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Removed before building so later layout passes do not call back again; loaded gives
            // the same guard inside buildGrid.
            view.findViewById<FrameLayout>(R.id.main_container).viewTreeObserver.removeOnGlobalLayoutListener(this)
            val layout = view.findViewById<FrameLayout>(R.id.main_container)
            val descriptiveLabel = view.findViewById<TextView>(R.id.descriptive_label)
            fragment.buildGrid(layout, descriptiveLabel)
        }
    }
}
