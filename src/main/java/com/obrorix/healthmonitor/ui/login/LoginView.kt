/*
 * Adds a success hook to the view contract the login view model calls.
 */
package com.obrorix.healthmonitor.ui.login

import com.obrorix.healthmonitor.ui.common.GenericView

interface LoginView : GenericView {
    fun endSuccessfulLogin()
}
