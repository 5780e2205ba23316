/*
 * Lists the top-level screen states: onboarding, login and main.
 */
package com.example.ui.viewmodel

enum class ScreenState {
    ONBOARDING, LOGIN, MAIN
}
