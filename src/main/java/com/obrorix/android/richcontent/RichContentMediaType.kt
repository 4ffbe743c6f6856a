/*
 * Enumerates the five media kinds a rich content item may have.
 */
package com.obrorix.android.richcontent

enum class RichContentMediaType {
    Lottie,
    Image,
    Video,
    Resource,
    Layout
}
