/*
 * Binds a firmware settings screen to a FirmwareDebugViewModel. It shows the latest image's
 * published time, change log, size and version, reflects the distribution stage in four radio
 * buttons and a switch, and disables a button and shows a progress bar while loading. The model's
 * two LiveData values are observed as local fields 0 and 1. When either changes, onFieldChange
 * sets a dirty bit and the base class schedules executeBindings, which writes only the view groups
 * whose bits are set. User input returns through three callback objects, and their handlers call
 * the model only when one is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.obrorix.embracebluetooth.model.FirmwareVersion;
import com.obrorix.healthmonitor.R;
import com.obrorix.healthmonitor.logic.device.plus.FirmwareDistributionStage;

import app.raldenix.dsp.FirmwareImage;
import app.ui.debug.FirmwareDebugViewModel;

public class SettingsBinding extends SettingsBindingBase implements com.obrorix.healthmonitor.generated.callback.OnCheckedChangeListener.Listener, com.obrorix.healthmonitor.generated.callback.OnClickListener.Listener {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appBar, 13);
        sViewsWithIds.put(R.id.toolbar, 14);
        sViewsWithIds.put(R.id.toolbar_title, 15);
        sViewsWithIds.put(R.id.latest_title, 16);
        sViewsWithIds.put(R.id.latest_label_1, 17);
        sViewsWithIds.put(R.id.latest_label_2, 18);
        sViewsWithIds.put(R.id.latest_label_3, 19);
        sViewsWithIds.put(R.id.latest_label_4, 20);
        sViewsWithIds.put(R.id.operations_title, 21);
        sViewsWithIds.put(R.id.spo2_calibration__button, 22);
        // Slots 13 to 23 come from these ids. Slots 0 to 12 are filled from the layout's own
        // binding tags, which is why mapBindings is asked for 24 slots.
        sViewsWithIds.put(R.id.stageRadioGroup, 23);
    }
    // views
    @NonNull
    public final android.widget.TextView nameView;
    /**
     * Holds slot 4, which shows the change log (detailsText). mboundView2 below holds slot 5 with
     * the size text.
     */
    @Nullable
    public final android.widget.TextView mboundView1;
    @Nullable
    public final android.widget.TextView mboundView2;
    /**
     * Holds the switch in slot 8. It is checked from getUpgradeSupported, and user toggles reach
     * setDeviceFlag through mCallback2.
     */
    @Nullable
    public final com.google.android.material.switchmaterial.SwitchMaterial mboundView8;
    // listeners
    @Nullable
    public final android.widget.CompoundButton.OnCheckedChangeListener mCallback2;
    /**
     * mCallback4 and mCallback3 are created once in the constructor and attached only on a full
     * rebind (bit 0x8).
     */
    @Nullable
    public final android.view.View.OnClickListener mCallback4;
    @Nullable
    public final android.view.View.OnClickListener mCallback3;

    public SettingsBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    public SettingsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields. It matches the ids 0 (latest image) and 1
        // (loading) used in executeBindings() and handled in onFieldChange().
        super(bindingComponent, root, 2
            , (com.google.android.material.appbar.AppBarLayout) bindings[13]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[6]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[21]
            , (android.widget.RadioButton) bindings[9]
            , (android.widget.RadioButton) bindings[10]
            , (android.widget.RadioButton) bindings[12]
            , (android.widget.RadioButton) bindings[11]
            , (android.widget.Button) bindings[22]
            , (android.widget.RadioGroup) bindings[23]
            , (android.widget.TextView) bindings[2]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (com.google.android.material.progressindicator.LinearProgressIndicator) bindings[1]
            );
        // Each view with bindings was found through its layout tag, and the tag is cleared once
        // the view is held in a field.
        this.backButton.setTag(null);
        this.saveButton.setTag(null);
        this.optionsLayout.setTag(null);
        this.nameView = (android.widget.TextView) bindings[3];
        this.nameView.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[4];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[5];
        this.mboundView2.setTag(null);
        this.mboundView8 = (com.google.android.material.switchmaterial.SwitchMaterial) bindings[8];
        this.mboundView8.setTag(null);
        this.optionOne.setTag(null);
        this.optionTwo.setTag(null);
        this.optionThree.setTag(null);
        this.optionFour.setTag(null);
        this.noteText.setTag(null);
        this.progressIndicator.setTag(null);

        // setRootTag records this binding on the root view so the binding can be retrieved from
        // that view later.
        setRootTag(root);
        // listeners
        mCallback2 = new com.obrorix.healthmonitor.generated.callback.OnCheckedChangeListener(this, 3);
        mCallback4 = new com.obrorix.healthmonitor.generated.callback.OnClickListener(this, 2);
        mCallback3 = new com.obrorix.healthmonitor.generated.callback.OnClickListener(this, 1);
        // Bit 0x8 alone is enough for the first executeBindings to write every view group, because
        // each group's mask includes it.
        invalidateAll();
    }

    /**
     * Dirty bits are 0x1 (latest image changed), 0x2 (loading changed), 0x4 (view model replaced)
     * and 0x8 (full rebind from invalidateAll()). Each view group rebinds under the union of the bits it
     * reads: texts under 0xd (0x1|0x4|0x8), stage and switch under 0xc, loading state under 0xe,
     * and listeners only under 0x8.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The flags are copied and cleared under the lock. Changes reported while this pass
            // runs therefore set new bits for the next pass instead of being wiped by this one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once into a local so a single pass sees one model even if setViewModel
        // runs meanwhile.
        FirmwareDebugViewModel viewModel = this.viewModel;
        String versionText;
        String sizeText;
        boolean betaChecked;
        boolean alphaChecked;
        boolean buttonEnabled;
        String detailsText;
        int progressVisibility;
        boolean rcChecked;
        boolean deviceFlag;
        boolean masterChecked;
        String nameText;
        // 0xf covers all four input bits. If none is set, no model data is read and every group
        // below is skipped.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xdL) != 0) {
                LiveData<FirmwareImage> latestImage;
                if (viewModel != null) {
                    latestImage = viewModel.getLatestImage();
                } else {
                    latestImage = null;
                }
                // Points the observer for local field 0 at the current LiveData, or drops it when
                // the model or LiveData is null, so later value changes reach onFirmwareChanged.
                updateLiveDataRegistration(0, latestImage);
                FirmwareImage image;
                if (latestImage != null) {
                    image = latestImage.getValue();
                } else {
                    image = null;
                }
                FirmwareVersion version;
                int size;
                if (image != null) {
                    version = image.getVersion();
                    detailsText = image.getChangeLog();
                    nameText = image.getPublishedAt();
                    size = image.getDataSize();
                } else {
                    // With no image, every text falls back to null except the size, which becomes
                    // "0 bytes" because size defaults to 0.
                    size = 0;
                    version = null;
                    detailsText = null;
                    nameText = null;
                }
                versionText = version != null ? version.toString() : null;
                // For example, an image with data size 2048 shows "2048 bytes".
                sizeText = size + " bytes";
            } else {
                sizeText = null;
                versionText = null;
                detailsText = null;
                nameText = null;
            }
            // Stage and upgrade support are read directly instead of through observed LiveData.
            // Changes to them appear only after setViewModel (0x4) or invalidateAll (0x8).
            if ((dirtyFlags & 0xcL) != 0) {
                FirmwareDistributionStage stage;
                if (viewModel != null) {
                    deviceFlag = viewModel.getUpgradeSupported();
                    stage = viewModel.getStage();
                } else {
                    stage = null;
                    deviceFlag = false;
                }
                // At most one radio flag can be true. A null stage, as when there is no model,
                // leaves all four unchecked.
                betaChecked = stage == FirmwareDistributionStage.BETA;
                masterChecked = stage == FirmwareDistributionStage.MASTER;
                alphaChecked = stage == FirmwareDistributionStage.ALPHA;
                rcChecked = stage == FirmwareDistributionStage.RC;
            } else {
                rcChecked = false;
                betaChecked = false;
                masterChecked = false;
                alphaChecked = false;
                deviceFlag = false;
            }
            long loadingFlags = dirtyFlags & 0xeL;
            if (loadingFlags != 0) {
                LiveData<Boolean> loading;
                if (viewModel != null) {
                    loading = viewModel.getLoading();
                } else {
                    loading = null;
                }
                // Observes loading as local field 1, so a change in its value calls
                // onEnabledChanged.
                updateLiveDataRegistration(1, loading);
                // safeUnbox turns a null LiveData value into false, so an unset loading value is
                // treated as not loading.
                boolean isLoading = ViewDataBinding.safeUnbox(loading != null ? loading.getValue() : null);
                if (loadingFlags != 0) {
                    dirtyFlags |= isLoading ? 0x20L : 0x10L;
                }
                // For example, loading true gives VISIBLE and disables the back button, while
                // false gives GONE and enables it.
                progressVisibility = isLoading ? View.VISIBLE : View.GONE;
                buttonEnabled = ViewDataBinding.safeUnbox(!isLoading);
            } else {
                progressVisibility = 0;
                buttonEnabled = false;
            }
        } else {
            progressVisibility = 0;
            sizeText = null;
            versionText = null;
            deviceFlag = false;
            betaChecked = false;
            nameText = null;
            alphaChecked = false;
            detailsText = null;
            buttonEnabled = false;
            rcChecked = false;
            masterChecked = false;
        }
        // The loading views are written under 0xe, so a change to the latest image alone (0x1)
        // leaves them untouched.
        if ((dirtyFlags & 0xeL) != 0) {
            backButton.setEnabled(buttonEnabled);
            progressIndicator.setVisibility(progressVisibility);
        }
        // The listeners read this.viewModel when they fire, so replacing the model does not
        // require attaching them again.
        if ((dirtyFlags & 0x8L) != 0) {
            backButton.setOnClickListener(mCallback4);
            saveButton.setOnClickListener(mCallback3);
            // The null third argument means no inverse-binding listener is attached, so only
            // mCallback2 receives checked changes.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(mboundView8, mCallback2, null);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // TextViewBindingAdapter.setText returns early when the text is unchanged, which
            // avoids needless relayouts on repeated passes.
            TextViewBindingAdapter.setText(nameView, nameText);
            TextViewBindingAdapter.setText(mboundView1, detailsText);
            TextViewBindingAdapter.setText(mboundView2, sizeText);
            TextViewBindingAdapter.setText(noteText, versionText);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            // The adapter skips views already in the requested state. When the state does differ,
            // the switch's own listener fires, so the bound value is passed on to setDeviceFlag.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(mboundView8, deviceFlag);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(optionOne, alphaChecked);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(optionTwo, betaChecked);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(optionThree, masterChecked);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(optionFour, rcChecked);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns instead of ORing, which discards any pending bits. Nothing is lost, because
            // 0x8 alone still selects every group.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true asks the base class to schedule a rebind. An unknown id returns false and
        // schedules none.
        switch (localFieldId) {
            case 0 :
                return onFirmwareChanged((LiveData<FirmwareImage>) object, fieldId);
            case 1 :
                return onEnabledChanged((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    public final boolean onFirmwareChanged(LiveData<FirmwareImage> ViewModelLatestImage, int fieldId) {
        // fieldId 0 signals a change in the LiveData's value, and other ids are ignored. Bit 0x1
        // makes the next pass refresh only the four texts.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else {
            return false;
        }
    }
    public final boolean onEnabledChanged(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelLoading, int fieldId) {
        // Bit 0x2 makes the next pass rewrite only the back button's enabled state and the
        // progress bar's visibility.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the viewModel variable id, the same id passed to notifyPropertyChanged in
        // setViewModel.
        if (2 == variableId) {
            setViewModel((FirmwareDebugViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable FirmwareDebugViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 rebinds the texts, stage, switch and loading state and moves both LiveData
            // observers to the new model. Listeners are not attached again.
            mDirtyFlags |= 0x4L;
        }
        // Notifies the binding's property-change listeners that variable 2 changed. The view
        // update follows from the requestRebind after it.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    // callbacks
    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // viewModel
        FirmwareDebugViewModel viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // With a null model the toggle goes nowhere, and the switch keeps its new position until a
        // rebind with bit 0x4 or 0x8 resets it.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.setDeviceFlag(callbackArg_1);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        FirmwareDebugViewModel viewModel = this.viewModel;


        // sourceId comes from the OnClickListener built in the constructor. An id with no matching
        // case does nothing.
        switch(sourceId) {
            case 1: {

                // Each branch checks the model itself, so clicks that arrive before setViewModel
                // are ignored.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.clearLatestImage();
                }
                break;
            }
            case 2: {

                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.checkForUpdates();
                }
                break;
            }
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;

}
