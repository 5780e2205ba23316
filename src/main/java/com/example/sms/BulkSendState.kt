/*
 * Models a bulk SMS send as one of three states: idle, in progress with per-recipient counters, or
 * completed.
 */
package com.example.sms

sealed class BulkSendState {
    object Idle : BulkSendState()
    /**
     * isPaused defaults to false, so an InProgress built without it counts as running.
     */
    data class InProgress(
        val currentIndex: Int,
        val totalRecipients: Int,
        val currentRecipientName: String,
        val currentRecipientPhone: String,
        val successCount: Int,
        val failedCount: Int,
        val isPaused: Boolean = false
    ) : BulkSendState()
    /**
     * cancelled defaults to false; totalSent is stored separately from the success and failure
     * counts.
     */
    data class Completed(
        val totalSent: Int,
        val successCount: Int,
        val failedCount: Int,
        val cancelled: Boolean = false
    ) : BulkSendState()
}
