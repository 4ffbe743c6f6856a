/*
 * Shows the scanned devices in a non-cancelable bottom sheet bound to the activity-shared
 * SelectDeviceViewModel. The dialog attaches itself as that view model's view once its views exist
 * and detaches when they are destroyed. A chosen device is written to selectedDevice before the
 * sheet closes.
 */
package app.ui.selectdevice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.device.model.Device
import app.databinding.SelectDeviceDialogBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obrorix.healthmonitor.ui.dialog.SelectDeviceDialogView
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SelectDeviceDialog : BottomSheetDialogFragment(), SelectDeviceDialogView {

    /**
     * sharedViewModel scopes the instance to the host activity, so the chosen device stays
     * readable after this dialog is gone.
     */
    private val viewModel by sharedViewModel<SelectDeviceViewModel>()

    lateinit var binding: SelectDeviceDialogBinding

    init {
        // Back presses and outside touches do not close the sheet; select() closes it.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = SelectDeviceDialogBinding.inflate(
            LayoutInflater.from(context),
            container,
            false
        ).apply {
            setViewModel(this@SelectDeviceDialog.viewModel)
            // viewLifecycleOwner stops the LiveData bindings when the view is destroyed, even if
            // the fragment itself lives on.
            lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.detach()
    }

    override fun select(device: Device) {
        viewModel.selectedDevice.value = device
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.deviceList.run {
            layoutManager = LinearLayoutManager(activity)
            itemAnimator = DefaultItemAnimator()
        }
        // Attached only after the RecyclerView is set up; this pairs with detach() in
        // onDestroyView.
        viewModel.attach(this)
    }
}
