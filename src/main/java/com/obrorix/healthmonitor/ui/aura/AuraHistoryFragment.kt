/*
 * Shows paged aura history in a full-height bottom sheet, drawn in the MaterialTheme_Care theme.
 * onCreateView inflates the binding and wires the close and help buttons. It then creates the
 * error snackbar, the list and pull-to-refresh, in that order. PagingData from viewModel.auraList
 * flows into the CompositeAdapter, and the adapter's refresh state picks shimmer, error or
 * content. updateVisibility then swaps the list for the analyzing view while the adapter is empty.
 */
package com.obrorix.healthmonitor.ui.aura

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.aura.history.AuraHistoryViewModel
import app.databinding.FragmentAuraHistoryBinding
import app.ui.adapter.CompositeAdapter
import app.ui.sheet.FullHeightBottomSheet
import app.ui.sheet.StickyHeaderDecoration
import app.ui.view.setDebouncedClickAction
import aura.history.paging.AuraPagingSource
import com.obrorix.healthmonitor.R
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel

internal class AuraHistoryFragment : FullHeightBottomSheet() {

    private lateinit var binding: FragmentAuraHistoryBinding
    /**
     * NONE skips locking, so this value must only be read from one thread, the main thread here.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<AuraHistoryViewModel>() }

    private val adapter by lazy {
        CompositeAdapter()
    }

    /**
     * Created once and reused; showSnackbar replaces its text before each show.
     */
    private lateinit var errorSnackbar: Snackbar

    /**
     * Stops both loading indicators and picks a message by failure type. Network failures get
     * their own text and every other error gets the generic one. updateVisibility then chooses
     * between the list and the analyzing view.
     */
    private fun showError(e: Throwable) {
        hideShimmer()
        hideRefreshing()
        when (e) {
            is AuraPagingSource.LoadFailure.NetworkFailure -> {
                showSnackbar(R.string.aura_history_network_error)
            }
            is AuraPagingSource.LoadFailure.LoadGenericFailure -> {
                showSnackbar(R.string.aura_history_generic_error)
            }
            else -> {
                showSnackbar(R.string.aura_history_generic_error)
            }
        }
        updateVisibility()
    }

    /**
     * The adapter is set again only when a different one is attached, so repeated load-state
     * emissions don't reset the list.
     */
    private fun showContent() {
        if (binding.history.adapter != adapter) {
            binding.history.adapter = adapter
        }
        hideShimmer()
        hideRefreshing()
        updateVisibility()
    }

    /**
     * Hides both the list and the analyzing view so that only the shimmer is visible while
     * loading.
     */
    private fun showLoading() {
        showShimmer()
        hideHistory()
        hideAnalyzing()
    }

    private fun showShimmer() {
        binding.shimmerLayout.showShimmer(true)
        binding.shimmerLayout.visibility = View.VISIBLE
    }

    private fun hideShimmer() {
        binding.shimmerLayout.stopShimmer()
        binding.shimmerLayout.visibility = View.GONE
    }

    private fun hideRefreshing() {
        binding.swipeToRefresh.isRefreshing = false
    }

    private fun showAnalyzing() {
        binding.analyzing.visibility = View.VISIBLE
    }

    private fun hideAnalyzing() {
        binding.analyzing.visibility = View.GONE
    }

    private fun hideHistory() {
        binding.history.visibility = View.GONE
    }

    private fun showHistory() {
        binding.history.visibility = View.VISIBLE
    }

    private fun initRecyclerView() {
        binding.history.adapter = adapter
        // The sheet can be dragged only while the list is idle or not moving. Pull-to-refresh is
        // enabled only at the top of the list, where canScrollVertically(-1) is false.
        binding.history.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                setDraggable(newState == RecyclerView.SCROLL_STATE_IDLE)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                setDraggable(dx == 0 && dy == 0)
                binding.swipeToRefresh.isEnabled = !recyclerView.canScrollVertically(-1)
            }
        })
        // Separator rows are drawn as sticky headers
        val isHeader = { position: Int -> position >= 0 && position < (adapter.itemCount) && (adapter.getItemViewType(position) == R.layout.item_aura_history_separator) }
        // isHeader checks the range first, so a position of -1 or one at or past itemCount counts
        // as not a header and never reaches getItemViewType.
        binding.history.addItemDecoration(StickyHeaderDecoration(binding.history, isHeader = isHeader))
        binding.history.layoutManager = LinearLayoutManager(context)
        // Only the refresh state drives the screen: Error shows the snackbar, Loading shows the
        // shimmer, and any other state shows the content. Append and prepend states are ignored.
        viewLifecycleOwner.lifecycleScope.launch {
            adapter.loadStateFlow.collectLatest { state ->
                when (state.refresh) {
                    is LoadState.Error -> {
                        showError((state.refresh as LoadState.Error).error)
                    }
                    is LoadState.Loading -> {
                        showLoading()
                    }
                    else -> {
                        showContent()
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels a pending submitData when newer PagingData arrives, so only
            // the latest stream feeds the adapter.
            viewModel.auraList.collectLatest { adapter.submitData(it) }
        }
        // Errors from summary take the same showError path as paging failures.
        viewModel.summary.observe(viewLifecycleOwner) { exception ->
            showError(exception)
        }
    }

    private fun initErrorSnackbar() {
        // The text here is only a default; showSnackbar overwrites it.
        errorSnackbar = Snackbar.make(binding.snackbarHolder, R.string.aura_history_network_error, Snackbar.LENGTH_SHORT)
    }

    private fun initSwipeRefresh() {
        // A swipe only notifies the view model. The adapter reloads later, when loading emits
        // true.
        binding.swipeToRefresh.setOnRefreshListener {
            viewModel.refresh()
        }
        viewModel.loading.observe(viewLifecycleOwner) { invalidated ->
            if (invalidated) {
                adapter.refresh()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contextThemeWrapper = inflater.cloneInContext(
            ContextThemeWrapper(activity, R.style.MaterialTheme_Care)
        )
        binding = FragmentAuraHistoryBinding.inflate(contextThemeWrapper, container, false)
        // These let data-binding expressions in the layout read and observe the view model.
        binding.setLifecycleOwner(viewLifecycleOwner)
        binding.setViewModel(viewModel)
        binding.close.setDebouncedClickAction {
            dismiss()
        }
        binding.help.setDebouncedClickAction {
            findNavController().navigate(R.id.auraGuideFragment)
        }
        // The snackbar must exist before load states are collected, because showError reaches the
        // lateinit errorSnackbar.
        initErrorSnackbar()
        initRecyclerView()
        initSwipeRefresh()
        return binding.root
    }

    private fun showSnackbar(messageRes: Int) {
        // While a snackbar is already visible, a new error is dropped instead of replacing its
        // text.
        if (!errorSnackbar.isShown) {
            errorSnackbar.setText(messageRes)
            errorSnackbar.show()
        }
    }

    private fun updateVisibility() {
        // Returns early if no adapter is attached. With itemCount 0 it shows the analyzing view;
        // with 5 items it shows the history list.
        val adapter = binding.history.adapter ?: return
        if (adapter.itemCount > 0) {
            hideAnalyzing()
            showHistory()
        } else {
            showAnalyzing()
            hideHistory()
        }
    }
}
