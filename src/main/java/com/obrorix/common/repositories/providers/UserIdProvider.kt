package com.obrorix.common.repositories.providers

interface UserIdProvider {
    /**
     * Get user id if currently logged
     * @return nullable user id
     */
    fun getUserId(): Long?
}
