/*
 * Adapts app storage to the user ID provider, passing its possibly null user ID through.
 */
package app.upload

import com.obrorix.common.repositories.providers.UserIdProvider
import com.obrorix.healthmonitor.storage.AppStorage

class AppStorageUserIdProvider(private val appStorage: AppStorage) : UserIdProvider {
    override fun getUserId(): Long? = appStorage.userId
}
