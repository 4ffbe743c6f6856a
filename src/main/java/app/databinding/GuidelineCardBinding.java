package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

/**
 * Card layout with start and end guidelines, an icon, a label and a subtitle, a button, and a
 * content layout. rootLayout is kept as a field here.
 */
public abstract class GuidelineCardBinding extends ViewDataBinding {
    public final Guideline guidelineEnd;

    public final Guideline guidelineStart;

    public final ImageView imageIcon;

    public final ConstraintLayout rootLayout;

    public final Button button;

    public final TextView textLabel;

    public final LinearLayout contentLayout;

    public final TextView textSubtitle;

    /**
     * The parameter order differs from the field order: textLabel is the second view and
     * guidelineStart the third. Callers must follow the constructor.
     */
    public GuidelineCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Guideline guidelineEnd, TextView textLabel, Guideline guidelineStart,
            ImageView imageIcon, ConstraintLayout rootLayout, Button button,
            LinearLayout contentLayout, TextView textSubtitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.guidelineEnd = guidelineEnd;
        this.guidelineStart = guidelineStart;
        this.imageIcon = imageIcon;
        this.rootLayout = rootLayout;
        this.button = button;
        this.textLabel = textLabel;
        this.contentLayout = contentLayout;
        this.textSubtitle = textSubtitle;
    }
}
