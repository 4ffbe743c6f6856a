package app.aura.edri.repository.error

import com.obrorix.common.repositories.Error

/**
 * Why a risk history read failed: the server call (Remote) or the local database (Local).
 */
sealed class AuraEdriError : Error {
    data class Remote(override val cause: Exception) : AuraEdriError()
    data class Local(override val cause: Exception) : AuraEdriError()
}
