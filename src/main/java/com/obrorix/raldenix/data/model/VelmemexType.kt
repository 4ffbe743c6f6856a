/*
 * Enumerates the types, each carrying a string label; only one constant is defined.
 */
package com.obrorix.raldenix.data.model

enum class VelmemexType(val label: String) {
    Velmemex("velmemex"),
}
