package com.obrorix.common.repositories.providers

interface AuthTokenProvider {
    /**
     * Get access token if available
     * @return nullable string with access token
     */
    fun getAuthToken(): String?

    /**
     * Called whenever auth fails
     */
    fun onAuthFailed()
}
