/*
 * Declares the views of the manual login layout and the view model field shared with
 * LoginManualBinding, which fills them from its bindings array. The inflate methods inflate
 * R.layout.fragment_login_manual and return the binding the library builds for it, cast to this
 * type; callers then pass a LoginViewModel through setViewModel.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.R;
import com.obrorix.healthmonitor.ui.login.LoginViewModel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Base binding for the fragment_login_manual layout.
 */
public abstract class LoginManualFragmentBinding extends ViewDataBinding {

    public final Guideline guidelineMiddle;
    public final Guideline guidelineTop;
    public final Button loginButton;
    public final TextInputEditText emailInput;
    public final TextInputLayout emailWrapper;
    public final TextInputEditText passwordInput;
    public final TextInputLayout passwordWrapper;
    public final AppCompatImageView logo;
    public final ConstraintLayout rootLayout;
    public final MaterialToolbar toolbar;
    public final AppCompatTextView toolbarTitle;
    public final AppBarLayout topbar;
    /**
     * Read directly by the subclass's executeBindings and its two inverse listeners; it is null
     * until setViewModel is called.
     */
    public LoginViewModel mViewModel;

    /**
     * localFieldCount is the number of observable slots the subclass tracks. LoginManualBinding
     * passes 3: inputValid, email and password.
     */
    public LoginManualFragmentBinding(Object bindingComponent, View root, int localFieldCount
            , Guideline guidelineMiddle
            , Guideline guidelineTop
            , Button loginButton
            , TextInputEditText emailInput
            , TextInputLayout emailWrapper
            , TextInputEditText passwordInput
            , TextInputLayout passwordWrapper
            , AppCompatImageView logo
            , ConstraintLayout rootLayout
            , MaterialToolbar toolbar
            , AppCompatTextView toolbarTitle
            , AppBarLayout topbar
    ) {
        super(bindingComponent, root, localFieldCount);
        this.guidelineMiddle = guidelineMiddle;
        this.guidelineTop = guidelineTop;
        this.loginButton = loginButton;
        this.emailInput = emailInput;
        this.emailWrapper = emailWrapper;
        this.passwordInput = passwordInput;
        this.passwordWrapper = passwordWrapper;
        this.logo = logo;
        this.rootLayout = rootLayout;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.topbar = topbar;
    }

    public static LoginManualFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent, which is null when none has been set.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static LoginManualFragmentBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // attachToRoot decides whether the inflated layout is added to root; the cast holds only
        // if the binding made for this layout id is a LoginManualFragmentBinding.
        return (LoginManualFragmentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_login_manual, root, attachToRoot, bindingComponent);
    }

    /**
     * Implemented by LoginManualBinding, which also marks the model dirty and requests a rebind.
     */
    public abstract void setViewModel(LoginViewModel viewModel);
}
