/*
 * Checks that TokenManager takes the feature list from the middle, payload segment of the stored
 * bearer token. The payload is encoded with the URL-safe Base64 alphabet and no padding, and the
 * test first confirms that the encoded text holds a '-'. The standard Base64 alphabet has no '-',
 * so the test passes only if the payload is decoded with the URL-safe alphabet.
 */
package com.obrorix.android.tool

import android.app.Application
import app.upload.SharedPreferencesStorage
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TokenManagerTest {

    /** A JWT's segments are base64url: here the payload's encoding holds a '-'. */
    @Test
    fun featuresComeFromTheBase64UrlPayload() {
        // The item "a?>" is there to shape the encoded bytes; the next check confirms that the
        // encoding really contains a '-'.
        val payload = """{"features":{"items":["velmemex_hr:enabled","a?>"]}}"""
        val encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toByteArray())
        assertEquals(true, '-' in encoded)
        val storage = SharedPreferencesStorage(RuntimeEnvironment.getApplication())
        // The header and signature segments are fixed text; only the middle segment carries the
        // features, and the "Bearer " prefix is stored with the token.
        storage.token = "Bearer eyJhbGciOiJIUzI1NiJ9.$encoded.c2ln"
        assertEquals(listOf("velmemex_hr:enabled", "a?>"), TokenManager(storage).features)
    }
}
