/*
 * Describes one navigation entry: its tab, label, icon and test tag.
 */
package com.example

import androidx.compose.ui.graphics.vector.ImageVector
import com.example.ui.viewmodel.AppTab

data class NavigationItemData(
    val tab: AppTab,
    val label: String,
    val icon: ImageVector,
    val testTag: String
)
