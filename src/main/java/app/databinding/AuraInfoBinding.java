/*
 * Holds typed references to the five views of an info panel, a logo image and four text views, so
 * callers can reach them without looking each one up. Instances come from the subclass, which
 * takes each view out of the layout's mapped bindings and passes it to this constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AuraInfoBinding extends ViewDataBinding {
    public final TextView auraDescription;

    public final ImageView auraLogo;

    public final TextView auraRisk;

    public final TextView auraSubtitle;

    public final TextView auraTitle;

    public AuraInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView auraDescription, ImageView auraLogo, TextView auraRisk, TextView auraSubtitle,
            TextView auraTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.auraDescription = auraDescription;
        this.auraLogo = auraLogo;
        this.auraRisk = auraRisk;
        this.auraSubtitle = auraSubtitle;
        this.auraTitle = auraTitle;
    }
}
