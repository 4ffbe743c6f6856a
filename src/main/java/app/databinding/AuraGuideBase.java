/*
 * Abstract data-binding holder that exposes eight views of one layout as public final fields: two
 * guidelines, two text views, an image, a constraint-layout root, a button and a linear layout.
 * Subclasses find the views and pass them in, and this class stores them once the ViewDataBinding
 * base is set up.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class AuraGuideBase extends ViewDataBinding {
  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final TextView textLabel;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final Button button;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView textSubtitle;

  public AuraGuideBase(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guidelineStart, TextView textLabel, Guideline guidelineEnd, ImageView imageIcon,
      ConstraintLayout rootLayout, Button button, LinearLayout contentLayout,
      TextView textSubtitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guidelineStart = guidelineStart;
    this.textLabel = textLabel;
    this.guidelineEnd = guidelineEnd;
    this.imageIcon = imageIcon;
    this.rootLayout = rootLayout;
    this.button = button;
    this.contentLayout = contentLayout;
    this.textSubtitle = textSubtitle;
  }
}
