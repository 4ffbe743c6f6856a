/*
 * Holds the five view fields of a list-item layout (duration, title, subtitle, image and a
 * ConstraintLayout Guideline) for subclasses to fill. Unlike the other base classes here it has no
 * inflate method, so instances come only from a subclass constructor such as the one that takes
 * the mapped view array.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ItemBaseBinding extends ViewDataBinding {

    public final android.widget.TextView durationView;
    public final androidx.constraintlayout.widget.Guideline guideline;
    public final android.widget.ImageView imageView;
    public final android.widget.TextView subtitleView;
    public final android.widget.TextView titleView;

    public ItemBaseBinding(Object bindingComponent, View root, int localFieldCount
          , android.widget.TextView durationView
          , androidx.constraintlayout.widget.Guideline guideline
          , android.widget.ImageView imageView
          , android.widget.TextView subtitleView
          , android.widget.TextView titleView
          ) {
        super(bindingComponent, root, localFieldCount);
        this.durationView = durationView;
        this.guideline = guideline;
        this.imageView = imageView;
        this.subtitleView = subtitleView;
        this.titleView = titleView;
    }
}
