/*
 * Runs one SMS campaign at a time in a foreground service. It sends to each recipient in turn with
 * a delay between sends, and saves progress after every send so that a later start resumes from
 * the stored index. Callers use the companion helpers, which send intents that onStartCommand
 * handles. A start launches the sending coroutine, while pause, resume and stop only flip the
 * volatile flags the loop polls and write the campaign status. The companion state flows expose
 * the running campaign id and pause state to observers, and cleanupAndStop resets them. A partial
 * wake lock is taken when the service is created and released when it stops.
 */
package com.example.sms

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import com.example.BulkSmsApp
import com.example.MainActivity
import com.example.data.local.SmsLogEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray

class BulkSmsForegroundService : Service() {

    companion object {
        const val CHANNEL_ID = "bulk_sms_foreground_channel"
        const val NOTIFICATION_ID = 2026
        const val ACTION_START_CAMPAIGN = "com.example.sms.action.START_CAMPAIGN"
        const val ACTION_PAUSE_CAMPAIGN = "com.example.sms.action.PAUSE_CAMPAIGN"
        const val ACTION_RESUME_CAMPAIGN = "com.example.sms.action.RESUME_CAMPAIGN"
        const val ACTION_STOP_CAMPAIGN = "com.example.sms.action.STOP_CAMPAIGN"
        const val EXTRA_CAMPAIGN_ID = "extra_campaign_id"

        // Reactive state holders supervising the background execution
        private val _runningCampaignId = MutableStateFlow<Long?>(null)
        /**
         * Null while no campaign runs; set on start and cleared in cleanupAndStop. Because it
         * lives in the companion, observers can collect it without a reference to a service
         * instance.
         */
        val runningCampaignId: StateFlow<Long?> = _runningCampaignId.asStateFlow()

        private val _isServicePaused = MutableStateFlow(false)
        /**
         * Mirrors the isPaused flag for observers; cleanupAndStop resets it to false so a finished
         * or stopped run never reads as paused.
         */
        val isServicePaused: StateFlow<Boolean> = _isServicePaused.asStateFlow()

        // Helper functions to dispatch interactions to the service
        fun startCampaign(context: Context, campaignId: Long) {
            val intent = Intent(context, BulkSmsForegroundService::class.java).apply {
                action = ACTION_START_CAMPAIGN
                putExtra(EXTRA_CAMPAIGN_ID, campaignId)
            }
            // From Android O on, a start that may come from the background must use
            // startForegroundService, and the service must then call startForeground soon. The
            // start branch of onStartCommand does this before launching work.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        /**
         * Pause, resume and stop use plain startService and act on activeCampaignId, which stays
         * -1 until a start with a valid id has arrived in this service instance.
         */
        fun pauseCampaign(context: Context) {
            val intent = Intent(context, BulkSmsForegroundService::class.java).apply {
                action = ACTION_PAUSE_CAMPAIGN
            }
            context.startService(intent)
        }

        fun resumeCampaign(context: Context) {
            val intent = Intent(context, BulkSmsForegroundService::class.java).apply {
                action = ACTION_RESUME_CAMPAIGN
            }
            context.startService(intent)
        }

        fun stopCampaign(context: Context) {
            val intent = Intent(context, BulkSmsForegroundService::class.java).apply {
                action = ACTION_STOP_CAMPAIGN
            }
            context.startService(intent)
        }
    }

    // Private service coroutine context
    private val serviceJob = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.IO + serviceJob)

    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * -1 means no campaign has been started in this instance. The pause, resume and stop branches
     * write their status to this id.
     */
    private var activeCampaignId: Long = -1L
    /**
     * Volatile because onStartCommand writes these flags on the main thread while the sending
     * coroutine reads them on an IO thread.
     */
    @Volatile
    private var isPaused: Boolean = false
    @Volatile
    private var isStopped: Boolean = false

