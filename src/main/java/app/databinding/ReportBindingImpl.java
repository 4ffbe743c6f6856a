/*
 * Keeps the report views in step with a DebugViewModel through one word of dirty bits.
 * setViewModel() and the change handlers of the five LiveData sources each OR in a bit and request
 * a rebind. executeBindings() takes and clears the bits under the lock. For each source whose own
 * bit, the model bit 0x20 or the full-refresh bit 0x40 is set, it re-registers that LiveData,
 * reads its value and formats it. Views are written under the same masks, so one source's change
 * rewrites only its own views. A null model yields zero counts and times, no mode text and a
 * hidden next button.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.obrorix.healthmonitor.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import app.aura.RaldenixInfo;
import app.aura.DeviceManagerDebugInfo;
import app.aura.EbfUploadDebugInfo;
import app.aura.FileStorageDebugInfo;
import app.ui.debug.DebugViewModel;
import app.ui.view.TextFormatter;

/**
 * Binds the debug report screen to DebugViewModel. Five LiveData sources feed timestamps, counts
 * and the operating mode. raldenixEnabled decides whether the next button is shown.
 */
public class ReportBindingImpl extends ReportBindingBase {

    public static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps the twenty views found only by id to slots 15 to 34. Slot 0 is the root, and slots 1 to
     * 14 are the fourteen views that executeBindings() writes; those are not in this table, and
     * their tags are cleared in the constructor.
     */
    public static final SparseIntArray viewIds = new SparseIntArray();

    static {
        viewIds.put(R.id.appBar, 15);
        viewIds.put(R.id.toolbar, 16);
        viewIds.put(R.id.toolbar_title, 17);
        viewIds.put(R.id.title_duration, 18);
        viewIds.put(R.id.raldenix_title, 19);
        viewIds.put(R.id.raldenix_label_1, 20);
        viewIds.put(R.id.raldenix_label_2, 21);
        viewIds.put(R.id.raldenix_label_3, 22);
        viewIds.put(R.id.e_plus_section, 23);
        viewIds.put(R.id.emb_time_title, 24);
        viewIds.put(R.id.emb_data_label_1, 25);
        viewIds.put(R.id.emb_data_label_2, 26);
        viewIds.put(R.id.emb_data_label_3, 27);
        viewIds.put(R.id.emb_data_label_4, 28);
        viewIds.put(R.id.emb_data_label_5, 29);
        viewIds.put(R.id.emb_data_label_6, 30);
        viewIds.put(R.id.emb_data_label_7, 31);
        viewIds.put(R.id.emb_data_label_8, 32);
        viewIds.put(R.id.emb_data_label_9, 33);
        viewIds.put(R.id.appVersion, 34);
    }

    // views
    public final TextView embStartTimeView;
    /**
     * These bound views are not declared in ReportBindingBase. Each takes its text from one
     * LiveData. archivesCountView, protobufCountView and storedEmbFilesView all come from the file
     * storage info, so they are always rewritten together.
     */
    public final TextView archivesCountView;
    public final TextView protobufCountView;
    public final TextView ebfUploadTimeView;
    public final TextView raldenixCountView;
    public final TextView raldenixUploadTimeView;
    public final TextView embLastDataTimeView;
    public final TextView operatingModeView;
    public final TextView embFilesCountView;
    public final TextView embStatusUpdateTimeView;
    public final TextView storedEmbFilesView;
    /**
     * Starts with every bit set, and invalidateAll() in the constructor narrows it to 0x40. The bit meanings
     * are listed in the flag mapping at the end of the class.
     */
    public long mDirtyFlags = -1L;

    public ReportBindingImpl(DataBindingComponent bindingComponent, View root) {
        // Uses 35 slots: the root at 0, the fourteen bound views at 1 to 14 and the id-mapped
        // views at 15 to 34.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, includes, viewIds));
    }

