/*
 * Extension helpers for runtime permissions: checking a grant, reading the rationale flag, asking
 * the user in a yes/no dialog and opening this app's system settings page.
 */
package app.device.support

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obrorix.healthmonitor.R

internal fun Context.hasPermission(perm: String): Boolean {
    return ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED
}

/**
 * True whenever the system reports that no rationale should be shown.
 */
internal fun FragmentActivity.isPermissionPermanentlyDenied(permission: String): Boolean {
    val didShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission)

    return !didShowRationale
}

/**
 * Only the positive button runs onAcceptance; the negative button just closes the dialog.
 */
internal fun FragmentActivity.showLocationPermissionDialog(onAcceptance: () -> Unit) {
    MaterialAlertDialogBuilder(this)
        .setTitle(R.string.location_permission_title)
        .setMessage(R.string.location_permission_content)
        .setPositiveButton(R.string.global_action_yes) { _, _ -> onAcceptance() }
        .setNegativeButton(R.string.global_action_no) { _, _ -> }
        .show()
}

internal fun FragmentActivity.openAppSettings() {
    // A package URI with this app's name targets its own details page.
    val intent = Intent().apply {
        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        data = Uri.fromParts("package", packageName, null)
    }

    startActivity(intent)
}
