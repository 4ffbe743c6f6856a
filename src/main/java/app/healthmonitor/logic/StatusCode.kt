/*
 * Code and subcode pair; FAILURE and ABORTED use negative codes with subcode 0.
 */
package app.healthmonitor.logic

class StatusCode(val code: Int, val subcode: Int) {
    companion object {
        @JvmStatic
        val FAILURE = StatusCode(-1, 0)

        @JvmStatic
        val ABORTED = StatusCode(-2, 0)
    }
}