    /**
     * Each cast must match what its slot holds. A wrong slot number fails with ClassCastException
     * at inflation. Between two TextView slots, though, it compiles and runs while binding the
     * wrong view.
     */
    public ReportBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of LiveData local fields, ids 0 to 4. It must match the registration
        // slots used in executeBindings() and the cases in onFieldChange().
        super(bindingComponent, root, 5
                , (AppBarLayout) bindings[15], (TextView) bindings[34]
                , (TextView) bindings[20]
                , (TextView) bindings[21]
                , (TextView) bindings[22]
                , (TextView) bindings[19]
                , (LinearLayout) bindings[23]
                , (TextView) bindings[25]
                , (TextView) bindings[26]
                , (TextView) bindings[27]
                , (TextView) bindings[28]
                , (TextView) bindings[29]
                , (TextView) bindings[30]
                , (TextView) bindings[31]
                , (TextView) bindings[32]
                , (TextView) bindings[33]
                , (TextView) bindings[24]
                , (LinearLayout) bindings[0]
                , (Button) bindings[14]
                , (TextView) bindings[2]
                , (TextView) bindings[18]
                , (MaterialToolbar) bindings[16]
                , (TextView) bindings[17]
                , (TextView) bindings[1]
        );
        // Clears the tags of the root and of all fourteen bound views, then ties this binding to
        // the root view.
        this.contentLayout.setTag(null);
        this.embStartTimeView = (TextView) bindings[10];
        this.embStartTimeView.setTag(null);
        this.archivesCountView = (TextView) bindings[11];
        this.archivesCountView.setTag(null);
        this.protobufCountView = (TextView) bindings[12];
        this.protobufCountView.setTag(null);
        this.ebfUploadTimeView = (TextView) bindings[13];
        this.ebfUploadTimeView.setTag(null);
        this.raldenixCountView = (TextView) bindings[3];
        this.raldenixCountView.setTag(null);
        this.raldenixUploadTimeView = (TextView) bindings[4];
        this.raldenixUploadTimeView.setTag(null);
        this.embLastDataTimeView = (TextView) bindings[5];
        this.embLastDataTimeView.setTag(null);
        this.operatingModeView = (TextView) bindings[6];
        this.operatingModeView.setTag(null);
        this.embFilesCountView = (TextView) bindings[7];
        this.embFilesCountView.setTag(null);
        this.embStatusUpdateTimeView = (TextView) bindings[8];
        this.embStatusUpdateTimeView.setTag(null);
        this.storedEmbFilesView = (TextView) bindings[9];
        this.storedEmbFilesView.setTag(null);
        this.nextButton.setTag(null);
        this.titleDuration.setTag(null);
        this.toolbarSubtitle.setTag(null);
        setRootTag(root);
        // Replaces the initial -1 with 0x40, which lies in every mask of executeBindings(). The
        // first pass therefore registers all five LiveData slots and fills every bound view, even
        // before a model is set.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags in one locked step. A LiveData change or setViewModel() that
        // lands during the pass sets fresh bits and leads to another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, so every source in this pass comes from the same model even if setViewModel()
        // runs meanwhile.
        DebugViewModel viewModel = this.viewModel;
        // Every local below gets a value on each path, as Java's definite assignment demands. A
        // default from a skipped branch never reaches a view, because each view write at the end
        // uses the same mask as the branch that computed its value.
        String embFilesCount;
        String operatingModeText;
        String archivesCount;
        String raldenixCount;
        long connectionStart;
        int nextButtonVisibility;
        long embLastDataTimestamp;
        long raldenixUploadTimestamp;
        String protobufCount;
        long embStatusUpdateTimestamp;
        long lastVelmemexTimestamp;
        String storedEmbFiles;
        long embStartTimestamp;
        long ebfUploadTimestamp;

