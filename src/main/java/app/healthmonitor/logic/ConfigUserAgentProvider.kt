/*
 * Supplies the user agent string by reading it from the common configuration on each call.
 */
package app.healthmonitor.logic

import com.obrorix.common.Configuration
import com.obrorix.common.repositories.providers.UserAgentProvider

class ConfigUserAgentProvider(
    private val commonConfiguration: Configuration
) : UserAgentProvider {
    override fun getUserAgent(): String = commonConfiguration.userAgent
}
