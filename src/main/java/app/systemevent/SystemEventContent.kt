package app.systemevent

import com.obrorix.embracebuffer.PropertiesConvertible

/**
 * Base class for the content of a [app.systemevent.LogSystemEvent].
 */
sealed class SystemEventContent : PropertiesConvertible
