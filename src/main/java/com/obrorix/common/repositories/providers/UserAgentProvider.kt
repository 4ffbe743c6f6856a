package com.obrorix.common.repositories.providers

interface UserAgentProvider {
    /**
     * Optionally provide custom user-agent for api calls
     * @return nullable string with user agent
     */
    fun getUserAgent(): String?
}
