/*
 * Defines top-level Compose Color constants: brand, background and surface colors for a light set
 * and a matching Dark-prefixed set, plus status highlights. Each value is a 32-bit ARGB literal
 * whose leading FF byte makes it fully opaque.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Core Brand Blues
val BrandBluePrimary = Color(0xFF1D4ED8)
val BrandBlueOnPrimary = Color(0xFFFFFFFF)
val BrandBlueContainer = Color(0xFFDBEAFE)
val BrandBlueOnContainer = Color(0xFF1E3A8A)

// Complementary Teal
val BrandTealSecondary = Color(0xFF0F766E)
val BrandTealContainer = Color(0xFFCCFBF1)
val BrandTealOnContainer = Color(0xFF115E59)

// Complementary Amber/Warning
val BrandAmberTertiary = Color(0xFFB45309)
val BrandAmberContainer = Color(0xFFFEF3C7)
val BrandAmberOnContainer = Color(0xFF78350F)

// Light Background / Surface Colors
val LightBackground = Color(0xFFF8FAFC)
/**
 * LightOnBackground and LightOnSurface hold the same value, so changing only one makes them
 * differ.
 */
val LightOnBackground = Color(0xFF0F172A)
val LightSurface = Color(0xFFFFFFFF)
val LightOnSurface = Color(0xFF0F172A)
val LightSurfaceVariant = Color(0xFFF1F5F9)
val LightOnSurfaceVariant = Color(0xFF475569)
val LightOutline = Color(0xFFCBD5E1)

// Dark theme colors
val DarkBrandBluePrimary = Color(0xFF60A5FA)
val DarkBrandBlueOnPrimary = Color(0xFF0B1938)
/**
 * The dark blue container pair swaps the light pair: this equals BrandBlueOnContainer and the next
 * line equals BrandBlueContainer.
 */
val DarkBrandBlueContainer = Color(0xFF1E3A8A)
val DarkBrandBlueOnContainer = Color(0xFFDBEAFE)

val DarkBrandTealSecondary = Color(0xFF2DD4BF)
/**
 * Same swap as blue: the container takes the light on-container value, and the on-container takes
 * the light container value.
 */
val DarkBrandTealContainer = Color(0xFF115E59)
val DarkBrandTealOnContainer = Color(0xFFCCFBF1)

val DarkBrandAmberTertiary = Color(0xFFFBBF24)
/**
 * Amber follows the same swap of the light container values.
 */
val DarkBrandAmberContainer = Color(0xFF78350F)
val DarkBrandAmberOnContainer = Color(0xFFFEF3C7)

val DarkBackground = Color(0xFF0B0F19)
/**
 * Equals LightSurfaceVariant and DarkOnSurface.
 */
val DarkOnBackground = Color(0xFFF1F5F9)
val DarkSurface = Color(0xFF111827)
val DarkOnSurface = Color(0xFFF1F5F9)
val DarkSurfaceVariant = Color(0xFF1E293B)
val DarkOnSurfaceVariant = Color(0xFF94A3B8)
val DarkOutline = Color(0xFF334155)

// Custom Status highlights
val StatusSuccess = Color(0xFF10B981)
/**
 * Status colors are defined once, with no Dark-prefixed counterparts.
 */
val StatusError = Color(0xFFEF4444)
val StatusWarning = Color(0xFFF59E0B)
val StatusInfo = Color(0xFF3B82F6)
