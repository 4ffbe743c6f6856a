/*
 * Declares the binding type for the settings screen: toolbar views, several text views, buttons
 * and LinearLayout rows, all final and fixed by the constructor, plus a SettingsViewModel
 * reference. setViewModel is abstract here. FragmentSettingsBindingImpl implements it and reaches
 * it from setVariable with id 3. This type declares no inflate helpers of its own.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.ui.settings.SettingsViewModel;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

@SuppressWarnings("unchecked")
public abstract class FragmentSettingsBinding extends ViewDataBinding {

  /**
   * Null until setViewModel stores a model; executeBindings() in the subclass does not read it.
   */
  public SettingsViewModel mViewModel;

  public final AppBarLayout appBar;

  public final TextView credits;

  public final Button debugButton;

  public final TextView enrollmentId;

  public final TextView firmware;

  public final Button forgetDevice;

  public final Button logout;

  /**
   * This field is named root, and the subclass constructor also has a View parameter named root.
   * There, this.root means this CoordinatorLayout field and a bare root means the parameter.
   */
  public final androidx.coordinatorlayout.widget.CoordinatorLayout root;

  public final LinearLayout manual;

  public final LinearLayout notificationSettings;

  public final LinearLayout regulatory;

  public final TextView serial;

  public final MaterialToolbar toolbar;

  public final TextView toolbarTitle;

  public FragmentSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, TextView credits, Button debugButton, TextView enrollmentId,
      TextView firmware, Button forgetDevice, Button logout,
      androidx.coordinatorlayout.widget.CoordinatorLayout root, LinearLayout manual,
      LinearLayout notificationSettings, LinearLayout regulatory, TextView serial,
      MaterialToolbar toolbar, TextView toolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.credits = credits;
    this.debugButton = debugButton;
    this.enrollmentId = enrollmentId;
    this.firmware = firmware;
    this.forgetDevice = forgetDevice;
    this.logout = logout;
    this.root = root;
    this.manual = manual;
    this.notificationSettings = notificationSettings;
    this.regulatory = regulatory;
    this.serial = serial;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  /**
   * Declared abstract so callers can set the model through this base type.
   */
  public abstract void setViewModel(SettingsViewModel viewModel);
}
