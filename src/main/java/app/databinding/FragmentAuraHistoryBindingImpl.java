/*
 * Binds the history fragment's layout from a 24-slot array. Slot 0 is the root, slot 1 a footer,
 * slots 2 to 13 hold twelve included placeholder layouts, and slots 14 to 23 hold the views found
 * by id. The included bindings are kept as child bindings, and every lifecycle, invalidate,
 * execute and pending call is passed down to all twelve of them in one fixed order. The only
 * variable is the view model, set through setVariable or setViewModel; it is stored, but no
 * expression here reads it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.obrorix.healthmonitor.R;

import app.aura.history.AuraHistoryViewModel;

public class FragmentAuraHistoryBindingImpl extends FragmentAuraHistoryBinding {
  public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    static  {
      // Sized 24 to match the slot count handed to mapBindings.
      sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(24);
      // All includes sit under slot 1, the footer, and all use placeholder_aura_history. The entry
      // at position i goes to slot i + 2, so the first lands in slot 2 and the twelfth in slot 13.
      sIncludes.setIncludes(1, new String[]{"placeholder_aura_history", "placeholder_aura_history","placeholder_aura_history", "placeholder_aura_history","placeholder_aura_history", "placeholder_aura_history","placeholder_aura_history", "placeholder_aura_history","placeholder_aura_history", "placeholder_aura_history","placeholder_aura_history", "placeholder_aura_history"}, new int[]{2 ,3 ,4 ,5 ,6 ,7 ,8 ,9 ,10 ,11 ,12,13}, new int[]{R.layout.placeholder_aura_history, R.layout.placeholder_aura_history,R.layout.placeholder_aura_history, R.layout.placeholder_aura_history,R.layout.placeholder_aura_history, R.layout.placeholder_aura_history,R.layout.placeholder_aura_history, R.layout.placeholder_aura_history,R.layout.placeholder_aura_history, R.layout.placeholder_aura_history,R.layout.placeholder_aura_history, R.layout.placeholder_aura_history});
    }
    /**
     * Plain views start at slot 14, after the root, the footer and the twelve include slots.
     */
    public static final SparseIntArray viewIdMap;
    static  {
      viewIdMap = new SparseIntArray();
      viewIdMap.put(R.id.header, 14);
      viewIdMap.put(R.id.close, 15);
      viewIdMap.put(R.id.help, 16);
      viewIdMap.put(com.obrorix.empalink.R.id.title, 17);
      viewIdMap.put(R.id.separator, 18);
      viewIdMap.put(R.id.snackbar_holder, 19);
      viewIdMap.put(R.id.shimmerLayout, 20);
      viewIdMap.put(R.id.swipeToRefresh, 21);
      viewIdMap.put(R.id.history, 22);
      viewIdMap.put(R.id.analyzing, 23);
    }

    /**
     * Any nonzero value means a rebind is pending. invalidateAll sets it to 2 and executeBindings
     * clears it to 0.
     */
    public long dirtyFlags = -1;

    /**
     * The root and footer are held only here and are not passed to the parent, which has no fields
     * for them.
     */
    public final LinearLayout rootLayout;
    public final LinearLayout footerLayout;
    /**
     * One child binding per include. The names do not follow slot order: placeholderHeader is slot
     * 2 and placeholderItemN is slot N + 2.
     */
    public final TitleSubtitleBinding placeholderHeader;
    public final TitleSubtitleBinding placeholderItem1;
    public final TitleSubtitleBinding placeholderItem10;
    public final TitleSubtitleBinding placeholderItem11;
    public final TitleSubtitleBinding placeholderItem2;
    public final TitleSubtitleBinding placeholderItem3;
    public final TitleSubtitleBinding placeholderItem4;
    public final TitleSubtitleBinding placeholderItem5;
    public final TitleSubtitleBinding placeholderItem6;
    public final TitleSubtitleBinding placeholderItem7;
    public final TitleSubtitleBinding placeholderItem8;
    public final TitleSubtitleBinding placeholderItem9;

    public FragmentAuraHistoryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 24 covers slots 0 to 23, the range named by both the include table and the id map.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, viewIdMap));
    }

    public FragmentAuraHistoryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's order: slot 23 (analyzing) first, then 15
        // close, 14 header, 16 help, 22 history, 18 separator, 20 shimmerLayout, 19
        // snackbarHolder, 21 swipeToRefresh and 17 title.
        super(bindingComponent,root, 0,(android.widget.LinearLayout) bindings[23],(android.widget.ImageView) bindings[15],(androidx.constraintlayout.widget.ConstraintLayout) bindings[14],(android.widget.ImageView) bindings[16],(androidx.recyclerview.widget.RecyclerView) bindings[22],(android.view.View) bindings[18],(com.facebook.shimmer.ShimmerFrameLayout) bindings[20],(androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[19],(androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[21]

    	,(android.widget.TextView) bindings[17]);

        // Tags on the root and footer are cleared once their references are kept.
        this.rootLayout =(android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.footerLayout =(android.widget.LinearLayout) bindings[1];
        this.footerLayout.setTag(null);
        // Each include is cast, stored and registered with setContainedBinding so it becomes a
        // child of this binding. For example, placeholderItem10 comes from slot 12, not slot 10.
        this.placeholderHeader = (TitleSubtitleBinding) bindings[2];
        setContainedBinding(this.placeholderHeader);

        this.placeholderItem1 = (TitleSubtitleBinding) bindings[3];
        setContainedBinding(this.placeholderItem1);

        this.placeholderItem10 = (TitleSubtitleBinding) bindings[12];
        setContainedBinding(this.placeholderItem10);

        this.placeholderItem11 = (TitleSubtitleBinding) bindings[13];
        setContainedBinding(this.placeholderItem11);

        this.placeholderItem2 = (TitleSubtitleBinding) bindings[4];
        setContainedBinding(this.placeholderItem2);

        this.placeholderItem3 = (TitleSubtitleBinding) bindings[5];
        setContainedBinding(this.placeholderItem3);

        this.placeholderItem4 = (TitleSubtitleBinding) bindings[6];
        setContainedBinding(this.placeholderItem4);

        this.placeholderItem5 = (TitleSubtitleBinding) bindings[7];
        setContainedBinding(this.placeholderItem5);

        this.placeholderItem6 = (TitleSubtitleBinding) bindings[8];
        setContainedBinding(this.placeholderItem6);

        this.placeholderItem7 = (TitleSubtitleBinding) bindings[9];
        setContainedBinding(this.placeholderItem7);

        this.placeholderItem8 = (TitleSubtitleBinding) bindings[10];
        setContainedBinding(this.placeholderItem8);

        this.placeholderItem9 = (TitleSubtitleBinding) bindings[11];
        setContainedBinding(this.placeholderItem9);

        // Ties the root view to this binding before the first invalidation.
        setRootTag(root);
        // Marks this binding and all twelve includes dirty and requests a rebind.
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.placeholderHeader.setLifecycleOwner(lifecycleOwner);
        this.placeholderItem1.setLifecycleOwner(lifecycleOwner);
        this.placeholderItem10.setLifecycleOwner(lifecycleOwner);
        this.placeholderItem11.setLifecycleOwner(lifecycleOwner);
        this.placeholderItem2.setLifecycleOwner(lifecycleOwner);
        this.placeholderItem3.setLifecycleOwner(lifecycleOwner);
        this.placeholderItem4.setLifecycleOwner(lifecycleOwner);
        this.placeholderItem5.setLifecycleOwner(lifecycleOwner);
        this.placeholderItem6.setLifecycleOwner(lifecycleOwner);
        this.placeholderItem7.setLifecycleOwner(lifecycleOwner);
        this.placeholderItem8.setLifecycleOwner(lifecycleOwner);
        this.placeholderItem9.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        // The flag is cleared under the lock, and each include is then executed outside it. The
        // view model is not read, so setting it changes no view here.
        synchronized(this) {
            this.dirtyFlags = 0;
        }
        executeBindingsOn(this.placeholderHeader);
        executeBindingsOn(this.placeholderItem1);
        executeBindingsOn(this.placeholderItem10);
        executeBindingsOn(this.placeholderItem11);
        executeBindingsOn(this.placeholderItem2);
        executeBindingsOn(this.placeholderItem3);
        executeBindingsOn(this.placeholderItem4);
        executeBindingsOn(this.placeholderItem5);
        executeBindingsOn(this.placeholderItem6);
        executeBindingsOn(this.placeholderItem7);
        executeBindingsOn(this.placeholderItem8);
        executeBindingsOn(this.placeholderItem9);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (placeholderHeader.hasPendingBindings()) {
            return true;
        }
        if (placeholderItem1.hasPendingBindings()) {
            return true;
        }
        if (placeholderItem10.hasPendingBindings()) {
            return true;
        }
        if (placeholderItem11.hasPendingBindings()) {
            return true;
        }
        if (placeholderItem2.hasPendingBindings()) {
            return true;
        }
        if (placeholderItem3.hasPendingBindings()) {
            return true;
        }
        if (placeholderItem4.hasPendingBindings()) {
            return true;
        }
        if (placeholderItem5.hasPendingBindings()) {
            return true;
        }
        if (placeholderItem6.hasPendingBindings()) {
            return true;
        }
        if (placeholderItem7.hasPendingBindings()) {
            return true;
        }
        if (placeholderItem8.hasPendingBindings()) {
            return true;
        }
        if (placeholderItem9.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // The value 2 is nonzero, and nonzero is all the pending check looks at.
            dirtyFlags = 2;
        }
        // Each include is invalidated as well, so a full refresh also reaches the twelve
        // placeholder bindings.
        this.placeholderHeader.invalidateAll();
        this.placeholderItem1.invalidateAll();
        this.placeholderItem10.invalidateAll();
        this.placeholderItem11.invalidateAll();
        this.placeholderItem2.invalidateAll();
        this.placeholderItem3.invalidateAll();
        this.placeholderItem4.invalidateAll();
        this.placeholderItem5.invalidateAll();
        this.placeholderItem6.invalidateAll();
        this.placeholderItem7.invalidateAll();
        this.placeholderItem8.invalidateAll();
        this.placeholderItem9.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setViewModel((AuraHistoryViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable AuraHistoryViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }
}
