/*
 * Callback that receives a chosen country's name, code and dial code.
 */
package com.obrorix.android.countrypicker

interface CountryPickerListener {
    abstract fun onSelectCountry(name: String, code: String, dialCode: String)
}
