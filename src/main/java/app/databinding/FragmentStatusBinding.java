/*
 * Holds typed references to the seven views of the fragment_status layout and a RealtimeViewModel
 * variable, and provides inflate methods for the layout. Inflation goes through the four-argument
 * overload into ViewDataBinding.inflateInternal. The concrete binding made for the layout fills
 * the view fields through the constructor and implements setViewModel(), which stores the model in
 * mViewModel.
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
import androidx.recyclerview.widget.RecyclerView;

import com.obrorix.healthmonitor.R;

import app.realtime.RealtimeViewModel;

public abstract class FragmentStatusBinding extends ViewDataBinding {
    public final ImageView closeButton;

    public final Button discoverButton;

    public final TextView hintText;

    public final RecyclerView recyclerView;

    public final NestedScrollView scroller;

    public final View separator;

    public final TextView titleText;

    // variables
    public RealtimeViewModel mViewModel;

    /**
     * The local field count is handed to ViewDataBinding as the number of observed-field slots.
     * The concrete binding passes 0. The views are assigned once to final fields.
     */
    public FragmentStatusBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView closeButton
        , Button discoverButton
        , TextView hintText
        , RecyclerView recyclerView
        , NestedScrollView scroller
        , View separator
        , TextView titleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.closeButton = closeButton;
        this.discoverButton = discoverButton;
        this.hintText = hintText;
        this.recyclerView = recyclerView;
        this.scroller = scroller;
        this.separator = separator;
        this.titleText = titleText;
    }

    /**
     * Supplies DataBindingUtil's default component, so callers pass only the inflater, parent and
     * attach flag.
     */
    public static FragmentStatusBinding inflate(LayoutInflater inflater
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
    public static FragmentStatusBinding inflate(LayoutInflater inflater
                , ViewGroup parent
                , boolean attachToParent
                , Object component) {
        // The cast holds only while R.layout.fragment_status maps to a subclass of this type.
        // inflateInternal returns the binding created for that layout.
        return (FragmentStatusBinding) ViewDataBinding.inflateInternal(inflater
            , R.layout.fragment_status
            , parent
            , attachToParent
            , component);
    }
    /**
     * In the concrete binding, setVariable() routes variable id 2 here.
     */
    public abstract void setViewModel(RealtimeViewModel ViewModel);
}
