/*
 * Binds a screen showing a PDF view and a progress indicator under a toolbar, with no bound
 * expressions. The constructor gathers six views by slot and passes them to
 * FragmentUserManualBinding in that class's parameter order rather than slot order; afterwards
 * only the single dirty bit from invalidateAll is set, and executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.pdfview.PDFView;

public class PdfActivityBinding extends FragmentUserManualBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slots must match the constructor's casts: 4 is the PDFView, 5 the progress indicator,
        // and 1 to 3 the app bar, toolbar and title.
        sViewsWithIds.put(R.id.appBar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.toolbar_title, 3);
        sViewsWithIds.put(R.id.activityMainPdfView, 4);
        sViewsWithIds.put(R.id.loading, 5);
    }

    public PdfActivityBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public PdfActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (PDFView) bindings[4]
                , (AppBarLayout) bindings[1]
                , (CircularProgressIndicator) bindings[5]
                , (ConstraintLayout) bindings[0]
                , (MaterialToolbar) bindings[2]
                , (TextView) bindings[3]
        );
        // Clears the tag on the view the superclass keeps as contentLayout, once the slots are
        // filled.
        this.contentLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Replaced by invalidateAll before the constructor returns.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;
}
