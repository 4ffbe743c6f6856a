/*
 * Exposes the notification-settings screen's views (app bar, toolbar and title, a settings button,
 * a count container and five switches) together with a settings view model field. The static
 * inflate methods inflate the fragment_notification_settings layout and cast the result to this
 * type. The three-argument form fills in the default binding component. The concrete subclass
 * supplies the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import app.ui.settings.SettingsViewModel;

import androidx.databinding.DataBindingUtil;

import com.obrorix.healthmonitor.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

public abstract class NotificationSettingsBinding extends ViewDataBinding {
    public final AppBarLayout appBar;

    public final Switch batterySwitch;

    public final Button btnGotoSettings;

    public final LinearLayout disabledCount;

    public final Switch disconnectionSwitch;

    public final Switch internetSwitch;

    public final CoordinatorLayout coordinatorLayout;

    public final Switch offWristSwitch;

    public final MaterialToolbar toolbar;

    public final TextView toolbarTitle;

    public final Switch updateSwitch;

    /**
     * Set only through the subclass's setViewModel, or setVariable with id 2; it stays null until
     * one of them runs.
     */
    public SettingsViewModel Vm;

    /**
     * Each view arrives already cast by the subclass. _localFieldCount is the number of observable
     * fields the binding tracks, and the subclass passes 0.
     */
    public NotificationSettingsBinding(Object _bindingComponent, View _root,
            int _localFieldCount, AppBarLayout appBar, Switch batterySwitch, Button btnGotoSettings,
            LinearLayout disabledCount, Switch disconnectionSwitch, Switch internetSwitch,
            CoordinatorLayout coordinatorLayout, Switch offWristSwitch, MaterialToolbar toolbar,
            TextView toolbarTitle, Switch updateSwitch) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.batterySwitch = batterySwitch;
        this.btnGotoSettings = btnGotoSettings;
        this.disabledCount = disabledCount;
        this.disconnectionSwitch = disconnectionSwitch;
        this.internetSwitch = internetSwitch;
        this.coordinatorLayout = coordinatorLayout;
        this.offWristSwitch = offWristSwitch;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.updateSwitch = updateSwitch;
    }

    /**
     * This forwards to the four-argument form with DataBindingUtil.getDefaultComponent() as the component.
     */
    public static NotificationSettingsBinding inflate(LayoutInflater inflater,
            ViewGroup _root, boolean _attachToRoot) {
        return inflate(inflater, _root, _attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NotificationSettingsBinding inflate(LayoutInflater inflater,
            ViewGroup _root, boolean _attachToRoot, Object _component) {
        // The cast succeeds only if the binding inflateInternal creates for this layout is of this
        // type. With _attachToRoot false, _root supplies layout parameters but the inflated view
        // is not added to it.
        return (NotificationSettingsBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_notification_settings, _root, _attachToRoot, _component);
    }
}
