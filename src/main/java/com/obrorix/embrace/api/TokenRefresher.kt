package com.obrorix.embrace.api

import okhttp3.Response

/**
 * Refresh the token
 */
interface TokenRefresher {

    /**
     * Refresh the token
     *
     * @param response Response
     *
     * @return true if the token has been refreshed
     */
    fun refreshToken(response: Response): Boolean
}
