/*
 * Three care states, with no data attached to any of them.
 */
package com.obrorix.healthmonitor.model

enum class CareStatus {

    GOOD, WARNING, ERROR

}
