/*
 * Data class carrying a slide's title, description, icon and color; equality and copy cover all
 * four.
 */
package com.example.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class OnboardingSlide(
    val title: String,
    val description: String,
    val icon: ImageVector,
    val color: Color
)
