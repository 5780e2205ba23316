/*
 * Enumerates four recipient target options; ordinals and entries follow declaration order.
 */
package com.example.ui.screens

enum class RecipientTarget {
    ALL,
    GROUPS_MULTI,
    FILE_ATTACHMENT,
    MANUAL_NUMBERS
}
