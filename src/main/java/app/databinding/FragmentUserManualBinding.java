/*
 * Holds typed references to the six views of the fragment_user_manual layout, including a PDFView
 * and a circular progress indicator, and turns that layout into a binding object. The
 * three-argument inflate fills in the default binding component and hands off to the four-argument
 * form. That form calls ViewDataBinding.inflateInternal and casts the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.pdfview.PDFView;

public abstract class FragmentUserManualBinding extends ViewDataBinding {
    public final PDFView pdfView;

    public final AppBarLayout appBar;

    public final CircularProgressIndicator progressIndicator;

    public final ConstraintLayout contentLayout;

    public final MaterialToolbar toolbar;

    public final TextView titleText;

    /**
     * Each view is assigned once to a final field. This type declares no variables and observes no
     * values; the local field count only passes through to ViewDataBinding.
     */
    public FragmentUserManualBinding(Object _bindingComponent, View _root, int _localFieldCount
        , PDFView pdfView
        , AppBarLayout appBar
        , CircularProgressIndicator progressIndicator
        , ConstraintLayout contentLayout
        , MaterialToolbar toolbar
        , TextView titleText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.pdfView = pdfView;
        this.appBar = appBar;
        this.progressIndicator = progressIndicator;
        this.contentLayout = contentLayout;
        this.toolbar = toolbar;
        this.titleText = titleText;
    }

    /**
     * Uses DataBindingUtil's default component, so callers don't need to supply one.
     */
    public static FragmentUserManualBinding inflate(LayoutInflater inflater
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
    public static FragmentUserManualBinding inflate(LayoutInflater inflater
                , ViewGroup parent
                , boolean attachToParent
                , Object component) {
        // The cast holds only while R.layout.fragment_user_manual maps to a subclass of this type.
        // inflateInternal returns the binding created for that layout.
        return (FragmentUserManualBinding) ViewDataBinding.inflateInternal(inflater
            , R.layout.fragment_user_manual
            , parent
            , attachToParent
            , component);
    }
}
