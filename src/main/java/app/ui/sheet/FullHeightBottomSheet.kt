/*
 * Bottom sheet whose peek height is the full screen height, so it opens fully shown, with a switch
 * to turn dragging on or off.
 */
package app.ui.sheet

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog

open class FullHeightBottomSheet : ExpandableBottomSheetBase() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            behavior.setPeekHeight(Resources.getSystem().displayMetrics.heightPixels)
        }
    }

    /**
     * Does nothing while the dialog is not yet created.
     */
    fun setDraggable(draggable: Boolean) {
        (dialog as? BottomSheetDialog)?.behavior?.isDraggable = draggable
    }
}
