package app.buffer.model

import com.obrorix.embracebuffer.Sample

/**
 * EDA sample.
 */
data class EdaSample(val tonic: UShort, val phasic: UShort) : Sample {
    /**
     * @return String representation of this EDA sample.
     */
    override fun toString() = "EDASample(tonic=$tonic, phasic=$phasic)"
}
