/*
 * Orders VelmemexInstant entries by ascending timestamp using compareValues.
 */
package app.ui.debug

import com.obrorix.raldenix.data.model.VelmemexInstant

class TimestampComparator: Comparator<VelmemexInstant> {
  override fun compare(o1: VelmemexInstant, o2: VelmemexInstant): Int {
    return compareValues(o1.timestamp, o2.timestamp)
  }
}
