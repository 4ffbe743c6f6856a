package com.obrorix.embrace.datamodel

import kotlinx.serialization.Serializable

/**
 * Body of the clinical trial agreement endpoints, sent and echoed back as it is.
 */
@Serializable
class ClinicalTrialAgreement
