/*
 * Builds fixed light and dark Material 3 color schemes from brand color constants. A composable
 * then chooses one scheme and wraps content in MaterialTheme with it and Typography. A preference
 * string decides first whether the theme is dark. Only after that can the dynamicColor flag, on
 * Android 12 or later, swap the fixed scheme for a wallpaper-derived one of the same darkness.
 */
package com.example.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Any color role not passed here keeps the default value from lightColorScheme.
 */
private val LightColorScheme = lightColorScheme(
    primary = BrandBluePrimary,
    onPrimary = BrandBlueOnPrimary,
    primaryContainer = BrandBlueContainer,
    onPrimaryContainer = BrandBlueOnContainer,

    secondary = BrandTealSecondary,
    onSecondary = Color.White,
    secondaryContainer = BrandTealContainer,
    onSecondaryContainer = BrandTealOnContainer,

    tertiary = BrandAmberTertiary,
    onTertiary = Color.White,
    tertiaryContainer = BrandAmberContainer,
    onTertiaryContainer = BrandAmberOnContainer,

    background = LightBackground,
    onBackground = LightOnBackground,
    surface = LightSurface,
    onSurface = LightOnSurface,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightOnSurfaceVariant,

    error = StatusError,
    onError = Color.White,
    outline = LightOutline
)

/**
 * The dark scheme mirrors the light roles, but its secondary and tertiary on-colors are literal
 * dark colors rather than white. Error and onError are shared with the light scheme.
 */
private val DarkColorScheme = darkColorScheme(
    primary = DarkBrandBluePrimary,
    onPrimary = DarkBrandBlueOnPrimary,
    primaryContainer = DarkBrandBlueContainer,
    onPrimaryContainer = DarkBrandBlueOnContainer,

    secondary = DarkBrandTealSecondary,
    onSecondary = Color(0xFF042F2E),
    secondaryContainer = DarkBrandTealContainer,
    onSecondaryContainer = DarkBrandTealOnContainer,

    tertiary = DarkBrandAmberTertiary,
    onTertiary = Color(0xFF451A03),
    tertiaryContainer = DarkBrandAmberContainer,
    onTertiaryContainer = DarkBrandAmberOnContainer,

    background = DarkBackground,
    onBackground = DarkOnBackground,
    surface = DarkSurface,
    onSurface = DarkOnSurface,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = DarkOnSurfaceVariant,

    error = StatusError,
    onError = Color.White,
    outline = DarkOutline
)

@Composable
fun MyApplicationTheme(
    themePreference: String = "SYSTEM",
    // Vibrant custom color scheme by default (set to false to use
    // custom brand colors). Set to true to use modern Android 12+ Dynamic Color.
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val systemDark = isSystemInDarkTheme()
    // Only the exact strings "LIGHT" and "DARK" force a mode. "SYSTEM", an unknown value or a
    // different casing such as "dark" all follow the system setting.
    val isDark = when (themePreference) {
        "LIGHT" -> false
        "DARK" -> true
        else -> systemDark
    }

    // The context is needed only by the dynamic scheme builders.
    val context = LocalContext.current
    val colorScheme = when {
        // The dynamic schemes require API 31 (S). For example, with dynamicColor true on API 30
        // and "DARK", this branch is skipped and DarkColorScheme is used.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            if (isDark) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        isDark -> DarkColorScheme
        else -> LightColorScheme
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
