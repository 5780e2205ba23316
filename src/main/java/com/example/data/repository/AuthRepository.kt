/*
 * Logs a user into either a shared demo account or one of a fixed table of premium accounts, and
 * records the outcome in the app settings entity read and written through the DAO. A premium login
 * binds the lowercased username to the device ID of the first device that signs in with it, by
 * storing an activation record. Later logins for that username from a different device ID are
 * refused. Every state change uses the same read-modify-write: read the settings, fall back to a
 * default entity when none exists, copy it with new flags, then write it back.
 */
package com.example.data.repository

import android.content.Context
import android.net.Uri
import android.provider.Settings
import com.example.data.local.AppSettingsEntity
import com.example.data.local.BulkSmsDao
import com.example.data.local.DeviceActivationEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * AuthRepository handles device-bound premium account credentials and access keys.
 * Access is initiated by a credential pair (username & password).
 * Upon successful login, the device ID is registered to the username permanently!
 * This prevents any other device from using the same key.
 */
class AuthRepository(
    private val dao: BulkSmsDao,
    private val context: Context
) {
    /**
     * Companion members need no repository instance, so callers holding only a Context can get the
     * device ID or build the upgrade link.
     */
    companion object {
        // Pre-compiled list of 50 account IDs and passwords
        val PREMIUM_CREDENTIALS = mapOf(
            "sms4271" to "pk9x7q2m",
            "sms8035" to "vt2n8k5r",
            "sms1194" to "qw6f3z9p",
            "sms6628" to "lm8j4x1c",
            "sms3350" to "zr7b2n6t",
            "sms9147" to "hk3v9m0q",
            "sms2286" to "dt5w1x8r",
            "sms7793" to "cn8m4v2k",
            "sms0518" to "bx6q7z3f",
            "sms4862" to "mp2r9k5w",
            "sms1930" to "fj8t3n6x",
            "sms6074" to "qz5v1c9m",
            "sms3287" to "wr7k2b8t",
            "sms8549" to "nx4m9q1v",
            "sms2401" to "tc6z8r3k",
            "sms9673" to "vb1n5j7m",
            "sms5218" to "kq8x2w4p",
            "sms0846" to "rm3v7c9n",
            "sms7362" to "zt5b1k6x",
            "sms1509" to "hn9q4v2r",
            "sms4785" to "pw6c3m8t",
            "sms8203" to "fx1z9k5b",
            "sms3691" to "vn7r2q4m",
            "sms6047" to "jt8w5x1c",
            "sms2958" to "mk4b9v7n",
            "sms7134" to "qx2c6r8t",
            "sms0876" to "zn5v1m3k",
            "sms4523" to "tr9q8x4w",
            "sms8169" to "cb3k7n2v",
            "sms1745" to "vm6x4r9t",
            "sms5382" to "fq1n8z5k",
            "sms9024" to "wr7c3v6m",
            "sms3617" to "kt2b9x4q",
            "sms6958" to "nm5v1r8c",
            "sms0289" to "zx8q4k2t",
            "sms4731" to "vb6m9n3r",
            "sms8456" to "tc1w7x5q",
            "sms2098" to "rk4v3b9m",
            "sms7620" to "xn8t2c6z",
            "sms1384" to "mq5r9v1k",
            "sms5917" to "wb2x4n8t",
            "sms9265" to "ck7m3q1v",
            "sms3540" to "zt9b6r4x",
            "sms6802" to "vn1k5m8c",
            "sms0417" to "rq3w7t2n",
            "sms4193" to "xm8c4v9k",
            "sms8756" to "tb2n6r1q",
            "sms2831" to "vk5x9m3w",
            "sms7049" to "nc4q1t8r",
            "sms1592" to "mz6v3b7x"
        )

        // WhatsApp contact details for upgrading the plan
        const val WHATSAPP_PHONE = "920000000000"
        const val WHATSAPP_UPGRADE_URL = "https://wa.me/920000000000"

        // Free Demo Variables
        const val DEMO_USERNAME = "Demo123"
        const val DEMO_PASSWORD = "Demo123"
        const val DEMO_SMS_LIMIT = 20

        /**
         * Reads the ANDROID_ID value from the platform's secure settings. A null result and any
         * thrown exception both turn into the same fixed placeholder string, so this never throws
         * and never returns null.
         */
        fun getDeviceId(context: Context): String {
            return try {
                val androidId = Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                androidId ?: "UNKNOWN_DEVICE_ID"
            } catch (e: Exception) {
                "UNKNOWN_DEVICE_ID"
            }
        }

        /**
         * Uri.encode percent-encodes the whole message, including the newline and spaces, so it
         * can be appended as a single text query parameter to the base link.
         */
        fun buildWhatsAppUpgradeUrl(deviceId: String): String {
            val text = "i want to Upgrade Bulk SMS\nMy Device ID : $deviceId"
            val encodedText = Uri.encode(text)
            return "$WHATSAPP_UPGRADE_URL?text=$encodedText"
        }
    }

    /**
     * Instance shortcut that passes the repository's own context to the companion helper, which is
     * the device ID checked against activation records.
     */
    fun getDeviceId(): String = getDeviceId(context)

    /**
     * Login with username and password credentials.
     */
    suspend fun attemptLogin(usernameInput: String, passwordInput: String): AuthResult = withContext(Dispatchers.IO) {
        // Surrounding whitespace in either field is ignored. A field made only of spaces becomes
        // empty and is rejected just below.
        val username = usernameInput.trim()
        val password = passwordInput.trim()

        if (username.isEmpty() || password.isEmpty()) {
            return@withContext AuthResult.Error("Please enter both username and password.")
        }

        // 1. Free Demo Account (Username: Demo123, Password: Demo123)
        if (username.equals(DEMO_USERNAME, ignoreCase = true) && password == DEMO_PASSWORD) {
            // The username matches case-insensitively but the password must match exactly. No
            // activation record is written for the demo account, and the stored username always
            // uses the constant's casing, whatever the user typed.
            val currentSettings = dao.getSettings() ?: AppSettingsEntity()
            dao.insertOrUpdateSettings(
                currentSettings.copy(
                    isPremium = false,
                    currentUsername = DEMO_USERNAME,
                    isLoggedIn = true
                )
            )
            return@withContext AuthResult.Success(isPremium = false, username = DEMO_USERNAME, message = "Logged in to Demo Account (Limit: $DEMO_SMS_LIMIT SMS)")
        }

        // 2. Premium Account Lookup
        val lowerUser = username.lowercase()
        // The table's keys are lowercase, so lowering the input makes the username lookup
        // case-insensitive. The password comparison on the next line stays case-sensitive.
        val validPassword = PREMIUM_CREDENTIALS[lowerUser]

        // An unknown username and a wrong password end in the same error message.
        if (validPassword != null && validPassword == password) {
            val currentDeviceId = getDeviceId()
            // Activation records are looked up by the lowercased username, the same key that is
            // stored on insert.
            val activationRecord = dao.getActivation(lowerUser)

            if (activationRecord != null) {
                // Key has already been mapped to a device
                if (activationRecord.deviceId != currentDeviceId) {
                    // The existing activation record is left as it is, so the first device keeps
                    // the account. This branch also writes no settings, so earlier session flags
                    // stay unchanged.
                    return@withContext AuthResult.Error("This account is already activated on another device")
                }
            } else {
                // Register this device ID to this username
                dao.insertActivation(
                    DeviceActivationEntity(
                        username = lowerUser,
                        passwordHash = password,
                        deviceId = currentDeviceId,
                        activatedAt = System.currentTimeMillis()
                    )
                )
            }

            // This point is reached only after the device check passes. On a first login, the
            // activation insert above has already run before this settings write.
            val currentSettings = dao.getSettings() ?: AppSettingsEntity()
            dao.insertOrUpdateSettings(
                currentSettings.copy(
                    isPremium = true,
                    currentUsername = lowerUser,
                    isLoggedIn = true
                )
            )

            // The returned username is the lowercased form, matching what was saved in settings.
            return@withContext AuthResult.Success(
                isPremium = true,
                username = lowerUser,
                message = "Premium Account Activated Successfully! Unlimited SMS & all features unlocked."
            )
        } else {
            return@withContext AuthResult.Error("Invalid username or password. Please verify your credentials.")
        }
    }

    /**
     * Logout from active session.
     */
    suspend fun logout(): Unit = withContext(Dispatchers.IO) {
        // Only isLoggedIn is cleared. isPremium and currentUsername keep their last values.
        val currentSettings = dao.getSettings() ?: AppSettingsEntity()
        dao.insertOrUpdateSettings(
            currentSettings.copy(
                isLoggedIn = false
            )
        )
    }

    /**
     * Instantly log in to the demo account.
     */
    suspend fun switchToDemo(): Unit = withContext(Dispatchers.IO) {
        // This makes the same settings change as a demo login, but without any credential check.
        // Activation records are not touched, so a premium username stays bound to the device that
        // activated it.
        val currentSettings = dao.getSettings() ?: AppSettingsEntity()
        dao.insertOrUpdateSettings(
            currentSettings.copy(
                isPremium = false,
                currentUsername = DEMO_USERNAME,
                isLoggedIn = true
            )
        )
    }
}
