/*
 * Builds a realtime status screen: a bottom-sheet drawer list built from five adapters that each
 * show at most one card, plus a background tinted by care status. Each card's data comes from
 * LiveData on a view model shared with the activity, and the fragment feeds internet and location
 * status back into that view model. onCreateView must assign the binding first, because every
 * helper after it reads that binding. After each layout pass, the list's layout manager sizes the
 * drawer from the first two rows it has measured. Creating the view also starts or stops the
 * foreground service, based on whether a device address is stored.
 */
package com.obrorix.healthmonitor.ui.realtime

import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.AuraTodayAdapter
import app.ui.adapter.VelmemexAdapter
import app.ui.adapter.TimeCounterAdapter
import app.ui.adapter.WatchdogContainerAdapter
import app.databinding.RealtimeBindingBase
import app.aura.AuraCardItem
import app.aura.CareStatusModel
import app.aura.HeartRateModel
import app.aura.TemperatureModel
import app.aura.TimeCounterItem
import app.device.support.ConnectivityStatus
import app.device.support.StringResolver
import app.ui.decoration.SeparatorItemDecoration
import app.realtime.RealtimeViewModel
import com.obrorix.healthmonitor.R
import com.obrorix.healthmonitor.model.VelmemexModelType
import com.obrorix.healthmonitor.model.CareStatus
import com.obrorix.healthmonitor.model.WatchdogInternetStatus
import com.obrorix.healthmonitor.model.WatchdogLocationStatus
import com.obrorix.healthmonitor.service.ForegroundService
import com.obrorix.healthmonitor.storage.AppStorage
import com.obrorix.healthmonitor.utils.ConnectivityMonitor
import com.obrorix.healthmonitor.utils.LocationMonitor
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlin.math.roundToInt
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class RealtimeFragment : Fragment() {

    /**
     * Koin's sharedViewModel takes this instance from the activity's ViewModelStore, so other
     * fragments of the same activity see the same state.
     */
    private val viewModel: RealtimeViewModel by sharedViewModel()
    private val appStorage: AppStorage by inject()
    private val connectivityMonitor: ConnectivityMonitor by inject()
    private val locationMonitor: LocationMonitor by inject()
    private val settingsStore: StringResolver by inject()

    /**
     * Assigned only in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: RealtimeBindingBase

    /**
     * Lazy adapters belong to the fragment instance rather than its view, so they keep their last
     * submitted list across view recreation.
     */
    private val careStatusAdapter: WatchdogContainerAdapter by lazy {
        WatchdogContainerAdapter { findNavController().navigate(R.id.careStatusFragment) }
    }
    private val auraHistoryAdapter: AuraTodayAdapter by lazy {
        AuraTodayAdapter { openAuraHistory() }
    }
    private val wearingTimeAdapter: TimeCounterAdapter by lazy {
        TimeCounterAdapter { findNavController().navigate(R.id.infoWearingTimeFragment) }
    }
    private val velmemexAdapter: VelmemexAdapter by lazy {
        VelmemexAdapter { type -> openVelmemexInfo(type) }
    }
    /**
     * A second VelmemexAdapter with the same click routing, fed from batteryLive.
     */
    private val heartRateAdapter: VelmemexAdapter by lazy {
        VelmemexAdapter { type -> openVelmemexInfo(type) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = RealtimeBindingBase.inflate(inflater, container, false)
        // Ties data-binding LiveData observation to the view lifecycle rather than the fragment's.
        binding.lifecycleOwner = viewLifecycleOwner

        bindSettingsButton()
        setupRecyclerView()
        updateForegroundService()
        observeViewModel()
        bindConnectivityStatus()
        bindLocationStatus()

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the version check and aura reload repeat whenever the screen
        // returns to the foreground.
        viewModel.checkForNewVersion()
        viewModel.loadAuraEdriValue()
    }

    private fun bindSettingsButton() {
        binding.settingsButton.setOnClickListener(this::onSettingsClick)
    }

    private fun setupRecyclerView() {
        // onLayoutCompleted is overridden because row heights are only known once a layout pass
        // finishes, and the drawer is resized after every pass.
        binding.drawerRecyclerView.layoutManager = object : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                super.onLayoutCompleted(state)
                // Size the drawer to the first two items when the list has more than two
                if (childCount > 2) {
                    // The first row uses its decorated height, which includes the separator, and
                    // the second uses its plain height. For example, with three rows attached, a
                    // first row of 120 px plus an 8 px decoration and a second row of 100 px give
                    // a list height of 228. Both non-null assertions hold because childCount
                    // exceeds two.
                    expandDrawer(getDecoratedMeasuredHeight(getChildAt(0)!!) + getChildAt(1)!!.height)
                } else {
                    collapseDrawer()
                }
            }
        }

        // Initialize with the current values from ViewModel
        careStatusAdapter.submitList(listOfNotNull(viewModel.groupStatusLive.value))
        // These seed the adapters before the first layout. listOfNotNull turns a null value into
        // an empty list, so that adapter contributes no row.
        auraHistoryAdapter.submitList(listOfNotNull(viewModel.appStatusLive.value))
        wearingTimeAdapter.submitList(listOfNotNull(viewModel.wearingTimeLive.value))
        velmemexAdapter.submitList(listOfNotNull(viewModel.velmemexModelLive.value))
        heartRateAdapter.submitList(listOfNotNull(viewModel.batteryLive.value))

        // Adapter order fixes the card order on screen, and so decides which two cards set the
        // peek height.
        binding.drawerRecyclerView.adapter = ConcatAdapter(
            careStatusAdapter,
            auraHistoryAdapter,
            wearingTimeAdapter,
            velmemexAdapter,
            heartRateAdapter
        )
        // With no item animator, submitted changes appear without animation when onLayoutCompleted
        // measures them.
        binding.drawerRecyclerView.itemAnimator = null
        // Each onCreateView builds a fresh RecyclerView, so this decoration is added once per
        // view.
        binding.drawerRecyclerView.addItemDecoration(SeparatorItemDecoration(requireContext(), LinearLayoutManager.VERTICAL))

    }

    /**
     * With two or fewer rows, the sheet is locked and its peek height is set to the full physical
     * display height, so it stays fully shown.
     */
    private fun collapseDrawer() {
        binding.drawerDivider.visibility = View.GONE
        val bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheet)
        bottomSheetBehavior.isDraggable = false
        bottomSheetBehavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels
        setDrawerBottomMargin(binding.drawerCard.height)
    }


    private fun expandDrawer(listHeight: Int) {
        binding.drawerDivider.visibility = View.VISIBLE
        // getDimension returns pixels as Float. With listHeight 228, a dash margin of 8 and a dash
        // height of 4, contentHeight is 228 + 16 + 4 = 248.
        val contentHeight = listHeight +
                resources.getDimension(R.dimen.drawer_dash_margin) * 2 +
                resources.getDimension(R.dimen.drawer_dash_height)

        // Continuing the example, a top margin of 24 gives a peek height of 272 after rounding.
        val peekHeight = resources.getDimension(R.dimen.realtime_drawer_margin_top) + contentHeight

        val bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheet)
        bottomSheetBehavior.isDraggable = true
        bottomSheetBehavior.peekHeight = peekHeight.roundToInt()

        setDrawerBottomMargin(contentHeight.roundToInt())
    }

    /**
     * Reassigning layoutParams makes the view request a new layout; changing the margin field
     * alone would not.
     */
    private fun setDrawerBottomMargin(bottomMargin: Int) {
        (binding.logoView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            this.bottomMargin = bottomMargin
            binding.logoView.layoutParams = this
        }
    }

    /**
     * Observers end with the view, and LiveData redelivers the current value on observe, so each
     * adapter receives a fresh submit right after the seeding in setupRecyclerView.
     */
    private fun observeViewModel() {
        viewModel.groupStatusLive.observe(viewLifecycleOwner) { submitCareStatus(it) }
        viewModel.appStatusLive.observe(viewLifecycleOwner) { submitAuraHistory(it) }
        viewModel.wearingTimeLive.observe(viewLifecycleOwner, ::submitWearingTime)
        viewModel.velmemexModelLive.observe(viewLifecycleOwner, ::submitVelmemex)
        viewModel.batteryLive.observe(viewLifecycleOwner, ::submitHeartRate)
        viewModel.careStatusLive.observe(viewLifecycleOwner) { applyCareStatus(it) }
    }

    private fun bindConnectivityStatus() {
        connectivityMonitor.connectivityStatus.observe(viewLifecycleOwner) { applyInternetStatus(it) }
    }

    private fun bindLocationStatus() {
        locationMonitor.locationStatus.observe(viewLifecycleOwner) { applyLocationStatus(it) }
    }

    /**
     * The order of branches sets priority: serverDown wins even when disconnected. Only the
     * CONNECTED branch records a timestamp. For example, connected=true, reachingServer=false and
     * serverDown=false give UNREACHABLE.
     */
    private fun applyInternetStatus(status: ConnectivityStatus) {
        val internetStatus = when {
            status.serverDown -> WatchdogInternetStatus.SERVER_DOWN
            !status.connected -> WatchdogInternetStatus.DISCONNECTED
            status.reachingServer -> {
                appStorage.lastInternetConnection = System.currentTimeMillis()
                WatchdogInternetStatus.CONNECTED
            }
            else -> WatchdogInternetStatus.UNREACHABLE
        }
        viewModel.setInternetStatus(internetStatus)
    }

    private fun applyLocationStatus(status: WatchdogLocationStatus) {
        viewModel.setLocationStatus(status)
    }

    private fun submitCareStatus(model: CareStatusModel?) {
        careStatusAdapter.submitList(listOfNotNull(model))
    }

    private fun submitAuraHistory(data: AuraCardItem?) {
        auraHistoryAdapter.submitList(listOfNotNull(data))
    }

    private fun submitWearingTime(data: TimeCounterItem?) {
        wearingTimeAdapter.submitList(listOfNotNull(data))
    }

    private fun submitVelmemex(model: HeartRateModel?) {
        velmemexAdapter.submitList(listOfNotNull(model))
    }

    private fun submitHeartRate(model: TemperatureModel?) {
        heartRateAdapter.submitList(listOfNotNull(model))
    }

    /**
     * GOOD, WARNING and ERROR each map to a color. A null status throws
     * NoWhenBranchMatchedException instead of changing any color.
     */
    private fun applyCareStatus(status: CareStatus?) {
        val statusColor = when (status) {
            CareStatus.GOOD    -> R.color.care_status_good
            CareStatus.WARNING -> R.color.care_status_warning
            CareStatus.ERROR   -> R.color.care_status_error
            null -> throw NoWhenBranchMatchedException()
        }
        applyCareStatusColor(statusColor)
    }

    private fun openAuraHistory() {
        findNavController().navigate(R.id.auraHistoryFragment)
    }

    /**
     * Only TEMPERATURE and HEART_RATE navigate; any other type is ignored.
     */
    private fun openVelmemexInfo(type: VelmemexModelType) {
        when (type) {
            VelmemexModelType.TEMPERATURE -> findNavController().navigate(R.id.infoTemperatureFragment)
            VelmemexModelType.HEART_RATE -> findNavController().navigate(R.id.infoHeartRateFragment)
            else -> Unit
        }
    }

    private fun onSettingsClick(view: View) {
        openSettings()
    }

    private fun openSettings() {
        findNavController().navigate(R.id.open_settings)
    }

    /**
     * One color resource tints the root background, the settings button and the logo background.
     * The null theme means theme attributes inside the color are not resolved.
     */
    private fun applyCareStatusColor(colorRes: Int) {
        binding.rootLayout.setBackgroundColor(ResourcesCompat.getColor(resources, colorRes, null))
        binding.settingsButton.backgroundTintList = ContextCompat.getColorStateList(requireContext(), colorRes)
        binding.logoBackground.imageTintList = ContextCompat.getColorStateList(requireContext(), colorRes)
    }

    /**
     * A stored, non-empty device address starts the service; otherwise it is stopped. If the
     * fragment has no context, nothing happens in either branch.
     */
    private fun updateForegroundService() {
        if (!appStorage.deviceAddress.isNullOrEmpty()) {
            val context = context ?: return
            val intent = Intent(context, ForegroundService::class.java)
            // On API 26 and up a started service must go through startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(context, intent) else context.startService(intent)
            return
        }
        context?.let { it.stopService(Intent(it, ForegroundService::class.java)) }
    }

    /**
     * Called only behind the SDK_INT >= O check, where Context.startForegroundService exists.
     */
    private fun startForegroundService(context: android.content.Context, intent: Intent) {
        context.startForegroundService(intent)
    }
}
