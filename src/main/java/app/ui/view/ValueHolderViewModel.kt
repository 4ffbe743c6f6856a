/*
 * Holds one nullable value for the ViewModel's lifetime; attach and detach just set and clear it.
 */
package app.ui.view

import androidx.lifecycle.ViewModel

open class ValueHolderViewModel<T>: ViewModel() {
  private var value: T? = null

  open fun setValue(newValue: T) {
    value = newValue
  }

  open fun clearValue() {
    value = null
  }

  fun getValue() = value

  open fun attach(view: T) = setValue(view)

  fun detach() = clearValue()
}
