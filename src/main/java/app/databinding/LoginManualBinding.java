/*
 * Keeps the manual login form and a LoginViewModel in sync in both directions. The model's
 * inputValid, email and password observables are registered in slots 0 to 2, so a change reaches
 * onFieldChange, sets one dirty bit and requests a rebind; executeBindings then pushes only the
 * changed values into the button and the two text fields. In the other direction, text watchers
 * attached on a full pass call emailListener or passwordListener, which copy typed text back into
 * the model. Neither direction does anything until a model is set through setViewModel or
 * setVariable.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.obrorix.healthmonitor.R;
import com.obrorix.healthmonitor.ui.login.LoginViewModel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binds the manual login layout to a {@link LoginViewModel}.
 */
public class LoginManualBinding extends LoginManualFragmentBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps ids to slots 4 to 11 of the twelve-slot bindings array; slots 0 to 3 are not listed and
     * are found through their tags, which the constructor clears afterwards.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.topbar, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.toolbar_title, 6);
        sViewsWithIds.put(R.id.guidelineTop, 7);
        sViewsWithIds.put(R.id.guidelineMiddle, 8);
        sViewsWithIds.put(R.id.logo, 9);
        sViewsWithIds.put(R.id.login_email_wrapper, 10);
        sViewsWithIds.put(R.id.login_password_wrapper, 11);
    }

    /**
     * Copies the email field's current text into viewModel.email each time the field changes; with
     * no model or a null email observable the text is dropped. The set fires
     * onChangeViewModelEmail and marks 0x2, and on the next pass TextViewBindingAdapter.setText
     * leaves the field alone when the text already matches, so the round trip stops there.
     */
    public InverseBindingListener emailListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.email
            String emailInputValue = TextViewBindingAdapter.getTextString(emailInput);
            // viewModel.email
            ObservableField<String> viewModelEmail = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            viewModelJavaLangObjectNull = (mViewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelEmail = mViewModel.getEmail();
                // viewModel.getEmail() != null
                boolean viewModelEmailJavaLangObjectNull = false;
                viewModelEmailJavaLangObjectNull = (viewModelEmail) != (null);
                if (viewModelEmailJavaLangObjectNull) {
                    viewModelEmail.set(emailInputValue);
                }
            }
        }
    };
    /**
     * Works like emailListener for the password field and viewModel.password, except that it reads
     * mViewModel once into a local, so both null checks and the set use the same instance.
     */
    public InverseBindingListener passwordListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.password
            String passwordInputValue = TextViewBindingAdapter.getTextString(passwordInput);
            LoginViewModel viewModel = mViewModel;
            // viewModel.password
            ObservableField<String> viewModelPassword = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelPassword = viewModel.getPassword();
                // viewModel.getPassword() != null
                boolean viewModelPasswordJavaLangObjectNull = false;
                viewModelPasswordJavaLangObjectNull = (viewModelPassword) != (null);
                if (viewModelPasswordJavaLangObjectNull) {
                    viewModelPassword.set(passwordInputValue);
                }
            }
        }
    };

    public LoginManualBinding(DataBindingComponent bindingComponent, View root) {
        // Twelve is the slot count: the root, the three bound views and the eight id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    public LoginManualBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three observable slots: 0 is inputValid, 1 is email, 2 is password. These match the
        // updateRegistration ids and the onFieldChange cases.
        super(bindingComponent, root, 3
                , (Guideline) bindings[8]
                , (Guideline) bindings[7]
                , (Button) bindings[3]
                , (TextInputEditText) bindings[1]
                , (TextInputLayout) bindings[10]
                , (TextInputEditText) bindings[2]
                , (TextInputLayout) bindings[11]
                , (AppCompatImageView) bindings[9]
                , (ConstraintLayout) bindings[0]
                , (MaterialToolbar) bindings[5]
                , (AppCompatTextView) bindings[6]
                , (AppBarLayout) bindings[4]
        );
        // These four views were found through their tags in slots 0 to 3; the tags are cleared
        // once the slots are filled.
        this.loginButton.setTag(null);
        this.emailInput.setTag(null);
        this.passwordInput.setTag(null);
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x10 alone is enough for a full pass: every mask in executeBindings (0x19, 0x1a,
            // 0x1c and 0x10) includes it, so all views are refreshed and the text watchers are
            // attached again.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by the slot number given to updateRegistration; the result tells the library
        // whether a rebind is needed, and an unknown slot yields false.
        boolean remainder_retVal;
        {
            remainder_retVal = false;
        }
        switch (localFieldId) {
            case 0: {
                {
                    remainder_retVal |= onChangeViewModelInputValid(((ObservableBoolean) object), fieldId);
                }
                break;
            }
            case 1: {
                {
                    remainder_retVal |= onChangeViewModelEmail(((ObservableField<String>) object), fieldId);
                }
                break;
            }
            case 2: {
                {
                    remainder_retVal |= onChangeViewModelPassword(((ObservableField<String>) object), fieldId);
                }
                break;
            }
        }
        return remainder_retVal;
    }

    /**
     * Only fieldId 0 marks inputValid dirty (bit 0x1); any other property id is ignored. The email
     * and password handlers below use bits 0x2 and 0x4 the same way.
     */
    public final boolean onChangeViewModelInputValid(ObservableBoolean viewModelInputValid, int fieldId) {
        switch (fieldId) {
            // fieldId 0 is what an observable reports when it changes as a whole, as
            // ObservableBoolean.set and ObservableField.set do.
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    public final boolean onChangeViewModelEmail(ObservableField<String> viewModelEmail, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    public final boolean onChangeViewModelPassword(ObservableField<String> viewModelPassword, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the model and marks bit 0x8, which is in all three value masks, so the next pass
     * re-reads inputValid, email and password from the new model and moves each slot's listener
     * onto it. notifyPropertyChanged(2) uses the same id that setVariable accepts.
     */
    public void setViewModel(LoginViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 2 is the view model; any other id is rejected with false.
        if (2 == variableId) {
            setViewModel((LoginViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        String viewModelEmailGet = null;
        String viewModelPasswordGet = null;
        // Takes and clears the dirty bits under the lock, so a change that arrives during this
        // pass sets fresh bits and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.inputValid
        ObservableBoolean viewModelInputValid = null;
        // viewModel.inputValid.get()
        boolean viewModelInputValidGet = false;
        // value for viewModel.email.get()
        String viewModelEmailGet1 = null;
        // viewModel.email
        ObservableField<String> viewModelEmail = null;
        // viewModel.password
        ObservableField<String> viewModelPassword = null;
        // value for viewModel.password.get()
        String viewModelPasswordGet1 = null;
        LoginViewModel viewModel = mViewModel;

        // 0x1f matches any of the five bits; each inner mask adds 0x8 and 0x10 to one value bit.
        // For example, after only the email changes dirtyFlags is 0x2: only 0x1a matches, so email
        // is re-read and written while the button and password are left untouched.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    // read viewModel.inputValid
                    viewModelInputValid = viewModel.getInputValid();
                }
                // Moves slot 0's listener onto the current inputValid object, or clears the slot
                // when it is null, so changes from a replaced model stop arriving.
                updateRegistration(0, viewModelInputValid);
                // If the view model or its inputValid field is null, false is applied.
                if (viewModelInputValid != null) {
                    // read viewModel.inputValid.get()
                    viewModelInputValidGet = viewModelInputValid.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                if (viewModel != null) {
                    // read viewModel.email
                    viewModelEmail = viewModel.getEmail();
                }
                updateRegistration(1, viewModelEmail);
                if (viewModelEmail != null) {
                    // read viewModel.email.get()
                    viewModelEmailGet1 = viewModelEmail.get();
                }
                // viewModelEmailGet is read only under the same 0x1a mask below, so it always
                // holds the value read here.
                viewModelEmailGet = viewModelEmailGet1;
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                if (viewModel != null) {
                    // read viewModel.password
                    viewModelPassword = viewModel.getPassword();
                }
                // Slot 2 follows the current password object, as slots 0 and 1 do above.
                updateRegistration(2, viewModelPassword);
                if (viewModelPassword != null) {
                    // read viewModel.password.get()
                    viewModelPasswordGet1 = viewModelPassword.get();
                }
                viewModelPasswordGet = viewModelPasswordGet1;
            }
        }
        if ((dirtyFlags & 0x19L) != 0) {
            // The button's enabled state follows viewModel.inputValid directly.
            this.loginButton.setEnabled(viewModelInputValidGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.emailInput, viewModelEmailGet);
        }
        // Only invalidateAll sets 0x10, so the watchers are attached on the first pass and after
        // each full invalidation, never after a plain value or model change.
        if ((dirtyFlags & 0x10L) != 0) {
            // The null arguments leave out the before- and on-change hooks; after each text change
            // the watcher calls the inverse listener.
            TextViewBindingAdapter.setTextWatcher(this.emailInput, null, null, null, emailListener);
            TextViewBindingAdapter.setTextWatcher(this.passwordInput, null, null, null, passwordListener);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            TextViewBindingAdapter.setText(this.passwordInput, viewModelPasswordGet);
        }
    }

    // dirty bits: 0x1 inputValid, 0x2 email, 0x4 password, 0x8 view model, 0x10 text watchers
    public long mDirtyFlags = 0xffffffffffffffffL;
}
