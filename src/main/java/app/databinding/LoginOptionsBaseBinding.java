/*
 * Holds the views of the login options screen, two sign-in buttons and a logo placed against two
 * guidelines, plus the view model field, for a subclass that pulls them from an inflated layout.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.obrorix.healthmonitor.ui.login.LoginViewModel;

public abstract class LoginOptionsBaseBinding extends ViewDataBinding {

    public final Button credentialsLoginButton;
    public final Guideline guidelineMiddle;
    public final Guideline guidelineTop;
    public final AppCompatImageView logo;
    public final ConstraintLayout rootLayout;
    public final Button researchLoginButton;
    /**
     * Set through the subclass's setViewModel and null until then.
     */
    public LoginViewModel mViewModel;

    public LoginOptionsBaseBinding(Object bindingComponent, View root, int localFieldCount
            , Button credentialsLoginButton
            , Guideline guidelineMiddle
            , Guideline guidelineTop
            , AppCompatImageView logo
            , ConstraintLayout rootLayout
            , Button researchLoginButton
    ) {
        super(bindingComponent, root, localFieldCount);
        this.credentialsLoginButton = credentialsLoginButton;
        this.guidelineMiddle = guidelineMiddle;
        this.guidelineTop = guidelineTop;
        this.logo = logo;
        this.rootLayout = rootLayout;
        this.researchLoginButton = researchLoginButton;
    }
}
