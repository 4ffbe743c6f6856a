/*
 * Pairs a profile id string with its contents, kept as text.
 */
package app.aura

data class SensorProfile(
    val id: String,
    val contents: String
)
