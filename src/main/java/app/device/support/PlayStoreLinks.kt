/*
 * Holds one constant: the web address of this app's store listing.
 */
package app.device.support

object PlayStoreLinks {
    val playStoreUrl = "https://play.google.com/store/apps/details?id=com.obrorix.healthmonitor"
}
