package com.obrorix.raldenix.data.remote

import io.ktor.client.HttpClientConfig
import io.ktor.client.features.json.JsonFeature

internal object ClientConfigurer {
    val instance: HttpClientConfig<*>.() -> Unit get() = { configure() }
    private fun HttpClientConfig<*>.configure() {
        // Installs JSON content negotiation, which is what serializes the `body = raldenix`
        // payload on the put.
        install(JsonFeature, ContentNegotiationConfigurer.instance)
    }
}
