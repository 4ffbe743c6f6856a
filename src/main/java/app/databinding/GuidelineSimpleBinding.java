package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

/**
 * Simple layout with one guideline, an icon, and label, title, value and subtitle text.
 */
public abstract class GuidelineSimpleBinding extends ViewDataBinding {
    public final Guideline guideline;

    public final ImageView imageIcon;

    public final TextView textLabel;

    public final TextView textTitle;

    public final TextView textValue;

    public final TextView textSubtitle;

    /**
     * textSubtitle comes before textValue here, the reverse of the field order.
     */
    public GuidelineSimpleBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Guideline guideline, ImageView imageIcon, TextView textLabel, TextView textTitle,
            TextView textSubtitle, TextView textValue) {
        super(_bindingComponent, _root, _localFieldCount);
        this.guideline = guideline;
        this.imageIcon = imageIcon;
        this.textLabel = textLabel;
        this.textTitle = textTitle;
        this.textSubtitle = textSubtitle;
        this.textValue = textValue;
    }
}
