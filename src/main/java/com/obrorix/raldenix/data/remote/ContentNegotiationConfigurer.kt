/*
 * Supplies the JsonFeature setup that ClientConfigurer installs, so bodies are serialized with
 * kotlinx serialization's KotlinxSerializer.
 */
package com.obrorix.raldenix.data.remote

import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer

internal object ContentNegotiationConfigurer {
    val instance: JsonFeature.Config.() -> Unit get() = { configure() }
    private fun JsonFeature.Config.configure() {
        serializer = KotlinxSerializer()
    }
}
