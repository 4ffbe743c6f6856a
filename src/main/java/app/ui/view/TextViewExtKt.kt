/*
 * Sets a TextView's text to two strings with a drawable between them. The text is built as HTML
 * whose single img tag is resolved by an image getter that returns that drawable.
 */
package app.ui.view

import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat

fun TextView.setTwoChunkTextWithIcon(
  firstChunk: Int,
  secondChunk: Int,
  @DrawableRes drawable: Int
) {
  val first = context.getString(firstChunk)
  val second = context.getString(secondChunk)
  // Throws if the resource id resolves to no drawable.
  val image = ResourcesCompat.getDrawable(resources, drawable, null)!!
  setTextWithImage(first, second, image)
}

fun TextView.setTextWithImage(
  firstChunk: String,
  secondChunk: String,
  drawable: Drawable
) {
  // Without bounds the image span has zero size; the intrinsic size draws it unscaled.
  drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

  text = HtmlCompat.fromHtml(
    "$firstChunk  <img src=\"image\">  $secondChunk",
    HtmlCompat.FROM_HTML_MODE_COMPACT,
    { drawable },
    null
  )
}
