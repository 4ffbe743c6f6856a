package app.ui.sheet

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import c.e.a.c.j0.g_2
import c.e.a.c.r.a_2
import com.obrorix.healthmonitor.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.shape.ShapeAppearanceModel

internal open class ExpandableBottomSheetBase : c.e.a.c.r.b_2() {
    override fun v1(savedInstanceState: Bundle?): Dialog {
        return (super.v1(savedInstanceState) as a_2).apply {
            // Re-applies the rounded background once the sheet is fully expanded
            f().M(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    when (newState) {
                        BottomSheetBehavior.STATE_EXPANDED -> {
                            // Runs on every transition into STATE_EXPANDED; other states keep
                            // whatever background is already set.
                            ViewCompat.setBackground(bottomSheet, buildRoundedBackground(bottomSheet))
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
    }

    // Copies the current background's properties onto a drawable with the modal sheet shape
    private fun buildRoundedBackground(view: View): g_2 {
        // Shape comes only from the modal sheet style; 0 means no theme attribute is consulted.
        val model = ShapeAppearanceModel.builder(l(), 0, R.style.Shape_BottomSheet_Modal).build()
        // The cast requires the current background to be a g_2; any other drawable throws
        // ClassCastException here.
        val original = view.background as g_2

        return g_2(model).apply {
            N(l())
            Y(original.w())
            setTintList(original.F())
            X(original.v())
            k0(original.E())
            j0(original.C())
        }
    }
}
