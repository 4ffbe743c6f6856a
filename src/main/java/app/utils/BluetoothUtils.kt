/*
 * Checks a string against Android's built-in email address pattern.
 */
package app.utils

import android.util.Patterns

object BluetoothUtils {

    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
