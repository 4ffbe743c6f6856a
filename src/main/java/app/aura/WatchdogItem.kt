/*
 * Models one watchdog row keyed by its WatchdogType. content() bundles the displayed fields for
 * content comparison, and payload() reports the first field that differs from a newer item as a
 * WatchdogChange carrying the new value. The class is open, and its badge and action can be
 * reassigned after construction. action takes part in neither content nor payload, so replacing it
 * changes no comparison result.
 */
package app.aura

import com.obrorix.healthmonitor.model.AdapterItem
import com.obrorix.healthmonitor.model.WatchdogLevel
import com.obrorix.healthmonitor.model.WatchdogType

open class WatchdogItem(
        val type: WatchdogType,
        val iconResource: Int,
        val title: String,
        val subtitle: String,
        val watchdogLevel: WatchdogLevel,
        var badge: Int? = null,
        var action: (() -> Unit)? = null,
        val enabled: Boolean = false
) : AdapterItem {

    override fun content(): Any = WatchdogContent(title, subtitle, watchdogLevel, badge, enabled)

    /**
     * Items with the same type share an id even when every other field differs.
     */
    override fun id(): Any = type

    /**
     * Checks title, subtitle, level and enabled in that order and returns only the first
     * difference; a changed subtitle and level together yields SubtitleChanged alone. badge is
     * never compared here, so a badge-only change gives EmptyPayload even though content()
     * differs.
     */
    override fun payload(other: Any): AdapterItem.Payloadable {
        if (other is WatchdogItem) {
            if (this.title != other.title) {
                return WatchdogChange.TitleChanged(other.title)
            } else if (this.subtitle != other.subtitle) {
                return WatchdogChange.SubtitleChanged(other.subtitle)
            }else if (this.watchdogLevel != other.watchdogLevel) {
                return WatchdogChange.LevelChanged(other.watchdogLevel)
            } else if (this.enabled != other.enabled) {
                // The enabled flag is reported through LoadingChanged as its loading value.
                return WatchdogChange.LoadingChanged(other.enabled)
            }
        }

        return AdapterItem.Payloadable.EmptyPayload
    }

    inner class WatchdogContent(
            val title: String,
            val subtitle: String,
            val watchdogLevel: WatchdogLevel,
            val badge: Int?,
            val enabled: Boolean
    ) {

        override fun equals(other: Any?): Boolean {
            return other is WatchdogContent &&
                    this.title == other.title &&
                    this.subtitle == other.subtitle &&
                    this.watchdogLevel == other.watchdogLevel &&
                    this.badge == other.badge &&
                    this.enabled == other.enabled
        }

        /**
         * badge is left out of the hash. This keeps the hash consistent with equals, since
         * contents equal in all five fields are also equal in these four, but contents differing
         * only in badge collide.
         */
        override fun hashCode(): Int {
            var result = this.title.hashCode()
            result = 31 * result + this.subtitle.hashCode()
            result = 31 * result + this.watchdogLevel.hashCode()
            result = 31 * result + this.enabled.hashCode()
            return result
        }
    }

    /**
     * Each subclass compares equal only to the same subclass holding an equal value, so payloads
     * from different fields never match each other.
     */
    sealed class WatchdogChange() : AdapterItem.Payloadable {

        class TitleChanged(val title: String) : WatchdogChange() {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is TitleChanged) return false
                if (this.title != other.title) return false
                return true
            }

            override fun hashCode(): Int {
                return this.title.hashCode()
            }

            override fun toString(): String {
                return "TitleChanged(title=$title)"
            }
        }

        class SubtitleChanged(val subtitle: String) : WatchdogChange() {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is SubtitleChanged) return false
                if (this.subtitle != other.subtitle) return false
                return true
            }

            override fun hashCode(): Int {
                return this.subtitle.hashCode()
            }

            override fun toString(): String {
                return "SubTitleChanged(subtitle=$subtitle)"
            }
        }

        class LevelChanged(val watchdogLevel: WatchdogLevel) : WatchdogChange() {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is LevelChanged) return false
                if (this.watchdogLevel != other.watchdogLevel) return false
                return true
            }

            override fun hashCode(): Int {
                return this.watchdogLevel.hashCode()
            }

            override fun toString(): String {
                return "TypeChanged(watchdogLevel=$watchdogLevel)"
            }
        }

        class LoadingChanged(val loading: Boolean) : WatchdogChange() {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is LoadingChanged) return false
                if (this.loading != other.loading) return false
                return true
            }

            override fun hashCode(): Int {
                // Maps true to 1 and false to 0, matching equals on the single flag.
                return if (this.loading) 1 else 0
            }

            override fun toString(): String {
                return "LoadingChanged(loading=$loading)"
            }
        }
   }
}
