/*
 * Sends SMS text through Android's SmsManager to one recipient or to a list, optionally on a
 * chosen SIM subscription, and publishes bulk progress as a state flow. getAvailableSims supplies
 * subscription ids that sendSingleSms and executeBulkSend pass to getSmsManager. executeBulkSend
 * fills the template for each recipient with formatMessage, sends, reports through a callback and
 * waits between items. pause, resume and cancel set volatile flags, usually from another thread,
 * that the running loop reads; resetState returns the flow to Idle afterwards.
 */
package com.example.sms

import android.content.Context
import android.os.Build
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SmsSenderHelper(private val context: Context) {
    /**
     * Starts as Idle; executeBulkSend writes InProgress before each send and Completed at the end,
     * while pause and resume only rewrite an InProgress value.
     */
    private val _sendState = MutableStateFlow<BulkSendState>(BulkSendState.Idle)
    val sendState: StateFlow<BulkSendState> = _sendState.asStateFlow()

    /**
     * Volatile so flag writes from a caller's thread are seen by the coroutine running
     * executeBulkSend.
     */
    @Volatile
    private var isCancelled = false
    @Volatile
    private var isPaused = false

    /**
     * When the state is not InProgress only the flag changes; the loop still honours it before its
     * next item.
     */
    fun pause() {
        isPaused = true
        val current = _sendState.value
        if (current is BulkSendState.InProgress) {
            _sendState.value = current.copy(isPaused = true)
        }
    }

    fun resume() {
        isPaused = false
        val current = _sendState.value
        if (current is BulkSendState.InProgress) {
            _sendState.value = current.copy(isPaused = false)
        }
    }

    /**
     * Only sets the flag: the state changes when the loop next checks, so a cancel made during the
     * wait between items takes effect after that wait ends.
     */
    fun cancel() {
        isCancelled = true
    }

    /**
     * Called during a run, this also clears a pending cancel or pause.
     */
    fun resetState() {
        isCancelled = false
        isPaused = false
        _sendState.value = BulkSendState.Idle
    }

    fun getAvailableSims(): List<SimCardInfo> {
        val simList = mutableListOf<SimCardInfo>()
        try {
            // Any exception here, such as one from lacking phone-state permission, is swallowed
            // and the default entry below is used.
            val subManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
            val activeSubs = subManager?.activeSubscriptionInfoList
            if (!activeSubs.isNullOrEmpty()) {
                for (sub in activeSubs) {
                    // Missing names fall back to slot-based labels, so slot 0 becomes "SIM 1" and
                    // "Carrier 1".
                    simList.add(
                        SimCardInfo(
                            subscriptionId = sub.subscriptionId,
                            simSlotIndex = sub.simSlotIndex,
                            displayName = sub.displayName?.toString() ?: "SIM ${sub.simSlotIndex + 1}",
                            carrierName = sub.carrierName?.toString() ?: "Carrier ${sub.simSlotIndex + 1}"
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Ignore errors and fallback to default
        }

        // Fallback or default SIM
        if (simList.isEmpty()) {
            // The list is never empty; this entry's invalid id makes getSmsManager choose the
            // system default manager.
            simList.add(
                SimCardInfo(
                    subscriptionId = SubscriptionManager.INVALID_SUBSCRIPTION_ID,
                    simSlotIndex = 0,
                    displayName = "Default SIM",
                    carrierName = "System Default"
                )
            )
        }
        return simList
    }

    private fun getSmsManager(subscriptionId: Int): SmsManager {
        return if (subscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID) {
            // API 31 and later obtain the manager from the context; older levels use the static
            // factory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                context.getSystemService(SmsManager::class.java).createForSubscriptionId(subscriptionId)
            } else {
                @Suppress("DEPRECATION")
                SmsManager.getSmsManagerForSubscriptionId(subscriptionId)
            }
        } else {
            // Standard/Default fallback
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                context.getSystemService(SmsManager::class.java)
            } else {
                @Suppress("DEPRECATION")
                SmsManager.getDefault()
            }
        }
    }

    // Send one SMS, splitting long messages into parts
    fun sendSingleSms(phoneNumber: String, message: String, subscriptionId: Int = SubscriptionManager.INVALID_SUBSCRIPTION_ID): Result<Unit> {
        return try {
            // Keep only digits and '+' in the phone number
            val cleanPhone = phoneNumber.replace(Regex("[^0-9+]"), "").trim()
            // Input with no digits or plus signs, such as "abc", fails here before any SmsManager
            // is obtained.
            if (cleanPhone.isEmpty()) {
                return Result.failure(IllegalArgumentException("Phone number is empty"))
            }

            val smsManager = getSmsManager(subscriptionId)
            // Break long message into multipart messages
            val parts = smsManager.divideMessage(message)

            // divideMessage splits text by segment length; with no sent or delivery intents,
            // success means only that the call did not throw.
            if (parts.size > 1) {
                smsManager.sendMultipartTextMessage(cleanPhone, null, parts, null, null)
            } else {
                smsManager.sendTextMessage(cleanPhone, null, message, null, null)
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Placeholders match case-insensitively, so "Hi {NAME}" with a blank name gives "Hi Customer";
     * the phone is inserted as given, not cleaned.
     */
    fun formatMessage(template: String, name: String, phone: String): String {
        return template
            .replace("{name}", if (name.isNotBlank()) name else "Customer", ignoreCase = true)
            .replace("{phone}", phone, ignoreCase = true)
    }

    // Bulk sending flow suspend function with timing
    suspend fun executeBulkSend(
        recipients: List<Pair<String, String>>, // Name to Phone
        messageTemplate: String,
        subscriptionId: Int,
        delaySeconds: Int,
        onMessageSent: suspend (name: String, phone: String, message: String, success: Boolean, error: String?) -> Unit
    ): BulkSendState.Completed {
        // Both flags are cleared on entry, so a pause or cancel issued before this call is
        // discarded.
        isCancelled = false
        isPaused = false
        var successCount = 0
        var failedCount = 0
        val total = recipients.size

        for (index in recipients.indices) {
            // Handling pause
            while (isPaused && !isCancelled) {
                // Polls every 500 ms; a cancel ends the wait and is then caught by the check
                // below.
                delay(500)
            }

            // Cancellation is checked only before each item, after any pause wait, so a send
            // already started finishes first and a cancel made while paused sends nothing more.
            // The processed count is the index; a cancel seen before the third item reports 2.
            if (isCancelled) {
                return BulkSendState.Completed(index, successCount, failedCount, true).also { _sendState.value = it }
            }

            val (name, phone) = recipients[index]
            val finalMessage = formatMessage(messageTemplate, name, phone)

            // currentIndex is 1-based, so the first recipient shows as 1 of total; the counts
            // cover only earlier sends.
            _sendState.value = BulkSendState.InProgress(
                currentIndex = index + 1,
                totalRecipients = total,
                currentRecipientName = name,
                currentRecipientPhone = phone,
                successCount = successCount,
                failedCount = failedCount,
                isPaused = false
            )

            // A failed send is counted and reported but does not stop the loop.
            val result = sendSingleSms(phone, finalMessage, subscriptionId)
            if (result.isSuccess) {
                successCount++
                onMessageSent(name, phone, finalMessage, true, null)
            } else {
                failedCount++
                onMessageSent(name, phone, finalMessage, false, result.exceptionOrNull()?.localizedMessage ?: "Unknown error")
            }

            // Apply delay before the next item (except for the last one)
            if (index < total - 1 && !isCancelled) {
                // The Long multiplication avoids Int overflow, e.g. 5 seconds becomes 5000 ms;
                // zero or negative values return at once.
                delay(delaySeconds * 1000L)
            }
        }

        // An empty list reaches here directly and reports Completed with all counts zero, never
        // passing through InProgress.
        val completed = BulkSendState.Completed(total, successCount, failedCount, false)
        _sendState.value = completed
        return completed
    }
}
