/*
 * Exposes a default limit of 20 as a Java field and getter.
 */
package app.database.android

@JvmField
val DEFAULT_LIMIT = 20

fun getDefaultLimit(): Int = DEFAULT_LIMIT
