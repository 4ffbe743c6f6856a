/*
 * Describes a failed API call as a log item nested under the "apiError" key.
 */
package com.obrorix.common.log

data class LogApiError(
    val errorCode: Int?,
    val message: String,
    val method: String,
    val resource: String
) : LogItem {
    /**
     * Because errorCode is nullable, the nested map can hold a null errorCode entry.
     */
    override fun toDictionary(): HashMap<String, Any> = hashMapOf(
        "apiError" to hashMapOf(
            "errorCode" to errorCode,
            "message" to message,
            "method" to method,
            "resource" to resource
        )
    )
}
