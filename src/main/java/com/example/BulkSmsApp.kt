/*
 * Builds shared data and SMS objects once per process on first use, and exposes the running
 * application through a static accessor.
 */
package com.example

import android.app.Application
import com.example.data.local.AppDatabase
import com.example.data.repository.AuthRepository
import com.example.data.repository.BulkSmsRepository
import com.example.sms.SmsSenderHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Top-level Application class.
 *
 * Lazily initialises the Room database and exposes single instances of
 * [BulkSmsRepository], [AuthRepository] and [SmsSenderHelper].
 */
class BulkSmsApp : Application() {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the rest of this scope.
     */
    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Both repositories reach their DAO through this property, so touching either one opens the
     * database.
     */
    val database by lazy { AppDatabase.getDatabase(this, applicationScope) }
    val repository by lazy { BulkSmsRepository(database.bulkSmsDao()) }
    val authRepository by lazy { AuthRepository(database.bulkSmsDao(), this) }
    val smsSenderHelper by lazy { SmsSenderHelper(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        /**
         * Set in onCreate; calling getInstance earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: BulkSmsApp

        fun getInstance(): BulkSmsApp = instance
    }
}
