/*
 * Drives the SpO2 calibration screen from a Spo2CalibrationViewModel. setUiState() stores the
 * model and schedules a rebind. executeBindings() then reads eight LiveData values, registers each
 * one in its own slot so that later changes come back through onFieldChange(), and writes text,
 * enabled state and visibility to the views. Change callbacks only set dirty bits, and every read
 * or write of mDirtyFlags happens under the instance lock. The three buttons send clicks through
 * numbered OnClickListener callbacks into _internalCallbackOnClick(), which forwards each click to
 * the model that is current at click time.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.obrorix.healthmonitor.R;
import com.obrorix.healthmonitor.generated.callback.OnClickListener;

import app.aura.DeviceManagerDebugInfo;
import app.aura.EbfUploadDebugInfo;
import app.device.model.DeviceSpo2CalibrationChannel;
import ui.spo2.Spo2CalibrationViewModel;
import app.ui.view.TextFormatter;

/**
 * Binds the LiveData values of a Spo2CalibrationViewModel to the calibration screen. Each observed
 * value owns one bit in mDirtyFlags, and executeBindings() recomputes only the sections whose bits are set.
 */
public class FragmentSpo2CalibrationBindingImpl extends FragmentSpo2CalibrationBinding  implements OnClickListener.Listener {

    /**
     * Null because this layout maps no included binding layouts.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id that has no binding expression to its slot in the bindings array, covering
     * slots 13 to 26. Slots 0 to 12 are filled from the binding tags in the layout, and the
     * constructor clears those tags.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appBar, 13);
        sViewsWithIds.put(R.id.toolbar, 14);
        sViewsWithIds.put(R.id.toolbar_title, 15);
        sViewsWithIds.put(R.id.emb_time_title, 16);
        sViewsWithIds.put(R.id.emb_data_label_1, 17);
        sViewsWithIds.put(R.id.emb_data_label_3, 18);
        sViewsWithIds.put(R.id.emb_data_label_4, 19);
        sViewsWithIds.put(R.id.calibration_title, 20);
        sViewsWithIds.put(R.id.calibration_label_1, 21);
        sViewsWithIds.put(R.id.calibration_label_2, 22);
        sViewsWithIds.put(R.id.calibration_label_3, 23);
        sViewsWithIds.put(R.id.calibration_label_4, 24);
        sViewsWithIds.put(R.id.calibration_label_5, 25);
        sViewsWithIds.put(R.id.operations_title, 26);
    }
    // views
    public final android.widget.TextView embDataValue1;
    /**
     * These value text views come from slots 2 to 9 and are declared only in this class. The base
     * class gets the labels, buttons, toolbar and progress indicator instead.
     */
    public final android.widget.TextView embDataValue2;
    public final android.widget.TextView embDataFiles;
    public final android.widget.TextView embDataValue4;
    public final android.widget.TextView calibrationValue1;
    public final android.widget.TextView calibrationValue2;
    public final android.widget.TextView calibrationValue3;
    // listeners
    public final android.view.View.OnClickListener mCallback2;
    public final android.view.View.OnClickListener mCallback1;
    public final android.view.View.OnClickListener mCallback3;
    /**
     * All bits start set, so the first executeBindings() pass computes and writes every section.
     */
    public long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings walks the inflated tree and returns 27 entries, indices 0 to 26, which matches
     * the highest slot 26 in sViewsWithIds.
     */
    public FragmentSpo2CalibrationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }
    /**
     * The casts must follow the order of the base-class constructor parameters. If a slot is out
     * of place, inflation throws ClassCastException or the wrong view ends up in a field.
     */
    public FragmentSpo2CalibrationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the count of observed-field slots and matches the localFieldId cases 0 to 7 in onFieldChange.
        super(bindingComponent, root, 8
            , (com.google.android.material.appbar.AppBarLayout) bindings[13]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[20]
            , (android.widget.Button) bindings[11]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[26]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[12]
            , (android.widget.TextView) bindings[6]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[14]
            , (android.widget.TextView) bindings[15]
            , (com.google.android.material.progressindicator.LinearProgressIndicator) bindings[1]
            );
        // Clearing the binding tags frees those views' tags. setRootTag() then attaches the
        // binding to the root so it can be found from that view.
        this.startButton.setTag(null);
        this.container.setTag(null);
        this.embDataValue1 = (android.widget.TextView) bindings[2];
        this.embDataValue1.setTag(null);
        this.embDataValue2 = (android.widget.TextView) bindings[3];
        this.embDataValue2.setTag(null);
        this.embDataFiles = (android.widget.TextView) bindings[4];
        this.embDataFiles.setTag(null);
        this.embDataValue4 = (android.widget.TextView) bindings[5];
        this.embDataValue4.setTag(null);
        this.calibrationValue1 = (android.widget.TextView) bindings[7];
        this.calibrationValue1.setTag(null);
        this.calibrationValue2 = (android.widget.TextView) bindings[8];
        this.calibrationValue2.setTag(null);
        this.calibrationValue3 = (android.widget.TextView) bindings[9];
        this.calibrationValue3.setTag(null);
        this.tagButton.setTag(null);
        this.continueButton.setTag(null);
        this.errorText.setTag(null);
        this.progressIndicator.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        mCallback1 = new OnClickListener(this, 1);
        mCallback3 = new OnClickListener(this, 3);
        // marks all bindings dirty and requests a rebind
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (2 == variableId) {
            setUiState((Spo2CalibrationViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setUiState(Spo2CalibrationViewModel UiState) {
        // The model is stored before the dirty bit is set, so the pass triggered below reads the
        // new model. A null model is allowed: every value then falls back to false, 0 or null
        // text.
        super.mUiState = UiState;
        synchronized (this) {
            // 0x100 is part of every section mask in executeBindings(), so a new model makes every value be read
            // again.
            mDirtyFlags |= 0x100L;
        }
        // Tells observers of the binding that variable 2 changed, then schedules executeBindings()
        // rather than running it now.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each local field id is the slot number passed to updateLiveDataRegistration() in
        // executeBindings(). Slot n here must stay the same LiveData as slot n there. Unknown ids
        // return false and cause no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeIsRecording((LiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeCalibrationReading((LiveData<DeviceSpo2CalibrationChannel>) object, fieldId);
            case 2 :
                return onChangeIsCalibrating((LiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeCalibrationState((LiveData<DeviceSpo2CalibrationChannel>) object, fieldId);
            case 4 :
                return onChangeEbfUploadInfo((LiveData<EbfUploadDebugInfo>) object, fieldId);
            case 5 :
                return onChangeSignalInfo((LiveData<DeviceManagerDebugInfo>) object, fieldId);
            case 6 :
                return onChangeElapsedTime((LiveData<java.lang.Long>) object, fieldId);
            case 7 :
                return onChangeIsReady((LiveData<java.lang.Boolean>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, the id a LiveData value change arrives with, sets bit 0x1 and returns true.
     * A true result makes the base class schedule a rebind, and that pass re-reads only the
     * sections whose masks include 0x1; here that is whether tagButton is enabled.
     */
    public final boolean onChangeIsRecording(LiveData<java.lang.Boolean> ViewModelIsRecording, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 drives the status-update time in embDataValue1 and the file-count text in
     * embDataFiles.
     */
    public final boolean onChangeSignalInfo(LiveData<DeviceManagerDebugInfo> ViewModelSignalInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 drives only embDataValue2.
     */
    public final boolean onChangeEbfUploadInfo(LiveData<EbfUploadDebugInfo> ViewModelEbfUploadInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 drives calibrationValue1 and errorText.
     */
    public final boolean onChangeCalibrationReading(LiveData<DeviceSpo2CalibrationChannel> ViewModelCalibrationReading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 drives only the visibility of progressIndicator.
     */
    public final boolean onChangeIsCalibrating(LiveData<java.lang.Boolean> ViewModelIsCalibrating, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x80 drives only whether startButton is enabled.
     */
    public final boolean onChangeIsReady(LiveData<java.lang.Boolean> ViewModelIsReady, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 drives only embDataValue4.
     */
    public final boolean onChangeElapsedTime(LiveData<java.lang.Long> ViewModelCalibrationElapsedTime, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 drives calibrationValue2 and calibrationValue3.
     */
    public final boolean onChangeCalibrationState(LiveData<DeviceSpo2CalibrationChannel> ViewModelCalibrationState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // viewModel
        Spo2CalibrationViewModel viewModel = super.mUiState;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel != null
        boolean viewModelJavaLangObjectNull1 = false;
        // viewModel != null
        boolean viewModelJavaLangObjectNull2 = false;

        // Source 1 comes from tagButton, 2 from startButton and 3 from continueButton. The model
        // is read at click time, so a click goes to whichever model was set last. With no model
        // set, or with an unknown id, the click does nothing.
        switch(sourceId) {
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull1 = (viewModel) != (null);
                if (viewModelJavaLangObjectNull1) {
                    viewModel.tagEvent();
                }
                break;
            }
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.startCalibration();
                }
                break;
            }
            case 3: {
                // viewModel != null
                viewModelJavaLangObjectNull2 = (viewModel) != (null);
                if (viewModelJavaLangObjectNull2) {
                    viewModel.continueCalibration();
                }
                break;
            }
        }
    }

    /**
     * Works in two phases. It first computes a value for each section whose mask matches the dirty
     * bits, then writes only the views guarded by a matching mask, so a view is written only in a
     * pass that also computed its value.
     */
    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. A change that arrives while views are
        // being written sets a fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so every section in this pass uses the same model even if setUiState() runs
        // meanwhile.
        Spo2CalibrationViewModel viewModel = super.mUiState;
        int calibrationReadingCurrent = 0;
        java.lang.String calibrationReadingText;
        java.lang.String calibrationStateText;
        java.lang.String calibrationStateStatusText;
        long lastEbfUploadTime;
        java.lang.String embFilesText;
        long calibrationElapsedTime;
        boolean isRecording;
        long lastStatusUpdateTime;
        boolean isReady;
        java.lang.String calibrationReadingStatusText;
        int progressVisibility;

        // Each section mask is its own LiveData bit plus 0x100 (new model) and 0x200 (full
        // rebind). Example: after onChangeIsReady only 0x80 is set, so only 0x380 matches and only
        // startButton is updated. When no bit in 0x3ff is set, the else branch below fills in
        // defaults just to satisfy definite assignment, and no write guard can match.
        if ((dirtyFlags & 0x3ffL) != 0) {
            if ((dirtyFlags & 0x301L) != 0) {
                // read viewModel.isRecording.getValue()
                LiveData<java.lang.Boolean> viewModelIsRecording = viewModel != null ? viewModel.getCalibrationActive() : null;
                updateLiveDataRegistration(0, viewModelIsRecording);
                // safeUnbox turns a missing or null value into false, so tagButton stays disabled
                // until a true value arrives.
                isRecording = ViewDataBinding.safeUnbox(viewModelIsRecording != null ? viewModelIsRecording.getValue() : null);
            }
            else {
                isRecording = false;
            }
            if ((dirtyFlags & 0x302L) != 0) {
                // read viewModel.calibrationReading.getValue()
                LiveData<DeviceSpo2CalibrationChannel> viewModelCalibrationReading = viewModel != null ? viewModel.getConnectionState() : null;
                updateLiveDataRegistration(1, viewModelCalibrationReading);
                DeviceSpo2CalibrationChannel calibrationReading = viewModelCalibrationReading != null ? viewModelCalibrationReading.getValue() : null;
                java.lang.Enum calibrationReadingStatus = null;
                if (calibrationReading != null) {
                    calibrationReadingCurrent = calibrationReading.getCurrent();
                    calibrationReadingStatus = calibrationReading.getStatus();
                }
                // calibrationReadingCurrent starts at 0, so a null channel gives "0 mV", while a
                // current of 512 gives "512 mV". A null status gives null text for errorText.
                calibrationReadingText = calibrationReadingCurrent + " mV";
                calibrationReadingStatusText = calibrationReadingStatus != null ? calibrationReadingStatus.toString() : null;
            }
            else {
                calibrationReadingText = null;
                calibrationReadingStatusText = null;
            }
            long calibratingFlags = dirtyFlags & 0x304L;
            if (calibratingFlags != 0) {
                // read viewModel.isCalibrating.getValue()
                LiveData<java.lang.Boolean> viewModelIsCalibrating = viewModel != null ? viewModel.getCalibrationActive() : null;
                updateLiveDataRegistration(2, viewModelIsCalibrating);
                boolean isCalibrating = ViewDataBinding.safeUnbox(viewModelIsCalibrating != null ? viewModelIsCalibrating.getValue() : null);
                if (calibratingFlags != 0) {
                    dirtyFlags |= isCalibrating ? 0x800L : 0x400L;
                }
                // the progress indicator is only shown while calibrating
                if (!isCalibrating) {
                    progressVisibility = View.GONE;
                }
                else {
                    progressVisibility = View.VISIBLE;
                }
            }
            else {
                // This 0 is never written, because the visibility write below needs the same 0x304
                // bits, and they were absent here.
                progressVisibility = 0;
            }
            if ((dirtyFlags & 0x308L) != 0) {
                // read viewModel.calibrationState.getValue()
                LiveData<DeviceSpo2CalibrationChannel> viewModelCalibrationState = viewModel != null ? viewModel.getSensorState() : null;
                updateLiveDataRegistration(3, viewModelCalibrationState);
                DeviceSpo2CalibrationChannel calibrationState = viewModelCalibrationState != null ? viewModelCalibrationState.getValue() : null;
                int calibrationStateCurrent;
                java.lang.Enum calibrationStateStatus;
                if (calibrationState != null) {
                    calibrationStateCurrent = calibrationState.getCurrent();
                    calibrationStateStatus = calibrationState.getStatus();
                }
                else {
                    calibrationStateStatus = null;
                    calibrationStateCurrent = 0;
                }
                // Same rule as the reading above: a null channel gives "0 mV" and null status
                // text.
                calibrationStateText = calibrationStateCurrent + " mV";
                calibrationStateStatusText = calibrationStateStatus != null ? calibrationStateStatus.toString() : null;
            }
            else {
                calibrationStateText = null;
                calibrationStateStatusText = null;
            }
            if ((dirtyFlags & 0x310L) != 0) {
                // read viewModel.ebfUploadInfo.getValue()
                LiveData<EbfUploadDebugInfo> viewModelEbfUploadInfo = viewModel != null ? viewModel.getEbfDebugInfo() : null;
                updateLiveDataRegistration(4, viewModelEbfUploadInfo);
                EbfUploadDebugInfo ebfUploadInfo = viewModelEbfUploadInfo != null ? viewModelEbfUploadInfo.getValue() : null;
                // Missing upload info gives 0L, which is still passed to TextFormatter.setTime()
                // for embDataValue2.
                lastEbfUploadTime = ebfUploadInfo != null ? ebfUploadInfo.getLastEbfUploadTime() : 0L;
            }
            else {
                lastEbfUploadTime = 0L;
            }
            if ((dirtyFlags & 0x320L) != 0) {
                // read viewModel.signalInfo.getValue()
                LiveData<DeviceManagerDebugInfo> viewModelSignalInfo = viewModel != null ? viewModel.getDeviceDebugInfo() : null;
                updateLiveDataRegistration(5, viewModelSignalInfo);
                // Both values come from one DeviceManagerDebugInfo, so a single change refreshes
                // embDataValue1 and embDataFiles together.
                DeviceManagerDebugInfo signalInfo = viewModelSignalInfo != null ? viewModelSignalInfo.getValue() : null;
                int embFilesOnEPlus;
                if (signalInfo != null) {
                    lastStatusUpdateTime = signalInfo.getLastStatusUpdateTime();
                    embFilesOnEPlus = signalInfo.getEmbFilesOnEPlus();
                }
                else {
                    lastStatusUpdateTime = 0L;
                    embFilesOnEPlus = 0;
                }
                // The count is formatted with the format_emb_files string resource, using the
                // resources of embDataFiles. Null info formats a count of 0.
                embFilesText = embDataFiles.getResources().getString(R.string.format_emb_files, java.lang.Integer.valueOf(embFilesOnEPlus));
            }
            else {
                embFilesText = null;
                lastStatusUpdateTime = 0L;
            }
            if ((dirtyFlags & 0x340L) != 0) {
                // read viewModel.calibrationElapsedTime.getValue()
                LiveData<java.lang.Long> viewModelElapsedTime = viewModel != null ? viewModel.getLastCompletedTime() : null;
                updateLiveDataRegistration(6, viewModelElapsedTime);
                // Slot 6 reads getLastCompletedTime(). A null value unboxes to 0L.
                calibrationElapsedTime = ViewDataBinding.safeUnbox(viewModelElapsedTime != null ? viewModelElapsedTime.getValue() : null);
            }
            else {
                calibrationElapsedTime = 0L;
            }
            if ((dirtyFlags & 0x380L) != 0) {
                // read viewModel.isReady.getValue()
                LiveData<java.lang.Boolean> viewModelIsReady = viewModel != null ? viewModel.getCalibrationNotActive() : null;
                updateLiveDataRegistration(7, viewModelIsReady);
                // Slot 7 reads getCalibrationNotActive(). A null value unboxes to false, which
                // keeps startButton disabled.
                isReady = ViewDataBinding.safeUnbox(viewModelIsReady != null ? viewModelIsReady.getValue() : null);
            }
            else {
                isReady = false;
            }
        }
        else {
            calibrationReadingStatusText = null;
            embFilesText = null;
            lastStatusUpdateTime = 0L;
            calibrationReadingText = null;
            isReady = false;
            progressVisibility = 0;
            calibrationStateText = null;
            calibrationStateStatusText = null;
            calibrationElapsedTime = 0L;
            lastEbfUploadTime = 0L;
            isRecording = false;
        }
        // Each write guard below reuses the mask of the section that computed its value.
        if ((dirtyFlags & 0x380L) != 0) {
            this.startButton.setEnabled(isReady);
        }
        // Listeners are attached only on the full-rebind pass set by invalidateAll(), not on every model
        // change.
        if ((dirtyFlags & 0x200L) != 0) {
            // The callbacks read mUiState at click time, so a new model needs no new listeners.
            // Only the 0x200 pass attaches them.
            this.startButton.setOnClickListener(mCallback2);
            this.tagButton.setOnClickListener(mCallback1);
            this.continueButton.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x320L) != 0) {
            // Both values come from slot 5 and share mask 0x320.
            TextFormatter.setTime(this.embDataValue1, lastStatusUpdateTime);
            TextViewBindingAdapter.setText(this.embDataFiles, embFilesText);
        }
        if ((dirtyFlags & 0x310L) != 0) {
            TextFormatter.setTime(this.embDataValue2, lastEbfUploadTime);
        }
        if ((dirtyFlags & 0x340L) != 0) {
            TextFormatter.setTime(this.embDataValue4, calibrationElapsedTime);
        }
        if ((dirtyFlags & 0x302L) != 0) {
            TextViewBindingAdapter.setText(this.calibrationValue1, calibrationReadingText);
            TextViewBindingAdapter.setText(this.errorText, calibrationReadingStatusText);
        }
        if ((dirtyFlags & 0x308L) != 0) {
            TextViewBindingAdapter.setText(this.calibrationValue2, calibrationStateStatusText);
            TextViewBindingAdapter.setText(this.calibrationValue3, calibrationStateText);
        }
        if ((dirtyFlags & 0x301L) != 0) {
            this.tagButton.setEnabled(isRecording);
        }
        if ((dirtyFlags & 0x304L) != 0) {
            // Here progressVisibility is always VISIBLE or GONE, because this guard matches
            // exactly when the calibrating section computed it.
            this.progressIndicator.setVisibility(progressVisibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit is set, including bits that change callbacks set after a pass
        // began. It uses the same lock as every write of mDirtyFlags.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // This assigns rather than ORs, so pending bits are dropped. Nothing is lost, because
            // 0x200 is in every section and write mask: the next pass recomputes everything and
            // attaches the click listeners. The constructor calls this method, so the all-ones
            // starting value is replaced before any pass runs.
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.isRecording
        flag 1 (0x2L): viewModel.calibrationReading
        flag 2 (0x4L): viewModel.isCalibrating
        flag 3 (0x8L): viewModel.calibrationState
        flag 4 (0x10L): viewModel.ebfUploadInfo
        flag 5 (0x20L): viewModel.signalInfo
        flag 6 (0x40L): viewModel.calibrationElapsedTime
        flag 7 (0x80L): viewModel.isReady
        flag 8 (0x100L): viewModel
        flag 9 (0x200L): null
        flag 10 (0x400L): viewModel.isCalibrating.getValue() == false
        flag 11 (0x800L): viewModel.isCalibrating.getValue() == true
    flag mapping end*/
}
