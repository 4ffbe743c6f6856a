/*
 * Shows modal Material alert dialogs for errors through static companion calls, and every entry
 * point shows nothing when given a null activity. The generic and custom error variants both go
 * through buildDialog. The no-connection dialog is built separately, with a dismiss button instead
 * of got-it.
 */
package app.device.support

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obrorix.healthmonitor.R

internal class ErrorDialogHelper {
    companion object {
        fun showNoConnectionDialog(activity: Activity?) {
            activity ?: return

            MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.error_no_connection_title)
                .setMessage(R.string.error_no_connection_message)
                .setPositiveButton(R.string.global_action_dismiss, null)
                .show()
        }

        fun showErrorDialog(activity: Activity?, titleRes: Int, messageRes: Int) {
            buildDialog(activity, titleRes, messageRes)
        }

        fun showErrorDialog(activity: Activity?) {
            showErrorDialog(activity, R.string.error_generic_title, R.string.error_generic_message)
        }

        /**
         * Returns the dialog already shown, or null when no activity was given, which lets callers
         * dismiss it later.
         */
        fun buildDialog(activity: Activity?, titleRes: Int, messageRes: Int): AlertDialog? {
            activity ?: return null

            return MaterialAlertDialogBuilder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(R.string.global_action_got_it, null)
                .show()
        }
    }
}