    /**
     * Keeps the sending coroutine so that a second start cancels the previous run before the new
     * one launches.
     */
    private var activeJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
        // The wake lock is taken once per service creation, not per campaign, and is released by
        // cleanupAndStop.
        acquireWakeLock()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        // A missing extra gives the default -1, and so does a null intent, so a start without a
        // campaign id is ignored.
        val campaignId = intent?.getLongExtra(EXTRA_CAMPAIGN_ID, -1L) ?: -1L

        when (action) {
            ACTION_START_CAMPAIGN -> {
                // A start with no id does nothing, not even call startForeground.
                if (campaignId != -1L) {
                    activeCampaignId = campaignId
                    _runningCampaignId.value = campaignId
                    isPaused = false
                    isStopped = false
                    _isServicePaused.value = false

                    // Initialize foreground immediately
                    startForeground(NOTIFICATION_ID, buildNotification("Starting Campaign...", 0, 0, false))
                    startCampaignExecution(campaignId)
                }
            }
            ACTION_PAUSE_CAMPAIGN -> {
                isPaused = true
                _isServicePaused.value = true
                // The status write runs off the main thread in serviceScope, and the notification
                // update below does not wait for it.
                serviceScope.launch {
                    (application as BulkSmsApp).repository.updateCampaignStatus(activeCampaignId, "PAUSED")
                }
                // A total of 0 makes buildNotification show an indeterminate progress bar, because
                // the paused notice has no index to report.
                updateNotification("Campaign Paused", 0, 0, true)
            }
            ACTION_RESUME_CAMPAIGN -> {
                isPaused = false
                _isServicePaused.value = false
                serviceScope.launch {
                    (application as BulkSmsApp).repository.updateCampaignStatus(activeCampaignId, "RUNNING")
                }
                updateNotification("Campaign Resumed", 0, 0, false)
            }
            ACTION_STOP_CAMPAIGN -> {
                // Setting the flag first lets the sending loop end at its next check.
                // cleanupAndStop runs only after the STOPPED write, inside the same coroutine.
                isStopped = true
                serviceScope.launch {
                    (application as BulkSmsApp).repository.updateCampaignStatus(activeCampaignId, "STOPPED")
                    cleanupAndStop()
                }
            }
        }

