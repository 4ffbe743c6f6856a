/*
 * Abstract binding for a list item that holds an image view, an AppCompat title text view and a
 * bindable Device model. It only stores the two views once ViewDataBinding is set up.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.device.model.Device;

public abstract class ItemAuraBinding extends ViewDataBinding {
  @Bindable
  public Device mViewModel;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AppCompatTextView titleView;

  public ItemAuraBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView, AppCompatTextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.titleView = titleView;
  }
}
