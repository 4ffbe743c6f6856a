/*
 * Declares the binding type for a status layout with glow and status images, a LottieAnimationView
 * for loading, and title and subtitle text. Each view is final and set once from the arguments the
 * subclass constructor passes.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

@SuppressWarnings("unchecked")
public abstract class SplashStatusBinding extends ViewDataBinding {

  public final ImageView glow;

  public final LottieAnimationView loading;

  public final ImageView statusIcon;

  public final TextView subtitle;

  public final TextView title;

  public SplashStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView glow, LottieAnimationView loading, ImageView statusIcon, TextView subtitle,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.glow = glow;
    this.loading = loading;
    this.statusIcon = statusIcon;
    this.subtitle = subtitle;
    this.title = title;
  }
}