        // If the system kills the process, the service is not recreated, so an interrupted
        // campaign continues only when started again, from its saved currentIndex.
        return START_NOT_STICKY
    }

    private fun startCampaignExecution(campaignId: Long) {
        activeJob?.cancel()
        activeJob = serviceScope.launch {
            val app = application as BulkSmsApp
            val repository = app.repository
            val smsHelper = app.smsSenderHelper

            // A missing campaign stops the service without writing any status.
            val campaign = repository.getCampaignById(campaignId)
            if (campaign == null) {
                cleanupAndStop()
                return@launch
            }

            // Load list of recipients from JSON format storage
            val recipients = mutableListOf<Pair<String, String>>()
            try {
                // Each element is read as an object; a missing name becomes "Customer" and a
                // missing phone an empty string. Any parse error, such as a non-object element,
                // stops the service and leaves the stored status unchanged.
                val jsonArray = JSONArray(campaign.recipientsJson)
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray.getJSONObject(i)
                    recipients.add(Pair(obj.optString("name", "Customer"), obj.optString("phone", "")))
                }
            } catch (e: Exception) {
                cleanupAndStop()
                return@launch
            }

            // An empty list is marked COMPLETED at once, with no sends and no notification
            // progress.
            if (recipients.isEmpty()) {
                repository.updateCampaignStatus(campaignId, "COMPLETED")
                cleanupAndStop()
                return@launch
            }

            // Set campaign status to RUNNING
            repository.updateCampaignStatus(campaignId, "RUNNING")

            // Counts and start index come from the stored campaign, so a resumed run continues
            // them. For example, currentIndex 3 with 10 recipients sends indices 3 through 9.
            var currentSuccess = campaign.successCount
            var currentFailed = campaign.failedCount
            val startIndex = campaign.currentIndex

            val messageTemplate = campaign.messageTemplate
            val targetSimId = campaign.simSubscriptionId
            val intervalSeconds = campaign.delaySeconds

            // Sending loop with safety checks
            for (index in startIndex until recipients.size) {
                // Check stopped condition
                if (isStopped) {
                    repository.updateCampaignProgress(campaignId, index, currentSuccess, currentFailed, "STOPPED")
                    cleanupAndStop()
                    return@launch
                }

                // Handle pause loop state check continuously
                while (isPaused && !isStopped) {
                    // Polls every 500 ms. A stop during the pause also breaks the wait, and the
                    // check below saves STOPPED at this index, so this recipient is retried on a
                    // later start.
                    delay(500)
                }

                if (isStopped) {
                    repository.updateCampaignProgress(campaignId, index, currentSuccess, currentFailed, "STOPPED")
                    cleanupAndStop()
                    return@launch
                }

                // Verify free trial limits before sending
                val settings = repository.getSettings()
                // Settings are read again before every send. On a non-premium account with 20 or
                // more sent, the campaign is saved as PAUSED at this index so a later start
                // resumes here. Null settings skip the check.
                if (settings != null && !settings.isPremium && settings.smsSentCount >= 20) {
                    repository.updateCampaignProgress(campaignId, index, currentSuccess, currentFailed, "PAUSED")
                    updateNotification("Demo Limit (20 SMS) Reached", index, recipients.size, true)
                    cleanupAndStop()
                    return@launch
                }

                val (customerName, customerPhone) = recipients[index]
                // The template is filled per recipient, and the same text goes both to the send
                // and to the log entry.
                val formattedMessage = smsHelper.formatMessage(messageTemplate, customerName, customerPhone)

                // Show real-time dynamic notification progress
                updateNotification("Sending to $customerName ($customerPhone)", index + 1, recipients.size, false)

                // Execute real SMS transmission
                val sendResult = smsHelper.sendSingleSms(customerPhone, formattedMessage, targetSimId)

                // Only a successful send raises the stored SMS count that the trial check reads. A
                // failure is logged with the exception's message, or with "Failed to send" when
                // there is none.
                if (sendResult.isSuccess) {
                    currentSuccess++
                    repository.incrementSmsCount(1)
                    repository.addLog(
                        SmsLogEntity(
                            recipientName = customerName,
                            recipientPhone = customerPhone,
                            messageContent = formattedMessage,
                            status = "SENT",
                            simSlot = campaign.simSlotName
                        )
                    )
                } else {
                    currentFailed++
                    val errorReason = sendResult.exceptionOrNull()?.localizedMessage ?: "Failed to send"
                    repository.addLog(
                        SmsLogEntity(
                            recipientName = customerName,
                            recipientPhone = customerPhone,
                            messageContent = formattedMessage,
                            status = "FAILED",
                            simSlot = campaign.simSlotName,
                            errorMessage = errorReason
                        )
                    )
                }

                // Progress checkpoint update. A pause or stop that came during the send keeps its
                // status.
                repository.updateCampaignProgress(
                    id = campaignId,
                    currentIndex = index + 1,
                    successCount = currentSuccess,
                    failedCount = currentFailed,
                    status = if (isStopped) "STOPPED" else if (isPaused) "PAUSED" else "RUNNING"
                )

                // Wait for customizable seconds before sending next SMS
                if (index < recipients.size - 1 && !isStopped) {
                    // For example, 5 delay seconds wait 5000 ms. No wait follows the last
                    // recipient or a stop. A pause that arrives during this wait takes effect in
                    // the pause loop at the top of the next iteration.
                    delay(intervalSeconds * 1000L)
                }
            }

            // Loop finished all items
            repository.updateCampaignProgress(
                id = campaignId,
                currentIndex = recipients.size,
                successCount = currentSuccess,
                failedCount = currentFailed,
                status = "COMPLETED"
            )
            // Reached only after every index has been processed, so the final write above sets
            // currentIndex to the list size. The pause at 1500 ms then keeps this notice on screen
            // before removal.
            updateNotification("Campaign Completed: $currentSuccess Sent, $currentFailed Failed", recipients.size, recipients.size, false)

            // Wait to let user read notice before actual removal
            delay(1500)
            cleanupAndStop()
        }
    }

    private fun acquireWakeLock() {
        try {
            // Failures here are swallowed, so the campaign still runs without a wake lock.
            val pm = getSystemService(Context.POWER_SERVICE) as? PowerManager
            wakeLock = pm?.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "BulkSmsPro::DispatchWakeLock"
            )
            // Held for at most 2 hours
            wakeLock?.acquire(120 * 60 * 1000L)
        } catch (e: Exception) {
        }
    }

    private fun releaseWakeLock() {
        try {
            // Checking isHeld first avoids releasing twice, because cleanupAndStop can run more
            // than once, for example after a stop and again in onDestroy.
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Resets the shared flows so observers see no running campaign, then removes the notification
     * and ends the service. It does not cancel activeJob; each caller inside the coroutine returns
     * right after, and onDestroy cancels the whole scope.
     */
    private fun cleanupAndStop() {
        _runningCampaignId.value = null
        _isServicePaused.value = false
        releaseWakeLock()

        // Remove from foreground and stop the service
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Bulk SMS Background Dispatcher",
                NotificationManager.IMPORTANCE_LOW // Low importance: no sound
            ).apply {
                description = "Shows continuous sending progress for active Bulk SMS campaigns when minimized"
                setShowBadge(false)
            }
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(channel)
        }
    }

    /**
     * Rebuilt on every update. The first action toggles between pause and resume according to the
     * paused argument. Request codes 1 and 2 keep the toggle and stop pending intents apart, and
     * code 0 opens the app.
     */
    private fun buildNotification(statusText: String, current: Int, total: Int, paused: Boolean): Notification {
        val mainIntent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity forward instead
            // of stacking a new copy.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val mainPendingIntent = PendingIntent.getActivity(this, 0, mainIntent, pendingIntentFlag)

        // Pause intent
        val pauseIntent = Intent(this, BulkSmsForegroundService::class.java).apply {
            action = if (paused) ACTION_RESUME_CAMPAIGN else ACTION_PAUSE_CAMPAIGN
        }
        val pausePendingIntent = PendingIntent.getService(this, 1, pauseIntent, pendingIntentFlag)

        // Stop intent
        val stopIntent = Intent(this, BulkSmsForegroundService::class.java).apply {
            action = ACTION_STOP_CAMPAIGN
        }
        val stopPendingIntent = PendingIntent.getService(this, 2, stopIntent, pendingIntentFlag)

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(if (paused) "Bulk SMS (Paused)" else "Bulk SMS Campaign Running")
            .setContentText(statusText)
            .setContentIntent(mainPendingIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)

        // A positive total shows a determinate bar; for example, current 3 of total 10 fills 30
        // percent. A total of 0 shows an indeterminate bar.
        if (total > 0) {
            builder.setProgress(total, current, false)
        } else {
            builder.setProgress(0, 0, true)
        }

        // Attach Action controls inside the notification bar
        builder.addAction(
            if (paused) android.R.drawable.ic_media_play else android.R.drawable.ic_media_pause,
            if (paused) "Resume" else "Pause",
            pausePendingIntent
        )
        builder.addAction(
            android.R.drawable.ic_menu_close_clear_cancel,
            "Stop",
            stopPendingIntent
        )

        return builder.build()
    }

    private fun updateNotification(statusText: String, current: Int, total: Int, paused: Boolean) {
        // Reposting under the same NOTIFICATION_ID replaces the foreground notification in place,
        // and setOnlyAlertOnce keeps these updates silent.
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        manager?.notify(NOTIFICATION_ID, buildNotification(statusText, current, total, paused))
    }

    override fun onDestroy() {
        cleanupAndStop()
        // Cancelling the scope ends the sending coroutine and any status writes still pending when
        // the service is destroyed.
        serviceScope.cancel()
        super.onDestroy()
    }
}
