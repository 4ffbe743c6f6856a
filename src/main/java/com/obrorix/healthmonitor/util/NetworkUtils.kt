/*
 * Reports whether the active network declares internet capability, under three names with one
 * result, and hides the soft keyboard.
 */
package com.obrorix.healthmonitor.util

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.inputmethod.InputMethodManager

object NetworkUtils {

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, gives false.
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
        // Only the declared INTERNET capability is checked, not whether traffic actually gets
        // through.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun isNetworkConnected(activity: Activity): Boolean = isNetworkAvailable(activity)

    fun isOnline(context: Context): Boolean = isNetworkAvailable(context)

    fun hideKeyboard(activity: Activity) {
        // Without a focused view there is no window token, so nothing is done.
        val view = activity.currentFocus ?: return
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
