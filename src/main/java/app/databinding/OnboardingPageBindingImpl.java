/*
 * Binds a layout that has no variables and no expressions. The constructor maps eight view slots
 * and hands them to AuraGuideBase, and the other methods only keep the dirty-flag bookkeeping that
 * ViewDataBinding requires. executeBindings() writes no view; it only clears the flag that
 * invalidateAll() set, so hasPendingBindings() turns false after the first pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;

public class OnboardingPageBindingImpl extends AuraGuideBase {

    public static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps layout ids to slots 1 to 7, with slot 0 being the root. The constructor's casts depend
     * on these numbers; for example, slot 5 must hold a Button.
     */
    public static final SparseIntArray viewIds = new SparseIntArray();

    static {
        viewIds.put(R.id.imageGuideline, 1);
        viewIds.put(R.id.imageView, 2);
        viewIds.put(com.obrorix.empalink.R.id.title, 3);
        viewIds.put(com.obrorix.empalink.R.id.content, 4);
        viewIds.put(R.id.next, 5);
        viewIds.put(R.id.buttonGuidelineBottom, 6);
        viewIds.put(R.id.paging, 7);
    }

    /**
     * Starts with every bit set. invalidateAll() in the constructor replaces it with 0x1.
     */
    public long dirtyFlags = -1;

    public OnboardingPageBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Uses 8 slots: the root plus the seven id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, includes, viewIds));
    }

    public OnboardingPageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (Guideline) bindings[6]
                , (TextView) bindings[4]
                , (Guideline) bindings[1]
                , (ImageView) bindings[2]
                , (ConstraintLayout) bindings[0]
                , (Button) bindings[5]
                , (LinearLayout) bindings[7]
                , (TextView) bindings[3]
        );
        // Only contentLayout has its tag cleared before setRootTag() and the first
        // invalidateAll().
        this.contentLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets the single bit this class uses, and any nonzero value counts as pending.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for any id and stores nothing.
        return true;
    }

}
