/*
 * Writes millisecond values into a TextView: a duration as hours and minutes, or an epoch time as
 * local date-time or time in the system zone. Zero shows as "-" for the two time formats.
 */
@file:JvmName("TextFormatter")

package app.ui.view

import android.widget.TextView
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.TimeUnit

fun setDurationText(textView: TextView, value: Long) {
  // Hours are whole and minutes are taken modulo 60, so 5,400,000 ms shows as "1h 30min". Seconds
  // are dropped, so 59,000 ms shows as "0min".
  val minutes = TimeUnit.MILLISECONDS.toMinutes(value) % TimeUnit.HOURS.toMinutes(1)
  val hours = TimeUnit.MILLISECONDS.toHours(value)

  textView.text = if (hours > 0) {
    "${hours}h ${minutes}min"
  } else {
    "${minutes}min"
  }
}

fun setDateTimeText(textView: TextView, value: Long) {
  if (value != 0L) {
    textView.text = DateTimeFormatter
      .ofPattern("yyyy/MM/dd HH:mm:ss")
      .format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(value), ZoneId.systemDefault()))
  } else {
    textView.text = "-"
  }
}

fun setTime(textView: TextView, value: Long) {
  if (value != 0L) {
    textView.text = DateTimeFormatter
      .ofPattern("HH:mm:ss")
      .format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(value), ZoneId.systemDefault()))
  } else {
    textView.text = "-"
  }
}
