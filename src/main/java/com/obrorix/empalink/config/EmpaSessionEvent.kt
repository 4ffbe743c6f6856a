package com.obrorix.empalink.config

/**
 * What E4SessionManager reports while it harvests and uploads session logs.
 */
enum class EmpaSessionEvent {
    SESSION_STARTED,
    SESSION_FINISHED,
    UPLOAD_PROGRESS_UPDATE,
    UPLOAD_ERROR,
    UNAUTHORIZED_USER_ERROR
}
