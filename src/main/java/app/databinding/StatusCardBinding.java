/*
 * Declares the binding type for a status card layout holding nine views: an action button, a
 * Guideline, images, a LottieAnimationView, spacer-like views, and title and subtitle text. Each
 * is final and assigned once from the subclass constructor's arguments.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

@SuppressWarnings("unchecked")
public abstract class StatusCardBinding extends ViewDataBinding {

  public final Button actionButton;

  /**
   * A Guideline only positions other views in its ConstraintLayout and is not drawn.
   */
  public final Guideline guideline;

  public final ImageView img;

  public final LottieAnimationView loading;

  public final View separator;

  public final ImageView statusIcon;

  public final TextView subtitle;

  public final TextView title;

  public final View whitespace;

  public StatusCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton, Guideline guideline, ImageView img, LottieAnimationView loading,
      View separator, ImageView statusIcon, TextView subtitle, TextView title, View whitespace) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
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
