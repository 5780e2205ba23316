/*
 * Declares the Room database over eight entity tables, hands out one shared instance per process,
 * and fills a newly created database with demo settings, groups, contacts and templates.
 * getDatabase builds the database with destructive migration fallback and a DatabaseCallback, then
 * caches it in INSTANCE. Room runs onCreate when it first creates the tables, which happens on
 * first open rather than in build(). onCreate then launches a coroutine on the caller's scope that
 * seeds data through the DAO. Seeding reaches the DAO through INSTANCE, so that field must be
 * assigned before anything opens the database.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * exportSchema is off, so no schema file is written. When the stored version differs from 8 and no
 * migration exists, the destructive fallback drops every table. Raising this number therefore
 * wipes contacts, logs and campaigns and triggers seeding again.
 */
@Database(
    entities = [
        ContactEntity::class,
        GroupEntity::class,
        SmsTemplateEntity::class,
        ScheduledSmsEntity::class,
        SmsLogEntity::class,
        AppSettingsEntity::class,
        DeviceActivationEntity::class,
        CampaignEntity::class
    ],
    version = 8,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    /**
     * Every table in this database is read and written through this single DAO, whose
     * implementation Room generates.
     */
    abstract fun bulkSmsDao(): BulkSmsDao

    companion object {
        /**
         * Volatile makes the assignment inside the lock visible to threads that take the unlocked
         * fast path.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * The application context is used so the database holds no Activity. The scope runs the
         * seeding coroutine; if it is cancelled first, seeding may stop partway or never start.
         */
        fun getDatabase(context: Context, scope: CoroutineScope): AppDatabase {
            // Returns the cached instance without locking; otherwise builds it while holding the
            // companion object's monitor.
            return INSTANCE ?: synchronized(this) {
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "bulk_sms_marketing_db"
                )
                    .fallbackToDestructiveMigration()
                    .addCallback(DatabaseCallback(scope))
                    .build()
                // This must happen before the database is first opened, because onCreate reads
                // INSTANCE to reach the DAO.
                INSTANCE = instance
                instance
            }
        }

        /**
         * Room calls onCreate only when the database file is created, on first use or after a
         * destructive fallback, and not on every open. Seed rows are therefore inserted once per
         * fresh database.
         */
        private class DatabaseCallback(private val scope: CoroutineScope) : Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                // If INSTANCE is still null at this point, nothing is seeded. The inserts are
                // moved to Dispatchers.IO because onCreate cannot call suspend DAO methods
                // directly.
                INSTANCE?.let { database ->
                    scope.launch(Dispatchers.IO) {
                        populateInitialData(database.bulkSmsDao())
                    }
                }
            }

            /**
             * Inserts run one after another in this coroutine: settings, then groups, contacts and
             * templates, with no enclosing transaction. A failure partway keeps the rows already
             * written. The settings row uses id 1, the only id the DAO's settings queries read.
             * Here defaultSimIndex is -1, which differs from the entity default of 0.
             */
            private suspend fun populateInitialData(dao: BulkSmsDao) {
                // Initial settings
                dao.insertOrUpdateSettings(
                    AppSettingsEntity(
                        id = 1,
                        isPremium = false,
                        currentUsername = "Demo123",
                        sendDelaySeconds = 2,
                        defaultSimIndex = -1,
                        themeMode = "SYSTEM",
                        hasCompletedOnboarding = false,
                        isLoggedIn = true
                    )
                )

                // Sample Groups
                val defaultGroups = listOf(
                    GroupEntity(name = "VIP Customers", description = "High-value loyal clients", colorHex = "#2563EB"),
                    GroupEntity(name = "New Leads", description = "Inquiries & recent prospects", colorHex = "#059669"),
                    GroupEntity(name = "Promo Campaign", description = "Target for seasonal discount SMS", colorHex = "#D97706"),
                    GroupEntity(name = "Follow Ups", description = "Clients needing secondary reminder", colorHex = "#7C3AED")
                )
                // Each group goes through insertGroup separately. Their names are the keys that
                // the contacts below refer to.
                for (group in defaultGroups) {
                    dao.insertGroup(group)
                }

                // Sample Contacts
                val sampleContacts = listOf(
                    ContactEntity(name = "Sarah Jenkins", phoneNumber = "+12025550143", groupName = "VIP Customers", notes = "Prefers morning messages"),
                    ContactEntity(name = "Michael Chen", phoneNumber = "+12025550189", groupName = "New Leads", notes = "Interested in catalog"),
                    ContactEntity(name = "Aisha Khan", phoneNumber = "+12025550125", groupName = "VIP Customers", notes = "Regular repeat buyer"),
                    ContactEntity(name = "David Miller", phoneNumber = "+12025550174", groupName = "Promo Campaign", notes = "Holiday shopper")
                )
                // Contacts are tied to groups by groupName text, not by id. Passing the id of the
                // VIP Customers group to getContactsByGroup returns the two contacts whose
                // groupName is exactly that string.
                dao.insertContacts(sampleContacts)

                // Sample Templates
                val defaultTemplates = listOf(
                    SmsTemplateEntity(
                        title = "Special Discount Offer",
                        content = "Hello {name}! Enjoy an exclusive 25% discount this weekend with code SAVE25. Visit our store or reply to claim your deal!",
                        category = "Promotions",
                        isPremiumTemplate = false
                    ),
                    SmsTemplateEntity(
                        title = "Appointment Reminder",
                        content = "Hi {name}, this is a friendly reminder of your scheduled appointment with us tomorrow. Please reply YES to confirm or call us to adjust.",
                        category = "Reminders",
                        isPremiumTemplate = false
                    ),
                    SmsTemplateEntity(
                        title = "Payment Due Notice",
                        content = "Dear {name}, your outstanding invoice is scheduled for payment. Please settle your account to ensure uninterrupted service.",
                        category = "Billing",
                        isPremiumTemplate = false
                    ),
                    SmsTemplateEntity(
                        title = "VIP Early Access (Pro)",
                        content = "Dear {name}, as our VIP client, you are cordially invited to private pre-launch access starting tomorrow. Extra perks await!",
                        category = "VIP",
                        isPremiumTemplate = true
                    ),
                    SmsTemplateEntity(
                        title = "Festival Greetings (Pro)",
                        content = "Warmest holiday wishes to you and your loved ones from all of us! Wishing you a season filled with peace, joy, and prosperity.",
                        category = "Greetings",
                        isPremiumTemplate = true
                    ),
                    SmsTemplateEntity(
                        title = "Customer Feedback (Pro)",
                        content = "Hi {name}, we appreciate your trust in our service! How would you rate your recent experience from 1 to 5? Reply with your rating.",
                        category = "Feedback",
                        isPremiumTemplate = true
                    )
                )
                // Three of the six templates are flagged as premium. The {name} token is stored as
                // literal text.
                dao.insertTemplates(defaultTemplates)
            }
        }
    }
}
