package app.device.support

import android.app.Activity
import b.b.k.a_2
import c.e.a.c.y.b_2
import com.obrorix.healthmonitor.R

internal class ErrorDialogHelper {
    companion object {
        fun showNoConnectionDialog(activity: Activity?) {
            // No dialog is shown without an activity.
            activity ?: return

            b_2(activity)
                .A(R.string.error_no_connection_title)
                .v(R.string.error_no_connection_message)
                .y(R.string.global_action_dismiss, null)
                .n()
        }

        /**
         * Returns null for a null activity; the dismiss button has no click handler.
         */
        fun buildDialog(activity: Activity?, titleRes: Int, messageRes: Int): a_2? {
            activity ?: return null

            return b_2(activity)
                .A(titleRes)
                .v(messageRes)
                .y(R.string.global_action_got_it, null)
                .n()
        }
    }
}
