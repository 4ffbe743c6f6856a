// Stand-in for the remote log service's Timber tree (an outside library that can't be had here).
// RemoteLogger plants it with the service's key; this one writes each line to the device log
// instead of sending it to the service.
package remotelog

import android.content.Context
import android.util.Log
import timber.log.Timber

class RemoteLogTree(context: Context, key: String) : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Log.println(priority, tag ?: "RemoteLog", message)
    }
}
