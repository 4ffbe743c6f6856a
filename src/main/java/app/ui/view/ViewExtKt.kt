/*
 * Installs click listeners wrapped in DebouncedClickListener, from either a listener or a lambda.
 */
package app.ui.view

import android.view.View

fun View.setDebouncedClickListener(l: View.OnClickListener) {
  this.setOnClickListener(DebouncedClickListener(l))
}

fun View.setDebouncedClickAction(l: (View) -> Unit) {
  this.setOnClickListener(DebouncedClickListener(l))
}
