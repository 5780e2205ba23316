/*
 * Records one send attempt as a log entry tagged with the fixed SIM label. It raises the sent
 * count only on success, so failures are logged but never counted.
 */
package com.example.ui.viewmodel

import com.example.data.local.SmsLogEntity
import com.example.data.repository.BulkSmsRepository

internal class BulkSmsLogAction(
    private val repository: BulkSmsRepository,
    private val simLabel: String
) {
    suspend operator fun invoke(name: String, phone: String, message: String, success: Boolean, errorMsg: String?) {
        val log = SmsLogEntity(
            recipientName = name,
            recipientPhone = phone,
            messageContent = message,
            status = if (success) "SENT" else "FAILED",
            simSlot = simLabel,
            errorMessage = errorMsg
        )
        // The log is written first, so if addLog throws, the count is not incremented.
        repository.addLog(log)
        if (success) {
            repository.incrementSmsCount(1)
        }
    }
}
