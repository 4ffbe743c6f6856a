/*
 * Binds the login options layout, whose views carry no bound expressions. The constructor collects
 * six views, slot 0 being the root ConstraintLayout, and hands them to LoginOptionsBaseBinding;
 * setVariable routes variable id 2 to setViewModel, which only stores the model. invalidateAll
 * sets one dirty bit and executeBindings clears it without touching any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;
import com.obrorix.healthmonitor.ui.login.LoginViewModel;

public class LoginOptionsBinding extends LoginOptionsBaseBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Slot numbers must line up with the constructor's casts: 4 is the research login button
        // and 5 the credentials button.
        sViewsWithIds.put(R.id.guidelineTop, 1);
        sViewsWithIds.put(R.id.guidelineMiddle, 2);
        sViewsWithIds.put(R.id.logo, 3);
        sViewsWithIds.put(R.id.research_login, 4);
        sViewsWithIds.put(R.id.credentials_login, 5);
    }

    public LoginOptionsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public LoginOptionsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (Button) bindings[5]
                , (Guideline) bindings[2]
                , (Guideline) bindings[1]
                , (AppCompatImageView) bindings[3]
                , (ConstraintLayout) bindings[0]
                , (Button) bindings[4]
        );
        // Only the root was found by its tag, so only its tag is cleared.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
        if (2 == variableId) {
            setViewModel((LoginViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    public void setViewModel(LoginViewModel ViewModel) {
        // No dirty bit is set and no rebind requested, as executeBindings reads nothing from the
        // model.
        this.mViewModel = ViewModel;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    public long mDirtyFlags = 0xffffffffffffffffL;
}
