/*
 * Binds a layout whose root is a coordinator layout to FragmentAuraGuideBinding, using a 4-slot
 * array from mapBindings. Slot 0 is the root, and slots 1 to 3 come from the close, title and
 * separator ids. The root is kept in this class's own rootLayout field. With no variables, the
 * rebind cycle only sets and clears a dirty flag under the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.obrorix.healthmonitor.R;

public class AuraHelpBindingImpl extends FragmentAuraGuideBinding {
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    public long dirtyFlags = -1;
    public final androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout;

    public static final SparseIntArray viewIdMap;
    static  {
      viewIdMap = new SparseIntArray();
      viewIdMap.put(R.id.close, 1);
      viewIdMap.put(com.obrorix.empalink.R.id.title, 2);
      viewIdMap.put(R.id.separator, 3);
    }

    public AuraHelpBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, viewIdMap));
    }

    public AuraHelpBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 (close) becomes imageView, slot 3 (separator) becomes separatorView and slot 2
        // (title) becomes titleView.
        super(bindingComponent,root, 0,(android.widget.ImageView) bindings[1],(android.view.View) bindings[3],(android.widget.TextView) bindings[2]

    	);

        // The root is not passed to the parent, so it is cast and stored here before its tag is
        // cleared.
        this.rootLayout =(androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
                this.dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }
}
