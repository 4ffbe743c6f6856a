package app.ui.view

import android.view.View

class DebouncedClickListener(private val listener: View.OnClickListener): View.OnClickListener {
  companion object {
    /**
     * Shared by all instances, so a click on any debounced view blocks every other one for 200 ms.
     */
    var lastClickTime: Long = 0
  }
  constructor(listener: (View) -> Unit): this(View.OnClickListener { listener(it) })

  // Ignores clicks that arrive within 200 ms of the last accepted one
  override fun onClick(v: View) {
    val currentTime = System.currentTimeMillis()

    if (currentTime >= lastClickTime + 200) {
      lastClickTime = currentTime
      listener.onClick(v)
    }
  }
}
