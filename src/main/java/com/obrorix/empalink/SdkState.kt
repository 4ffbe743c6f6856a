/*
 * Authentication moves Idle to Authenticating, then to Active on success or back to Idle on
 * failure.
 */
package com.obrorix.empalink

enum class SdkState {
    Idle,
    Authenticating,
    Active
}
