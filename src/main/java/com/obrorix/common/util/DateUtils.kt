/*
 * Static date helpers for elapsed time, the current zone offset, rounding to the hour and
 * detecting an AM/PM time format.
 */
package com.obrorix.common.util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.concurrent.TimeUnit

class DateUtils {

    companion object {

        @JvmStatic
        fun getDateDiff(date2: Date, date1: Date, timeUnit: TimeUnit): Long {
            // Positive when date2 is later; convert truncates, so 90 minutes in HOURS gives 1.
            val diffInMillis = date2.time - date1.time
            return timeUnit.convert(diffInMillis, TimeUnit.MILLISECONDS)
        }

        @JvmStatic
        val timezoneOffset: Int
            get() {
                val tz = GregorianCalendar().timeZone
                // DST savings are added only while now is in daylight time: a raw +1h offset plus
                // 1h DST gives 7200.
                val offset = tz.rawOffset + if (tz.inDaylightTime(Date())) tz.dstSavings else 0
                return offset / 1000
            }

        @JvmStatic
        fun toNearestWholeHour(d: Date): Date {
            val calendar = GregorianCalendar()
            calendar.time = d
            // Half past rounds up: 10:30 becomes 11:00, while 10:29 becomes 10:00.
            if (calendar.get(Calendar.MINUTE) >= 30)
                calendar.add(Calendar.HOUR, 1)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            return calendar.time
        }

        @JvmStatic
        fun usesAmPm(): Boolean {
            val sdf = DateFormat.getTimeInstance(DateFormat.SHORT) as? SimpleDateFormat
            // Looks for the 'a' marker; a format that is not a SimpleDateFormat reports false.
            return sdf?.toPattern()?.contains("a") ?: false
        }
    }
}
