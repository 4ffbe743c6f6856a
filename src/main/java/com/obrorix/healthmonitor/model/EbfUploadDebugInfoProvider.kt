/*
 * Marks a provider of EbfUploadDebugInfo through the generic HasDebugInfo contract.
 */
package com.obrorix.healthmonitor.model

import app.aura.EbfUploadDebugInfo
import com.obrorix.healthmonitor.utils.HasDebugInfo

interface EbfUploadDebugInfoProvider : HasDebugInfo<EbfUploadDebugInfo>
