/*
 * Holds the 24 view references of a layout bound to a DebugViewModel, for a subclass such as
 * ReportBindingImpl to fill. The constructor forwards the binding component, root and local field
 * count to ViewDataBinding and assigns each view once, in parameter order, reading and checking
 * nothing. setViewModel() is the only abstract member, and viewModel stays null until a subclass
 * assigns it.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import app.ui.debug.DebugViewModel;

public abstract class ReportBindingBase extends ViewDataBinding {
    public final AppBarLayout appBar;
    public final TextView appVersion;
    public final TextView raldenixLabel1;
    public final TextView raldenixLabel2;
    public final TextView raldenixLabel3;
    public final TextView raldenixTitle;
    public final LinearLayout ePlusSection;
    /**
     * Nine labels share one type and differ only by number, so their place in the constructor's
     * parameter list is all that tells them apart.
     */
    public final TextView embDataLabel1;
    public final TextView embDataLabel2;
    public final TextView embDataLabel3;
    public final TextView embDataLabel4;
    public final TextView embDataLabel5;
    public final TextView embDataLabel6;
    public final TextView embDataLabel7;
    public final TextView embDataLabel8;
    public final TextView embDataLabel9;
    public final TextView embTimeTitle;
    public final LinearLayout contentLayout;
    public final Button nextButton;
    public final TextView titleDuration;
    public final TextView archivesLabel;
    public final MaterialToolbar toolbar;
    public final TextView toolbarTitle;
    public final TextView toolbarSubtitle;
    /**
     * Not final because ReportBindingImpl replaces it in setViewModel(). Its bindings treat a null
     * model as empty data.
     */
    public DebugViewModel viewModel;

    /**
     * Nineteen parameters are TextView, so a swapped pair still compiles. ReportBindingImpl must
     * pass its slots in exactly this order.
     */
    public ReportBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
                                AppBarLayout appBar, TextView appVersion, TextView raldenixLabel1, TextView raldenixLabel2
    , TextView raldenixLabel3, TextView raldenixTitle, LinearLayout ePlusSection, TextView embDataLabel1,
                                TextView embDataLabel2, TextView embDataLabel3, TextView embDataLabel4, TextView embDataLabel5,
                                TextView embDataLabel6, TextView embDataLabel7, TextView embDataLabel8, TextView embDataLabel9, TextView embTimeTitle,
                                LinearLayout contentLayout, Button nextButton, TextView titleDuration, TextView archivesLabel, MaterialToolbar toolbar,
                                TextView toolbarTitle, TextView toolbarSubtitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.appVersion = appVersion;
        this.raldenixLabel1 = raldenixLabel1;
        this.raldenixLabel2 = raldenixLabel2;
        this.raldenixLabel3 = raldenixLabel3;
        this.raldenixTitle = raldenixTitle;
        this.ePlusSection = ePlusSection;
        this.embDataLabel1 = embDataLabel1;
        this.embDataLabel2 = embDataLabel2;
        this.embDataLabel3 = embDataLabel3;
        this.embDataLabel4 = embDataLabel4;
        this.embDataLabel5 = embDataLabel5;
        this.embDataLabel6 = embDataLabel6;
        this.embDataLabel7 = embDataLabel7;
        this.embDataLabel8 = embDataLabel8;
        this.embDataLabel9 = embDataLabel9;
        this.embTimeTitle = embTimeTitle;
        this.contentLayout = contentLayout;
        this.nextButton = nextButton;
        this.titleDuration = titleDuration;
        this.archivesLabel = archivesLabel;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.toolbarSubtitle = toolbarSubtitle;
    }

    /**
     * ReportBindingImpl implements this by storing the model, setting dirty bit 0x20 and
     * requesting a rebind.
     */
    public abstract void setViewModel(DebugViewModel viewModel);
}
