/*
 * Declares the binding type for the fragment_info_heartrate layout, exposing its close image,
 * separator and title as final fields that the subclass constructor fills once. Both inflate
 * overloads end in inflateInternal with that layout id, and the three-argument form only adds
 * DataBindingUtil's default component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import androidx.databinding.DataBindingUtil;

import com.obrorix.healthmonitor.R;

@SuppressWarnings("unchecked")
public abstract class FragmentInfoHeartrateBinding extends ViewDataBinding {

  public final ImageView close;

  public final View separator;

  public final TextView title;

  public FragmentInfoHeartrateBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView close, View separator, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.close = close;
    this.separator = separator;
    this.title = title;
  }

  /**
   * Delegates to the deprecated four-argument overload, so both overloads inflate through one
   * path.
   */
  public static FragmentInfoHeartrateBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentInfoHeartrateBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_info_heartrate, root, attachToRoot, component);
  }
}
