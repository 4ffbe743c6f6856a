package app.ui.sheet

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import c.e.a.c.r.a_2

internal open class FullHeightBottomSheet : ExpandableBottomSheetBase() {
    override fun v1(savedInstanceState: Bundle?): Dialog {
        return (super.v1(savedInstanceState) as a_2).apply {
            // Passes the full physical display height in pixels, read from system resources rather
            // than this sheet's own context.
            f().m0(Resources.getSystem().displayMetrics.heightPixels)
        }
    }
}
