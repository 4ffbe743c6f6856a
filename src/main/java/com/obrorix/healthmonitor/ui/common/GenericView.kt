/*
 * Views implementing this can show a popup from title and message resource IDs and report
 * connectivity.
 */
package com.obrorix.healthmonitor.ui.common

interface GenericView {
    fun showPopup(titleResId: Int, messageResId: Int)
    fun connectivityCheck(): Boolean
}
