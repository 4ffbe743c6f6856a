/*
 * Abstract binding that exposes nine views of a status layout. These are glow, img and statusIcon
 * image views, a Lottie loading animation, title and subtitle text, a guideline, and separator and
 * whitespace views. SensorStatusBindingImpl fills them from its mapped views.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

public abstract class SensorStatusBinding extends ViewDataBinding {
  @NonNull
  public final ImageView glow;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView img;

  @NonNull
  public final LottieAnimationView loading;

  @NonNull
  public final View separator;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final View whitespace;

  /**
   * Sets up ViewDataBinding, then stores each of the nine views as passed, without checks.
   */
  public SensorStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView glow, Guideline guideline, ImageView img, LottieAnimationView loading,
      View separator, ImageView statusIcon, TextView subtitle, TextView title, View whitespace) {
    super(_bindingComponent, _root, _localFieldCount);
    this.glow = glow;
    this.guideline = guideline;
    this.img = img;
    this.loading = loading;
    this.separator = separator;
    this.statusIcon = statusIcon;
    this.subtitle = subtitle;
    this.title = title;
    this.whitespace = whitespace;
  }
}
