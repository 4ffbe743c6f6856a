/*
 * Reads a token from storage, decodes the middle part of its three dot-separated segments as JSON
 * into a Subscription, and derives a feature list from that. reloadToken drives the flow: read
 * storage, parse, fill the features if they are empty, then notify the registered callbacks. Only
 * the callback list is guarded, by synchronizing on the manager.
 */
package com.obrorix.android.tool

import android.util.Base64

import app.common.data.subscription.Subscription

import com.obrorix.common.Storage
import com.obrorix.common.util.LoggerUtils

import kotlinx.serialization.json.Json

class TokenManager(private val appStorage: Storage) {
    private val jsonParser = Json { ignoreUnknownKeys = true }
    private val callbacks: MutableList<Callback> = mutableListOf()
    private var token: String? = null

    var subscription: Subscription? = null
    var features: List<String> = listOf<String>()

    init {
        reloadToken()
    }

    fun addCallback(callback: Callback) {
        synchronized(this) {
            if (!callbacks.contains(callback))
                callbacks.add(callback)
        }
    }

    fun refreshFeatures() {
        features = extractFeatures()
    }

    fun getToken(): String? {
        return token
    }

    fun parseToken() {
        if (token == null) {
            subscription = null
            features = listOf()
            return
        }

        // JWT: header.payload.signature, trailing empty segments dropped
        val parts = Regex("\\.").split(token!!, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Any count other than three leaves the subscription and features from the previous token
        // unchanged.
        if (parts.size != 3)
            return

        try {
            // A decode or JSON failure is logged and also keeps the previous subscription.
            val payload = Base64.decode(parts[1], Base64.URL_SAFE)
            val output = payload.toString(charset = Charsets.UTF_8)
            subscription = jsonParser.decodeFromString(Subscription.serializer(), output)
        } catch (e: Exception) {
            LoggerUtils.logError("Error while parsing subscription from token: ${e.message}")
        }
    }

    fun extractFeatures() = subscription?.features()?.items ?: listOf()

    fun reloadToken() {
        token = appStorage.token
        parseToken()

        // Features are recomputed only when empty, so a new subscription keeps an old non-empty
        // list until refreshFeatures runs.
        if (features.isEmpty()) {
            refreshFeatures()
        }

        synchronized(this) {
            callbacks.forEach {
                it.notifyTokenRefreshed()
            }
        }
    }

    interface Callback {
        fun notifyTokenRefreshed()
        fun notifyTokenExpired()
    }
}
