/*
 * Holds one SIM subscription's id, slot index, display name and carrier name.
 */
package com.example.sms

data class SimCardInfo(
    val subscriptionId: Int,
    val simSlotIndex: Int,
    val displayName: String,
    val carrierName: String
)
