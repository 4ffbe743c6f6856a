/*
 * Binds CareStatusModel entries into a status card that shows a title, a subtitle and either a
 * loading animation or a status icon with a matching glow. Every bind goes through the payloads
 * overload, which ignores the payloads and redraws the card in full. The glow image is chosen from
 * the status icon's drawable id, and its animated drawable is started or stopped to match the
 * glow's visibility.
 */
package app.ui.adapter

import android.graphics.drawable.AnimatedVectorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.aura.CareStatusModel
import app.databinding.SplashStatusBinding
import app.ui.view.setDebouncedClickAction
import com.obrorix.healthmonitor.R

/**
 * onClick defaults to null, and then card clicks do nothing.
 */
class WatchdogContainerAdapter(
    private val onClick: (() -> Unit)? = null,
) :
    ListAdapter<CareStatusModel, WatchdogContainerAdapter.WatchdogContainerViewHolder>(
        AdapterItemDiff()
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WatchdogContainerViewHolder {
        val itemBinding = DataBindingUtil.inflate<SplashStatusBinding>(
            LayoutInflater.from(parent.context),
            R.layout.item_watchdog_container,
            parent,
            false
        )
        return WatchdogContainerViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: WatchdogContainerViewHolder, position: Int) {
        // Binding is done in the payloads overload.
    }

    /**
     * RecyclerView calls this three-argument form, so the empty two-argument override above is
     * bypassed, and the payloads themselves are ignored.
     */
    override fun onBindViewHolder(holder: WatchdogContainerViewHolder, position: Int, payloads: MutableList<Any>) {
        val item: CareStatusModel = getItem(position)
        holder.bind(item)
    }

    inner class WatchdogContainerViewHolder(private val binding: SplashStatusBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private fun startAnimation() {
            binding.loading.playAnimation()
        }

        private fun stopAnimation() {
            binding.loading.cancelAnimation()
        }

        fun bind(item: CareStatusModel) {
            binding.title.setText(item.title)
            binding.subtitle.text = item.subtitle
            binding.statusIcon.setImageResource(item.statusResource)

            if (item.loading) {
                binding.statusIcon.visibility = View.INVISIBLE
                binding.loading.visibility = View.VISIBLE

                if (!binding.loading.isAnimating) {
                    binding.loading.post {
                        startAnimation()
                    }
                }

                // While loading, the glow is hidden, and if its drawable is an
                // AnimatedVectorDrawable its animation is stopped.
                binding.glow.visibility = View.INVISIBLE
                (binding.glow.drawable as? AnimatedVectorDrawable)?.stop()
            } else {
                binding.statusIcon.visibility = View.VISIBLE
                binding.loading.visibility = View.INVISIBLE

                if (binding.loading.isAnimating) {
                    binding.loading.post {
                        stopAnimation()
                    }
                }

                // Compares drawable ids: ic_error, ic_warning and ic_good each get their own glow,
                // and any other id hides it; for example ic_warning shows glow_warning.
                when (item.statusResource) {
                    R.drawable.ic_error -> {
                        binding.glow.visibility = View.VISIBLE
                        binding.glow.setImageResource(R.drawable.glow_error)
                    }

                    R.drawable.ic_warning -> {
                        binding.glow.visibility = View.VISIBLE
                        binding.glow.setImageResource(R.drawable.glow_warning)
                    }

                    R.drawable.ic_good -> {
                        binding.glow.visibility = View.VISIBLE
                        binding.glow.setImageResource(R.drawable.glow_good)
                    }

                    else -> {
                        binding.glow.visibility = View.INVISIBLE
                    }
                }

                // Read after setImageResource so the newly set glow is the one started; the
                // isRunning == false check skips starting when it is already running or when the
                // drawable is not animated and glow is null.
                val glow = binding.glow.drawable as? AnimatedVectorDrawable
                if (binding.glow.visibility == View.INVISIBLE) {
                    glow?.stop()
                } else if (glow?.isRunning == false) {
                    glow.start()
                }
            }

            // Replaced on every bind; with a null onClick the card still gets a listener that does
            // nothing.
            binding.root.setDebouncedClickAction {
                onClick?.invoke()
            }
        }
    }
}
