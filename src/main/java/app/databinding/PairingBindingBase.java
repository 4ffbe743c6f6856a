/*
 * Holds the ten view references of a layout bound to a PairingViewModel: a button, four text
 * views, a progress indicator, two guidelines, an image and the root ConstraintLayout. The
 * constructor forwards the binding component, root and local field count to ViewDataBinding and
 * assigns each view in parameter order without checking anything. The viewModel field is not set
 * here and stays null until a subclass assigns it.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.ui.pairing.PairingViewModel;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public abstract class PairingBindingBase extends ViewDataBinding {
    public final Button connectButton;
    public final TextView titleText;
    public final TextView descriptionText;
    public final LinearProgressIndicator progressIndicator;
    public final Guideline topGuideline;
    public final ImageView deviceImage;
    public final ConstraintLayout rootLayout;
    public final Guideline bottomGuideline;
    public final TextView statusText;
    public final TextView helpText;
    public PairingViewModel viewModel;

    /**
     * The four TextView parameters share one type, so a caller that swaps two of them still
     * compiles but binds the wrong views.
     */
    public PairingBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
                                 Button connectButton, TextView titleText, TextView descriptionText, LinearProgressIndicator progressIndicator, Guideline topGuideline,
                                 ImageView deviceImage, ConstraintLayout rootLayout, Guideline bottomGuideline, TextView statusText, TextView helpText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.connectButton = connectButton;
        this.titleText = titleText;
        this.descriptionText = descriptionText;
        this.progressIndicator = progressIndicator;
        this.topGuideline = topGuideline;
        this.deviceImage = deviceImage;
        this.rootLayout = rootLayout;
        this.bottomGuideline = bottomGuideline;
        this.statusText = statusText;
        this.helpText = helpText;
    }

    public abstract void setViewModel(PairingViewModel viewModel);
}
