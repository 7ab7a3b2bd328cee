/*
 * Lists offer outcomes: three acceptance kinds, a financial lock, rejection.
 */
package com.example.architectgame

enum class OfferStatus { ACCEPTED, ACCEPTED_WITH_AID, ACCEPTED_WITH_SCHOLARSHIP, LOCKED_FINANCIAL, REJECTED }
