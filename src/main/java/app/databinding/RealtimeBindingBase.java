/*
 * Declares the nine view fields of the fragment_realtime layout and the inflate entry points that
 * produce its binding. The constructor stores each view exactly as received. RealtimeBinding
 * decides which mapped slot feeds which parameter, so the parameter order here must stay in step
 * with that call. The three-argument inflate supplies the default binding component and defers to
 * the four-argument form.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;

public abstract class RealtimeBindingBase extends ViewDataBinding {

    public final android.widget.LinearLayout bottomSheet;
    /**
     * Also the root of the layout; RealtimeBinding passes slot 0 here.
     */
    public final androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout;
    public final com.google.android.material.card.MaterialCardView drawerCard;
    public final android.view.View drawerDivider;
    public final androidx.recyclerview.widget.RecyclerView drawerRecyclerView;
    public final android.widget.ImageView logoView;
    public final android.widget.ImageView logoBackground;
    public final android.widget.ImageView patternView;
    public final android.widget.Button settingsButton;

    public RealtimeBindingBase(Object bindingComponent, View root, int localFieldCount
          , android.widget.LinearLayout bottomSheet
          , androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout
          , com.google.android.material.card.MaterialCardView drawerCard
          , android.view.View drawerDivider
          , androidx.recyclerview.widget.RecyclerView drawerRecyclerView
          , android.widget.ImageView logoView
          , android.widget.ImageView logoBackground
          , android.widget.ImageView patternView
          , android.widget.Button settingsButton
          ) {
        // localFieldCount sizes the base class's table of observed fields. RealtimeBinding passes
        // 0 because it observes nothing.
        super(bindingComponent, root, localFieldCount);
        this.bottomSheet = bottomSheet;
        this.rootLayout = rootLayout;
        this.drawerCard = drawerCard;
        this.drawerDivider = drawerDivider;
        this.drawerRecyclerView = drawerRecyclerView;
        this.logoView = logoView;
        this.logoBackground = logoBackground;
        this.patternView = patternView;
        this.settingsButton = settingsButton;
    }

    @NonNull
    public static RealtimeBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static RealtimeBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // With a null root and attachToRoot false, the call returns a detached view tree whose
        // root gets no layout params from a parent.
        return (RealtimeBindingBase)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_realtime, root, attachToRoot, bindingComponent);
    }

}
