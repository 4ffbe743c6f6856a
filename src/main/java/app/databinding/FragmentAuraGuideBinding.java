/*
 * Abstract binding for the fragment_aura_guide layout that keeps an image, a separator view and a
 * title text view, and offers static inflate helpers. AuraHelpBindingImpl is one subclass that
 * fills these fields from its mapped views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;

public abstract class FragmentAuraGuideBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final View separatorView;

  @NonNull
  public final TextView titleView;

  public FragmentAuraGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView, View separatorView, TextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.separatorView = separatorView;
    this.titleView = titleView;
  }

  @NonNull
  public static FragmentAuraGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates using DataBindingUtil's default component, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentAuraGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates fragment_aura_guide and returns the binding registered for that
    // layout, adding the new view to root only when attachToRoot is true.
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_aura_guide, root, attachToRoot, component);
  }
}
