/*
 * Fetches the device's EDA parameters over the command channel and keeps the latest copy in memory
 * and in shared preferences as Base64, so that a later session starts with them already loaded.
 * getEdaParameters sends the request and parses the reply. On success it updates edaParameters,
 * persists it, then tells the onEDAParameters listener and the caller. requireParameters reports
 * whether a fetch is still needed.
 */
package com.obrorix.embracebluetooth.embraceplus

import android.util.Base64

import com.obrorix.embracebluetooth.EmbraceBluetoothDefaults
import com.obrorix.embracebluetooth.EmbraceCommand
import com.obrorix.embracebluetooth.EmbraceCommandControl
import com.obrorix.embracebluetooth.EmbraceCommandError
import com.obrorix.embracebluetooth.EmbraceProtocolError
import com.obrorix.embracebluetooth.EmbracePacketRouter
import com.obrorix.embracebluetooth.core.EmbraceLoggerScope
import com.obrorix.embracebluetooth.core.EmbraceProtocolHandler
import com.obrorix.embracebluetooth.core.Result
import com.obrorix.embracebluetooth.core.SerialQueue
import com.obrorix.embracebluetooth.embraceplus.packet.EDAParametersDecoder
import com.obrorix.embracebluetooth.embraceplus.packet.EDAParametersResponsePacket

internal class EmbraceEDAHandler(
    override val router: EmbracePacketRouter,
    override val control: EmbraceCommandControl,
    override val queue: SerialQueue
) : EmbraceProtocolHandler {

    var onEDAParameters: ((EDAParameters) -> Unit)? = null
    /**
     * Restored once at construction from the value stored under EDA_PARAMETERS_KEY, so
     * requireParameters can already be false before any command is sent.
     */
    var edaParameters: EDAParameters? = EDAParametersDecoder.fromBytes(
        Base64.decode(
            EmbraceBluetoothDefaults.shared.getString(EDA_PARAMETERS_KEY, ""),
            Base64.DEFAULT
        )
    )
        private set

    internal fun getEdaParameters(onResponse: (Result<EDAParameters, EmbraceCommandError>) -> Unit) {
        // get EDA parameters command, answered with the same code
        val cmd = EmbraceCommand(
            command = 0x8Eu,
            responseByte = 0x8Eu,
            bytes = ByteArray(0)
        )
        // The write callback reports only failures; after a successful write the caller is
        // answered from the response callback, so onResponse is invoked once per path.
        control.execute(
            cmd,
            { writeSucceeded ->
                if (!writeSucceeded) onResponse(Result.Failure(EmbraceCommandError.WRITE_FAILED))
            },
            { value, _ ->
                if (value == null) {
                    onResponse(Result.Failure(EmbraceCommandError.PACKET_PARSING))
                    return@execute
                }

                val packet = EDAParametersResponsePacket.builder(value)
                // A protocol error takes precedence over any parameters in the packet and is
                // reported as PACKET_PARSING.
                packet.error?.let {
                    if (it == EmbraceProtocolError.GENERIC) {
                        logger.e("Cannot read EDA parameters ${it} - maybe is P1 device")
                    } else {
                        logger.e("Cannot read EDA parameters ${it}")
                    }
                    onResponse(Result.Failure(EmbraceCommandError.PACKET_PARSING))
                    return@execute
                }

                packet.edaParameters?.let {
                    // Caches before persisting because persistEDAParameters reads the property;
                    // the listener is told before the caller's callback.
                    edaParameters = it
                    persistEDAParameters()

                    onEDAParameters?.invoke(it)
                    onResponse(Result.Success(it))
                    return@execute
                }
                // Reached when the packet has neither an error nor parameters.
                logger.e("Cannot read EDA parameters - missing value")
                onResponse(Result.Failure(EmbraceCommandError.PACKET_PARSING))
            }
        )
    }

    private fun persistEDAParameters() {
        // Nothing is written when no parameters are cached, so an earlier stored value stays in
        // place.
        val parameters = this.edaParameters ?: return
        EmbraceBluetoothDefaults.shared.edit()
            .putString(
                EDA_PARAMETERS_KEY,
                Base64.encodeToString(parameters.originalBytes, Base64.DEFAULT)
            )
            .apply()
    }

    /**
     * Cached parameters are deliberately kept across disconnections.
     */
    override fun onDisconnection() {
    }

    /**
     * True only while no parameters are cached; the coordinator uses it to decide whether to fetch
     * them.
     */
    val requireParameters get() = this.edaParameters == null

    companion object : EmbraceLoggerScope("EmbraceEDAHandler") {
        private const val EDA_PARAMETERS_KEY = "com.obrorix.embracebluetooth.eda-parameters"
    }

}
