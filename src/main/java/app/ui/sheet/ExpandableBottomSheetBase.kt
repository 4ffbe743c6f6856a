/*
 * Base bottom sheet dialog fragment that swaps in a rounded modal background each time the sheet
 * reaches the expanded state. onCreateDialog registers a state callback on the sheet behavior.
 * That callback calls buildRoundedBackground with the sheet view, which reads colors and stroke
 * from the existing background. FullHeightBottomSheet extends this dialog by calling super first,
 * so the callback stays registered.
 */
package app.ui.sheet

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import com.obrorix.healthmonitor.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

open class ExpandableBottomSheetBase : BottomSheetDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            // Re-applies the rounded background once the sheet is fully expanded
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        // Only STATE_EXPANDED is handled; other states keep whatever background is
                        // set.
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            ViewCompat.setBackground(bottomSheet, buildRoundedBackground(bottomSheet))
                        }
                    }
                }

                // Slide offsets are ignored; only settled state changes matter.
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
    }

    // Copies the current background's properties onto a drawable with the modal sheet shape
    private fun buildRoundedBackground(view: View): MaterialShapeDrawable {
        // The shape comes from the Shape_BottomSheet_Modal style, with no default style attribute.
        val model = ShapeAppearanceModel.builder(requireContext(), 0, R.style.Shape_BottomSheet_Modal).build()
        // The cast requires the current background to be a MaterialShapeDrawable; any other
        // drawable throws ClassCastException here.
        val original = view.background as MaterialShapeDrawable

        return MaterialShapeDrawable(model).apply {
            initializeElevationOverlay(requireContext())
            fillColor = original.fillColor
            setTintList(original.tintList)
            elevation = original.elevation
            strokeWidth = original.strokeWidth
            strokeColor = original.strokeColor
        }
    }
}
