/*
 * Named suspend check mapping a status update to a Decision.
 */
package app.evaluation

import com.obrorix.embracebluetooth.core.EmbraceStatusUpdate

data class Evaluation(
    val name: String,
    val closure: suspend (EmbraceStatusUpdate) -> Decision,
)
