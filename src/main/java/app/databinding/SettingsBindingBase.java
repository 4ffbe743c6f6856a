/*
 * Holds the twenty view references of a layout bound to a FirmwareDebugViewModel: three buttons,
 * eight text views, four radio buttons, a RadioGroup, a LinearLayout, an AppBarLayout, a
 * MaterialToolbar and a progress indicator. The constructor forwards the binding component, root
 * and local field count to ViewDataBinding and assigns each view once, in parameter order, reading
 * and checking nothing. setViewModel() is the only abstract member, and viewModel stays null until
 * a subclass assigns it.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.ui.debug.FirmwareDebugViewModel;

public abstract class SettingsBindingBase extends ViewDataBinding {
    public final AppBarLayout appBar;
    public final Button backButton;
    public final Button saveButton;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView summaryText;
    public final TextView descriptionText;
    public final TextView hintText;
    public final LinearLayout optionsLayout;
    public final TextView footerText;
    /**
     * The four options are told apart only by parameter position, and nothing in this class links
     * them to optionGroup.
     */
    public final RadioButton optionOne;
    public final RadioButton optionTwo;
    public final RadioButton optionThree;
    public final RadioButton optionFour;
    public final Button cancelButton;
    public final RadioGroup optionGroup;
    public final TextView noteText;
    public final MaterialToolbar toolbar;
    public final TextView toolbarTitle;
    public final LinearProgressIndicator progressIndicator;
    public FirmwareDebugViewModel viewModel;

    /**
     * Eight TextView and three Button parameters share types, so a swapped argument still compiles
     * and binds the wrong view.
     */
    public SettingsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
                                  AppBarLayout appBar, Button backButton, Button saveButton, TextView titleText
    , TextView subtitleText, TextView summaryText, TextView descriptionText, TextView hintText,
                                  LinearLayout optionsLayout, TextView footerText, RadioButton optionOne, RadioButton optionTwo, RadioButton optionThree, RadioButton optionFour, Button cancelButton,
                                  RadioGroup optionGroup, TextView noteText, MaterialToolbar toolbar, TextView toolbarTitle,
                                  LinearProgressIndicator progressIndicator) {
        super(_bindingComponent, _root, _localFieldCount);
        this.appBar = appBar;
        this.backButton = backButton;
        this.saveButton = saveButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.summaryText = summaryText;
        this.descriptionText = descriptionText;
        this.hintText = hintText;
        this.optionsLayout = optionsLayout;
        this.footerText = footerText;
        this.optionOne = optionOne;
        this.optionTwo = optionTwo;
        this.optionThree = optionThree;
        this.optionFour = optionFour;
        this.cancelButton = cancelButton;
        this.optionGroup = optionGroup;
        this.noteText = noteText;
        this.toolbar = toolbar;
        this.toolbarTitle = toolbarTitle;
        this.progressIndicator = progressIndicator;
    }

    public abstract void setViewModel(FirmwareDebugViewModel viewModel);
}
