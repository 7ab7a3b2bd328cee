/*
 * Pairs a school id with an offer status, an optional scholarship, a remaining total and flavor
 * text.
 */
package com.example.architectgame

import androidx.annotation.Keep

@Keep
data class SchoolOffer(
    val schoolId: String,
    val status: OfferStatus,
    val scholarship: SchoolScholarship? = null,
    val remainingTotal: Int = 0,
    val flavorText: String = ""
)
