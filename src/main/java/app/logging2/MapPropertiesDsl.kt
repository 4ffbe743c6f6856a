/*
 * Inside the DSL scope, key.to(value) writes the pair into the given map, and a repeated key
 * overwrites the earlier value.
 */
package app.logging2

import com.obrorix.healthmonitor.utils.log.PropertiesDsl

class MapPropertiesDsl(private val map: MutableMap<String, Any?>) : PropertiesDsl {
    override fun String.to(value: Any?) {
        map[this] = value
    }
}
