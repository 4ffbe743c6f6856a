/*
 * Describes the one care-status row in a list adapter: icon, title, subtitle, colour and loading
 * flag. The adapter matches rows by the fixed id, compares content snapshots, and uses payload to
 * learn which single field changed. Content leaves out imageResource, so an icon change alone does
 * not register as a content difference.
 */
package app.aura

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.obrorix.healthmonitor.model.AdapterItem

data class CareStatusModel(
    @DrawableRes val imageResource: Int,
    @StringRes val title: Int,
    val subtitle: String,
    @ColorRes val statusResource: Int,
    val loading: Boolean = false
) : AdapterItem {
    /* represent the content and its state */
    data class WatchdogContainerContent(
        val title: Int,
        val subtitle: String,
        val statusResource: Int,
        val loading: Boolean
    )

    /**
     * Constant id, so any two instances count as the same row.
     */
    override fun id(): Any = "watchdog"

    override fun content(): Any = WatchdogContainerContent(
        title,
        subtitle,
        statusResource,
        loading
    )

    sealed class CareStatusPayload : AdapterItem.Payloadable {
        data class StatusChanged(val status: String) : CareStatusPayload()
        data class LoadingChanged(val loading: Boolean) : CareStatusPayload()
    }

    override fun payload(other: Any): AdapterItem.Payloadable =
        if (other is CareStatusModel) {
            // Subtitle is checked before loading, so if both change only StatusChanged is
            // returned.
            when {
                subtitle != other.subtitle -> CareStatusPayload.StatusChanged(other.subtitle)
                loading != other.loading -> CareStatusPayload.LoadingChanged(other.loading)
                else -> AdapterItem.Payloadable.EmptyPayload
            }
        } else {
            AdapterItem.Payloadable.EmptyPayload
        }
}