        // 0x7f is the union of all the masks below. With none of those bits set, every local takes
        // its default in the else branch.
        if ((dirtyFlags & 0x7fL) != 0) {
            // 0x61 is this source's bit 0x1 plus the model bit 0x20 and the full-refresh bit 0x40.
            // Example: a device manager update sets only 0x1, so this block and its five view
            // writes run while the other four sources are skipped.
            if ((dirtyFlags & 0x61L) != 0) {
                LiveData<DeviceManagerDebugInfo> deviceManagerLiveData;
                if (viewModel != null) {
                    deviceManagerLiveData = viewModel.getDeviceDebugInfo();
                } else {
                    deviceManagerLiveData = null;
                }
                // Slot 0 must match case 0 in onFieldChange() and bit 0x1 in onEmbDataChanged. It is
                // registered even when the LiveData is null.
                updateLiveDataRegistration(0, deviceManagerLiveData);
                DeviceManagerDebugInfo deviceManagerInfo;
                if (deviceManagerLiveData != null) {
                    deviceManagerInfo = deviceManagerLiveData.getValue();
                } else {
                    deviceManagerInfo = null;
                }
                int embFileCount;
                Enum operatingMode;
                // A null info gives zero timestamps, zero files and no mode. The info is null when
                // the model is null, the LiveData is null, or the LiveData has no value yet.
                if (deviceManagerInfo != null) {
                    embStatusUpdateTimestamp = deviceManagerInfo.getLastStatusUpdateTime();
                    embLastDataTimestamp = deviceManagerInfo.getLastSynchTime();
                    embFileCount = deviceManagerInfo.getEmbFilesOnEPlus();
                    operatingMode = deviceManagerInfo.getOperatingMode();
                    embStartTimestamp = deviceManagerInfo.getLastEmbStartTimestamp();
                } else {
                    embStatusUpdateTimestamp = 0L;
                    embLastDataTimestamp = 0L;
                    embStartTimestamp = 0L;
                    embFileCount = 0;
                    operatingMode = null;
                }
                // Formatted even for a null info, so the view shows the format_emb_files text with
                // 0 rather than staying empty.
                embFilesCount = embFilesCountView.getResources().getString(R.string.format_emb_files, Integer.valueOf(embFileCount));
                // The mode is shown through its toString(), and a null mode sets null text.
                if (operatingMode != null) {
                    operatingModeText = operatingMode.toString();
                } else {
                    operatingModeText = null;
                }
            } else {
                embStatusUpdateTimestamp = 0L;
                embLastDataTimestamp = 0L;
                embStartTimestamp = 0L;
                embFilesCount = null;
                operatingModeText = null;
            }
            // 0x62 is the upload bit 0x2 together with the model and full-refresh bits.
            if ((dirtyFlags & 0x62L) != 0) {
                LiveData<EbfUploadDebugInfo> ebfUploadLiveData;
                if (viewModel != null) {
                    ebfUploadLiveData = viewModel.getEbfUploadDebugInfo();
                } else {
                    ebfUploadLiveData = null;
                }
                // Slot 1 pairs with case 1 in onFieldChange() and bit 0x2.
                updateLiveDataRegistration(1, ebfUploadLiveData);
                EbfUploadDebugInfo ebfUploadInfo;
                if (ebfUploadLiveData != null) {
                    ebfUploadInfo = ebfUploadLiveData.getValue();
                } else {
                    ebfUploadInfo = null;
                }
                // Missing info leaves a 0 upload time.
                if (ebfUploadInfo != null) {
                    ebfUploadTimestamp = ebfUploadInfo.getLastEbfUploadTime();
                } else {
                    ebfUploadTimestamp = 0L;
                }
            } else {
                ebfUploadTimestamp = 0L;
            }
            // 0x64 is the connection-time bit 0x4 together with the model and full-refresh bits.
            if ((dirtyFlags & 0x64L) != 0) {
                LiveData<Long> connectionStartLiveData;
                if (viewModel != null) {
                    connectionStartLiveData = viewModel.getConnectionTime();
                } else {
                    connectionStartLiveData = null;
                }
                // Slot 2 pairs with case 2 in onFieldChange() and bit 0x4.
                updateLiveDataRegistration(2, connectionStartLiveData);
                // safeUnbox turns a null Long into 0. A model or LiveData with no value therefore
                // passes 0 to the toolbar subtitle's duration text.
                connectionStart = ViewDataBinding.safeUnbox(connectionStartLiveData != null ? connectionStartLiveData.getValue() : null);
            } else {
                connectionStart = 0L;
            }
            // raldenixEnabled is a plain getter, not LiveData. It is read again only when the
            // model is replaced or a full refresh runs, which is the 0x60 mask.
            if ((dirtyFlags & 0x60L) != 0) {
                boolean raldenixEnabled;
                if (viewModel != null) {
                    raldenixEnabled = viewModel.getRaldenixFeatureEnabled();
                } else {
                    raldenixEnabled = false;
                }
                if ((dirtyFlags & 0x60L) != 0) {
                    if (raldenixEnabled) {
                        dirtyFlags |= 0x100L;
                    }
                    else {
                        dirtyFlags |= 0x80L;
                    }
                }
                // Example: a model whose getter returns true shows the next button. False, or a
                // null model, sets GONE, which also frees the button's layout space.
                nextButtonVisibility = raldenixEnabled ? View.VISIBLE : View.GONE;
            } else {
                nextButtonVisibility = 0;
            }
            // 0x68 is the file storage bit 0x8 together with the model and full-refresh bits. One
            // read feeds three count strings.
            if ((dirtyFlags & 0x68L) != 0) {
                LiveData<FileStorageDebugInfo> fileStorageLiveData;
                if (viewModel != null) {
                    fileStorageLiveData = viewModel.getFileStorageInfo();
                } else {
                    fileStorageLiveData = null;
                }
                // Slot 3 pairs with case 3 in onFieldChange() and bit 0x8.
                updateLiveDataRegistration(3, fileStorageLiveData);
                FileStorageDebugInfo fileStorageInfo;
                if (fileStorageLiveData != null) {
                    fileStorageInfo = fileStorageLiveData.getValue();
                } else {
                    fileStorageInfo = null;
                }
                int protobufFileCount;
                int archiveCount;
                long storedEmbFileCount;
                // Null info gives 0 for all three counts, and they are still formatted.
                if (fileStorageInfo != null) {
                    protobufFileCount = fileStorageInfo.getEbfOnCare();
                    archiveCount = fileStorageInfo.getArchivesOnCare();
                    storedEmbFileCount = fileStorageInfo.getEmbFilesOnCare();
                } else {
                    protobufFileCount = 0;
                    archiveCount = 0;
                    storedEmbFileCount = 0L;
                }
                protobufCount = protobufCountView.getResources().getString(R.string.format_protobuf, Integer.valueOf(protobufFileCount));
                archivesCount = archivesCountView.getResources().getString(R.string.format_archives, Integer.valueOf(archiveCount));
                // Reuses format_emb_files from the device manager block, here with a Long argument
                // because this count is a long.
                storedEmbFiles = storedEmbFilesView.getResources().getString(R.string.format_emb_files, Long.valueOf(storedEmbFileCount));
            } else {
                protobufCount = null;
                archivesCount = null;
                storedEmbFiles = null;
            }
            // 0x70 is the raldenix bit 0x10 together with the model and full-refresh bits. One
            // read feeds the count, the upload time and titleDuration.
            if ((dirtyFlags & 0x70L) != 0) {
                LiveData<RaldenixInfo> raldenixLiveData;
                if (viewModel != null) {
                    raldenixLiveData = viewModel.getRaldenixInfo();
                } else {
                    raldenixLiveData = null;
                }
                // Slot 4 pairs with case 4 in onFieldChange() and bit 0x10.
                updateLiveDataRegistration(4, raldenixLiveData);
                RaldenixInfo raldenixInfo;
                if (raldenixLiveData != null) {
                    raldenixInfo = raldenixLiveData.getValue();
                } else {
                    raldenixInfo = null;
                }
                int velmemexCount;
                // Null info gives a count of 0 and zero for both timestamps.
                if (raldenixInfo != null) {
                    lastVelmemexTimestamp = raldenixInfo.getTimestampLastVelmemex();
                    raldenixUploadTimestamp = raldenixInfo.getLastVelmemexUploadTime();
                    velmemexCount = raldenixInfo.getRaldenixStoredCount();
                } else {
                    velmemexCount = 0;
                    lastVelmemexTimestamp = 0L;
                    raldenixUploadTimestamp = 0L;
                }
                raldenixCount = raldenixCountView.getResources().getString(R.string.format_raldenix, Integer.valueOf(velmemexCount));
            } else {
                raldenixCount = null;
                raldenixUploadTimestamp = 0L;
                lastVelmemexTimestamp = 0L;
            }
        } else {
            // Reached only when no bit in 0x7f is set. Every view write below is guarded by a
            // subset of 0x7f, so none runs and these defaults are never shown.
            archivesCount = null;
            embStatusUpdateTimestamp = 0L;
            embFilesCount = null;
            operatingModeText = null;
            protobufCount = null;
            embLastDataTimestamp = 0L;
            nextButtonVisibility = 0;
            storedEmbFiles = null;
            embStartTimestamp = 0L;
            raldenixCount = null;
            lastVelmemexTimestamp = 0L;
            raldenixUploadTimestamp = 0L;
            ebfUploadTimestamp = 0L;
            connectionStart = 0L;
        }
        // No two groups below write the same view, so the order of the groups does not matter.
        if ((dirtyFlags & 0x61L) != 0) {
            TextFormatter.setDateTimeText(this.embStartTimeView, embStartTimestamp);
            TextFormatter.setDateTimeText(this.embLastDataTimeView, embLastDataTimestamp);
            TextViewBindingAdapter.setText(this.operatingModeView, operatingModeText);
            TextViewBindingAdapter.setText(this.embFilesCountView, embFilesCount);
            TextFormatter.setDateTimeText(this.embStatusUpdateTimeView, embStatusUpdateTimestamp);
        }
        if ((dirtyFlags & 0x68L) != 0) {
            TextViewBindingAdapter.setText(this.archivesCountView, archivesCount);
            TextViewBindingAdapter.setText(this.protobufCountView, protobufCount);
            TextViewBindingAdapter.setText(this.storedEmbFilesView, storedEmbFiles);
        }
        if ((dirtyFlags & 0x62L) != 0) {
            TextFormatter.setDateTimeText(this.ebfUploadTimeView, ebfUploadTimestamp);
        }
        if ((dirtyFlags & 0x70L) != 0) {
            TextViewBindingAdapter.setText(this.raldenixCountView, raldenixCount);
            TextFormatter.setDateTimeText(this.raldenixUploadTimeView, raldenixUploadTimestamp);
            // titleDuration shows the last velmemex timestamp as a date-time, so 0 is shown when
            // no velmemex info exists.
            TextFormatter.setDateTimeText(this.titleDuration, lastVelmemexTimestamp);
        }
        if ((dirtyFlags & 0x60L) != 0) {
            // Guarded by 0x60 alone, so a LiveData update never changes the button's visibility;
            // only a new model or a full refresh does.
            this.nextButton.setVisibility(nextButtonVisibility);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            // The connection time goes to setDurationText, while every other long in this method
            // goes to setDateTimeText.
            TextFormatter.setDurationText(this.toolbarSubtitle, connectionStart);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true while any bit is set, including the initial -1 before invalidateAll()
            // has run.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed, so pending source bits are replaced. Nothing is lost,
            // because 0x40 lies in every mask.
            mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration slot. Each case sets that source's bit through its
        // handler, and a true result makes ViewDataBinding schedule a rebind. Any id outside 0 to
        // 4 returns false.
        switch(localFieldId) {
            case 0 :
                return onEmbDataChanged((LiveData<DeviceManagerDebugInfo>) object, fieldId);
            case 1 :
                return onEbfUploadChanged((LiveData<EbfUploadDebugInfo>) object, fieldId);
            case 2 :
                return onEmbTimeChanged((LiveData<Long>) object, fieldId);
            case 3 :
                return onProtobufChanged((LiveData<FileStorageDebugInfo>) object, fieldId);
            case 4 :
                return onRaldenixChanged((LiveData<RaldenixInfo>) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 2 is the model, and other ids return false. A value that is not a
        // DebugViewModel throws ClassCastException.
        if (2 == variableId) {
            setViewModel((DebugViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(DebugViewModel viewModel) {
        // Stored outside the lock and read once per pass. Bit 0x20 lies in every source mask, so a
        // new model re-registers all five LiveData slots and rereads the raldenixEnabled getter.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Each handler marks its source only for fieldId 0; otherwise it returns false and leaves the
     * flags alone. This one sets 0x1, which rewrites the five device manager views.
     */
    public final boolean onEmbDataChanged(LiveData<DeviceManagerDebugInfo> ViewModelDeviceManagerDebugInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x2, so only ebfUploadTimeView is rewritten.
     */
    public final boolean onEbfUploadChanged(LiveData<EbfUploadDebugInfo> ViewModelEbfUploadDebugInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x4, so only the toolbar subtitle is rewritten.
     */
    public final boolean onEmbTimeChanged(LiveData<Long> ViewModelConnectionStart, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x8, so the three file count views are rewritten.
     */
    public final boolean onProtobufChanged(LiveData<FileStorageDebugInfo> ViewModelFileStorageDebugInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Sets 0x10, so the raldenix count, its upload time and titleDuration are rewritten.
     */
    public final boolean onRaldenixChanged(LiveData<RaldenixInfo> ViewModelRaldenixDebugInfo, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

	/* flag mapping
        flag 0 (0x1L): viewModel.deviceManagerDebugInfo
        flag 1 (0x2L): viewModel.ebfUploadDebugInfo
        flag 2 (0x4L): viewModel.getConnectionTime()
        flag 3 (0x8L): viewModel.fileStorageDebugInfo
        flag 4 (0x10L): viewModel.raldenixDebugInfo
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
        flag 7 (0x80L): viewModel.isRaldenixEnabled ? View.VISIBLE : View.GONE
        flag 8 (0x100L): viewModel.isRaldenixEnabled ? View.VISIBLE : View.GONE
    flag mapping end*/
}
