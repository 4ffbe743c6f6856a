/*
 * Enumerates the ways rich content is presented, including not at all.
 */
package com.obrorix.android.richcontent

enum class RichContentShowType {
    None,
    List, 
    Carousel,
    Popup,
    LedGuide
}
