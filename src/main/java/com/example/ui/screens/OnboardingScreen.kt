/*
 * Steps the user through a fixed list of three slides, one at a time, and calls onFinish when the
 * button is pressed on the last slide. The current slide index is held in saveable state, so the
 * position survives recreation. The single button either advances the index or, on the last slide,
 * hands control back to the caller. Each slide supplies its own icon, tint, title and description,
 * and a counter shows the position, such as "2 / 3".
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.ui.theme.BrandAmberTertiary
import com.example.ui.theme.BrandBluePrimary
import com.example.ui.theme.BrandTealSecondary

/**
 * List order is display order; adding or removing entries changes both the counter and which slide
 * ends the flow.
 */
private val slides = listOf(
    OnboardingSlide(
        "Bulk SMS from your own SIM",
        "Send one message to many contacts, with {name} and {phone} filled in for each.",
        Icons.Filled.Send,
        BrandBluePrimary
    ),
    OnboardingSlide(
        "Contacts and groups",
        "Import from your phone, pasted text or a CSV file, and sort contacts into groups.",
        Icons.Filled.Person,
        BrandTealSecondary
    ),
    OnboardingSlide(
        "Logs and reports",
        "Every message is logged as sent or failed. Export the logs as CSV or PDF.",
        Icons.Filled.List,
        BrandAmberTertiary
    )
)

@Composable
fun OnboardingScreen(onFinish: () -> Unit) {
    // The index stays within the slides' range because it is only incremented while it is below
    // lastIndex.
    var index by rememberSaveable { mutableIntStateOf(0) }
    val slide = slides[index]
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The icon is decorative, so it has no content description for accessibility services.
        Icon(slide.icon, contentDescription = null, tint = slide.color, modifier = Modifier.size(96.dp))
        Spacer(Modifier.height(24.dp))
        Text(slide.title, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        Text(slide.description, textAlign = TextAlign.Center)
        Spacer(Modifier.height(16.dp))
        // The counter is one-based: index 0 reads "1 / 3".
        Text("${index + 1} / ${slides.size}", style = MaterialTheme.typography.labelMedium)
        Spacer(Modifier.height(32.dp))
        // With three slides lastIndex is 2, so two presses of Next reach the final slide and the
        // third press calls onFinish instead of incrementing.
        val last = index == slides.lastIndex
        Button(onClick = { if (last) onFinish() else index++ }, modifier = Modifier.fillMaxWidth()) {
            Text(if (last) "Get Started" else "Next")
        }
    }
}
