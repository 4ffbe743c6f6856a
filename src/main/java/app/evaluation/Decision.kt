/*
 * Two-way outcome, Proceed or Stop, returned by each Evaluation's closure.
 */
package app.evaluation

enum class Decision {
    Proceed,
    Stop
}
