/*
 * Declares the view fields shared by the binding for the fragment_how_to_use_e4 layout, along with
 * static inflate entry points. The constructor only stores the views that the subclass pulls out
 * of the mapped array. The three-argument inflate supplies the default binding component and
 * defers to the four-argument form, which inflates the layout and casts the result to this type.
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

public abstract class HowToUseE4BindingBase extends ViewDataBinding {

    public final android.widget.ImageView imageView;
    public final android.view.View separator;
    public final android.widget.TextView titleView;

    public HowToUseE4BindingBase(Object bindingComponent, View root, int localFieldCount
          , android.widget.ImageView imageView
          , android.view.View separator
          , android.widget.TextView titleView
          ) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
        this.separator = separator;
        this.titleView = titleView;
    }

    @NonNull
    public static HowToUseE4BindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static HowToUseE4BindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds only while the binding created for this layout extends this class;
        // otherwise a ClassCastException is thrown here.
        return (HowToUseE4BindingBase)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_how_to_use_e4, root, attachToRoot, bindingComponent);
    }

}
