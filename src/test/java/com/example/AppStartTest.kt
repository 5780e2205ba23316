/*
 * Launches MainActivity under Robolectric from a fresh install and drives it through the Compose
 * test rule. One test waits for onboarding, writes a PNG of the root node and collects every text
 * on screen. The other taps through onboarding, each bottom tab and the demo login. The app state
 * is reset before the rule is built, so every run starts at onboarding.
 */
package com.example

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.SemanticsMatcher
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app as a new user starts it: MainActivity from a fresh install. Also the README's start
 * command, which saves a PNG of the first screen to target/screens/ and prints its texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    /**
     * Runs before the compose property below is initialized, so the reset happens before the rule
     * starts the activity.
     */
    init {
        freshApp()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun freshInstallShowsOnboardingAndSavesTheScreen() {
        compose.waitForText("Next")
        val out = File("target/screens/start.png")
        out.parentFile?.mkdirs()
        // captureToBitmap draws real pixels only because the class runs in NATIVE graphics mode;
        // the quality of 100 does not matter for lossless PNG.
        out.outputStream().use { compose.onRoot().captureToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        assertTrue(out.length() > 0)
        // The matcher accepts every node, so Text is gathered from the whole tree; each node's
        // Text is a list, hence the flatMap.
        val texts = compose.onAllNodes(SemanticsMatcher("any") { true }).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        println("Screen saved to ${out.absolutePath}; texts: ${texts.joinToString(" | ")}")
        assertTrue(texts.contains("Bulk SMS from your own SIM"))
    }

    @Test
    fun newUserTapsThroughOnboardingLoginAndEveryTab() {
        compose.waitForText("Next")
        compose.tap("Next")
        compose.tap("Next")
        compose.tap("Get Started")
        compose.waitForText("Dashboard")
        for (tab in listOf("contacts", "send", "templates", "logs", "settings")) {
            compose.onNodeWithTag("nav_$tab").performClick()
        }
        compose.tap("Log in with another account")
        compose.tap("Use demo account")
        compose.waitForText("Signed in as Demo123 (Demo)")
    }
}
