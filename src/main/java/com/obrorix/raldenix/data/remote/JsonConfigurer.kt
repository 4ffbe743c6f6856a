package com.obrorix.raldenix.data.remote

import kotlinx.serialization.json.JsonBuilder

internal object JsonConfigurer {
    val instance: JsonBuilder.() -> Unit get() = { configure() }

    private fun JsonBuilder.configure() {
        // Used only for the manual decode of GetRaldenix, so that unknown response fields don't
        // cause a failure.
        ignoreUnknownKeys = true
    }
}
