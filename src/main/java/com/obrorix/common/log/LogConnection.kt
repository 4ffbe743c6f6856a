/*
 * Records one device connection summary, identified by serial and firmware. It is serialized under
 * a "connection" key with short names such as "sn", "tid" and "r0".
 */
package com.obrorix.common.log

data class LogConnection(
    val serial: String,
    val fw: String,
    val timeId: Short,
    val from: Long,
    val to: Long,
    val conn: Int,
    val disc: Int,
    val rate: Float,
    val up: Long,
    val mu: Double,
    val sigma: Double,
    val rssiCount: Int,
    val ranks: String,
    val ranksCount: HashMap<String, Int>
) : LogItem {
    /**
     * Only the keys r0 to r3 are copied out of ranksCount, so other entries are dropped and a
     * missing key becomes a null value, and for example {"r0":5} gives null for r1, r2 and r3.
     */
    override fun toDictionary(): HashMap<String, Any> = hashMapOf(
        "connection" to hashMapOf(
            "sn" to serial,
            "fw" to fw,
            "tid" to timeId,
            "from" to from,
            "to" to to,
            "up" to up,
            "conn" to conn,
            "disc" to disc,
            "rate" to rate,
            "mu" to mu,
            "sigma" to sigma,
            "rssiCount" to rssiCount,
            "ranks" to ranks,
            "r0" to ranksCount["r0"],
            "r1" to ranksCount["r1"],
            "r2" to ranksCount["r2"],
            "r3" to ranksCount["r3"],
        )
    )
}
