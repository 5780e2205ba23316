/*
 * Lets ViewModelProvider construct a MainViewModel with the two repositories and the SMS helper
 * passed in.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.data.repository.AuthRepository
import com.example.data.repository.BulkSmsRepository
import com.example.sms.SmsSenderHelper

class MainViewModelFactory(
    private val repository: BulkSmsRepository,
    private val authRepository: AuthRepository,
    private val smsHelper: SmsSenderHelper
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype of MainViewModel, such as
        // ViewModel itself. Any unrelated class throws.
        if (modelClass.isAssignableFrom(MainViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MainViewModel(repository, authRepository, smsHelper) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
