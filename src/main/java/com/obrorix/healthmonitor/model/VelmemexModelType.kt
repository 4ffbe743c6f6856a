/*
 * The two model kinds, heart rate and temperature, with no attached data.
 */
package com.obrorix.healthmonitor.model

enum class VelmemexModelType {

    HEART_RATE,
    TEMPERATURE

}
