/*
 * Holds typed references to the six views of the fragment_info_wearing_time layout and turns that
 * layout into a binding object. The three-argument inflate fills in the default binding component
 * and hands off to the four-argument form. That form calls ViewDataBinding.inflateInternal and
 * casts the result to this type. The concrete binding made for the layout then fills every field
 * through the constructor.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;

public abstract class FragmentInfoWearingTimeBinding extends ViewDataBinding {
    public final ImageView closeButton;

    public final TextView contentText;

    public final Button discoverButton;

    public final NestedScrollView scroller;

    public final View separator;

    public final TextView titleText;

    /**
     * Each view is stored once as passed in. The fields are final, so the same views stay bound
     * for the life of the binding, and a null argument stays null.
     */
    public FragmentInfoWearingTimeBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView closeButton
        , TextView contentText
        , Button discoverButton
        , NestedScrollView scroller
        , View separator
        , TextView titleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.contentText = contentText;
        this.discoverButton = discoverButton;
        this.scroller = scroller;
        this.separator = separator;
        this.titleText = titleText;
    }

    /**
     * DataBindingUtil.getDefaultComponent() returns whatever default component was set
     * process-wide, so callers don't need to supply one.
     */
    public static FragmentInfoWearingTimeBinding inflate(LayoutInflater inflater
        , ViewGroup parent
        , boolean attachToParent) {
        return inflate(inflater
            , parent
            , attachToParent
            , DataBindingUtil.getDefaultComponent());
    }

    /**
     * @deprecated use
     * {@link #inflate(LayoutInflater, ViewGroup, boolean)} for the recommended non-deprecated case
     */
    @Deprecated
    public static FragmentInfoWearingTimeBinding inflate(LayoutInflater inflater
                , ViewGroup parent
                , boolean attachToParent
                , Object component) {
        // The cast holds only while R.layout.fragment_info_wearing_time maps to a subclass of this
        // type.
        return (FragmentInfoWearingTimeBinding) ViewDataBinding.inflateInternal(inflater
            , R.layout.fragment_info_wearing_time
            , parent
            , attachToParent
            , component);
    }
}
