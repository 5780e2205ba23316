package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.example.data.local.AppDatabase
import com.example.data.local.AppSettingsEntity
import com.example.ui.viewmodel.MainViewModel
import com.example.ui.viewmodel.MainViewModelFactory
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * The app under test, with a fresh database: AppDatabase.INSTANCE, like FileProvider's cache of
 * each authority's folders, is static and would outlive one test's application and its folders.
 */
fun freshApp(): BulkSmsApp {
    val fileProviderCache = FileProvider::class.java.getDeclaredField("sCache")
    (fileProviderCache.apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
    return ApplicationProvider.getApplicationContext()
}

/** Runs the main looper (advancing its clock) until [condition] holds. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }
}

/** Waits for the first-run seed that the database writes in the background (templates go last). */
fun BulkSmsApp.seeded(): BulkSmsApp {
    waitUntil { runBlocking { repository.getTemplatesCount().first() } == 6 }
    return this
}

fun BulkSmsApp.updateSettings(change: (AppSettingsEntity) -> AppSettingsEntity) = runBlocking {
    repository.updateSettings(change(repository.getSettings()!!))
}

/** The view model as MainActivity's factory builds it. */
fun BulkSmsApp.viewModel(): MainViewModel =
    MainViewModelFactory(repository, authRepository, smsSenderHelper).create(MainViewModel::class.java)

/**
 * Stand-in for captureToImage(), which times out under Robolectric: draws the Compose root view
 * into a bitmap (needs GraphicsMode NATIVE).
 */
fun SemanticsNodeInteraction.captureToBitmap(): Bitmap {
    val view = (fetchSemanticsNode().root as ViewRootForTest).view
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap
}

/** Taps the node with [text], scrolling it into view first where it sits in a scrolling list. */
fun ComposeTestRule.tap(text: String, substring: Boolean = false) {
    waitForText(text, substring)
    val node = onAllNodes(hasText(text, substring))[0]
    runCatching { node.performScrollTo() }
    node.performClick()
    waitForIdle()
}

/** Types into the text field labelled [label]. */
fun ComposeTestRule.typeInto(label: String, text: String) {
    onNode(hasSetTextAction() and hasText(label))
        .performTextReplacement(text)
}

/** Waits until a node with [text] exists, scrolling lazy lists to find it. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitFor(hasText(text, substring))

/** Waits until a node matching [matcher] exists, scrolling lazy lists to find it. */
fun ComposeTestRule.waitFor(matcher: SemanticsMatcher) {
    val lists = hasScrollToIndexAction()
    waitUntil(10_000) {
        onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() ||
            onAllNodes(lists).fetchSemanticsNodes().indices.any { i ->
                runCatching { onAllNodes(lists)[i].performScrollToNode(matcher) }.isSuccess
            }
    }
}

/** A returning user's app: seeded, onboarding done, logged in to the demo account. */
fun returningUser(): BulkSmsApp = freshApp().seeded().also { app ->
    app.updateSettings { it.copy(hasCompletedOnboarding = true, sendDelaySeconds = 0) }
}
