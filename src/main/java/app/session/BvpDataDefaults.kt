package app.session

object BvpDataDefaults {

    /**
     * Has no values, so buildSession leaves the bvp velmemex unset.
     */
    fun empty(): BvpData {
        return BvpData(
                timestampStart = 0,
                samplingFrequency = 0f,
                values = emptyList()
        )
    }
}
