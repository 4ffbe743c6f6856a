package com.obrorix.embrace.datamodel.events.seizure

import com.obrorix.embrace.datamodel.events.ReviewContextType
import com.obrorix.embrace.datamodel.events.ReviewContextTypeSerializer
import com.obrorix.embrace.datamodel.events.ReviewStatusType
import com.obrorix.embrace.datamodel.events.ReviewStatusTypeSerializer
import kotlinx.serialization.Serializable

// Rappresenta la revisione di una crisi
@Serializable
data class SeizureReview(
    val id: Long, // id della revisione
    val createdByUserId: Long, // userId che ha creato la revisione
    val timestamp: Long, // quando è iniziata la crisi
    val duration: Long, // quanto è durata la crisi
    @Serializable(with = ReviewContextTypeSerializer::class)
    val context: ReviewContextType, // tipologia di contesto della crisi
    @Serializable(with = ReviewStatusTypeSerializer::class)
    val status: ReviewStatusType, // stato revisione
    val note: String? = null, // nota opzionale nel caso l'utente inserisca una spiegazione
    val createdAt: Long, // quando è stata creata la revisione
)
