/*
 * Declares the binding type for fragment_regulatory: an app bar with toolbar and title, three text
 * views and a LinearLayout container, all final and assigned once in the constructor, plus a
 * mutable SettingsViewModel reference. FragmentRegulatoryBindingImpl stores the model there when
 * setVariable gets id 2, and its executeBindings() copies nothing from the model into the views.
 * The static inflate methods create the binding from that layout id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.ui.settings.SettingsViewModel;
import androidx.databinding.DataBindingUtil;

import com.obrorix.healthmonitor.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

@SuppressWarnings("unchecked")
public abstract class FragmentRegulatoryBinding extends ViewDataBinding {

  /**
   * Stays null until setViewModel runs, and setting it requests no rebind.
   */
  public SettingsViewModel mViewModel;

  public final AppBarLayout appBar;

  public final TextView appVersion;

  public final LinearLayout container;

  public final MaterialToolbar toolbar;

  public final TextView toolbarTitle;

  public final TextView udi;

  public final TextView year;

  public FragmentRegulatoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, TextView appVersion, LinearLayout container, MaterialToolbar toolbar,
      TextView toolbarTitle, TextView udi, TextView year) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.appVersion = appVersion;
    this.container = container;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.udi = udi;
    this.year = year;
  }

  public static FragmentRegulatoryBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRegulatoryBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // Deprecated overload; the three-argument one calls it with the default component.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_regulatory, root, attachToRoot, component);
  }
}
