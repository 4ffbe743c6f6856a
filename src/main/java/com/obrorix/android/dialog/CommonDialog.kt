/*
 * Contract for a dialog that shows, dismisses, reports visibility and signals dismissal.
 */
package com.obrorix.android.dialog

interface CommonDialog {

    interface Callback {
        fun commonDialogDismissed(dialog: CommonDialog)
    }

    fun show()

    fun show(callback: Callback)

    fun dismiss()

    fun isShowing(): Boolean
}
