/*
 * Abstract binding with the same eight view fields: two guidelines, two text views, an image, a
 * constraint-layout root, a button and a linear layout. AuraGuideBindingLandImpl extends it and
 * fills the fields from the views it maps out of the inflated layout.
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

public abstract class AuraGuideBinding extends ViewDataBinding {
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

  public AuraGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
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
