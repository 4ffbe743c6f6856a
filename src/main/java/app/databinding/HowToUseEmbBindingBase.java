/*
 * Declares the four view fields of the fragment_how_to_use_emb layout (description, image,
 * separator and title), plus the inflate entry points that produce its binding. The constructor
 * stores each view as given, so its parameter order must match whatever subclass call feeds it
 * mapped slots. The three-argument inflate adds the default binding component and forwards to the
 * four-argument form.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;

public abstract class HowToUseEmbBindingBase extends ViewDataBinding {

    public final android.widget.TextView descriptionView;
    public final android.widget.ImageView imageView;
    public final android.view.View separator;
    public final android.widget.TextView titleView;

    public HowToUseEmbBindingBase(Object bindingComponent, View root, int localFieldCount
          , android.widget.TextView descriptionView
          , android.widget.ImageView imageView
          , android.view.View separator
          , android.widget.TextView titleView
          ) {
        super(bindingComponent, root, localFieldCount);
        this.descriptionView = descriptionView;
        this.imageView = imageView;
        this.separator = separator;
        this.titleView = titleView;
    }

    @NonNull
    public static HowToUseEmbBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static HowToUseEmbBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // attachToRoot follows LayoutInflater rules. When it is true and root is non-null, the
        // inflated tree is added to root. A non-null root also supplies the layout params.
        return (HowToUseEmbBindingBase)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_how_to_use_emb, root, attachToRoot, bindingComponent);
    }

}
