/*
 * Represents an authentication outcome: a success carrying premium flag, username and message, or
 * an error message.
 */
package com.example.data.repository

sealed class AuthResult {
    data class Success(
        val isPremium: Boolean,
        val username: String,
        val message: String
    ) : AuthResult()
    data class Error(val message: String) : AuthResult()
}
