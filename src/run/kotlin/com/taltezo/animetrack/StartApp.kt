package com.taltezo.animetrack

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.swipeDown
import com.taltezo.animetrack.stubs.StubServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/**
 * The app's start command (see README): launches MainActivity under Robolectric, the host on
 * these machines, then does each action of the file named by -Dactions and prints the screen's
 * visible text, and any new toast, after each one.
 *
 * Actions, one a line ('#' starts a comment):
 *   tap <text>              click the first node showing <text> (or with it as description)
 *   longpress <text>        long-click it
 *   type <field> = <text>   replace the text of the field showing <field> (label or content)
 *   back                    press the system back key
 *   scroll <text>           scroll the list that holds <text> until it shows
 *   swipe left|right|up|down <text>   swipe on the node showing <text>
 *   wait <ms>               let that much time pass
 *   screenshot <file.png>   save the window as a PNG
 *   pick <file>             answer the picker the app opened (a file to read, or one to write) with that file
 * `{stubs}` in an action stands for the stubs server's address (http://127.0.0.1:<port>).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AnimeTrackApplication::class) // a fresh start: onboarding first
class StartApp {
    /** The stubs server's address, put in place of `{stubs}` in an action. */
    private val stubs = StubServer.start()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private var toasts = 0

    @Test
    fun run() {
        val file = File(System.getProperty("actions") ?: error("pass -Dactions=<file>"))
        // -Dqualifiers (such as w1000dp-h800dp for a wide screen) restarts the app with that screen.
        System.getProperty("qualifiers")?.let { RuntimeEnvironment.setQualifiers(it); rule.activityRule.scenario.recreate() }
        // Stand-in for the device's gallery: the images the app saves to MediaStore are kept in memory.
        for (i in 1..100) {
            shadowOf(rule.activity.contentResolver)
                .registerOutputStreamSupplier(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/$i")) { ByteArrayOutputStream() }
        }
        // The host's media player decodes every video as ten minutes long (the device stand-in).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        settle()
        printScreen("start")
        for (raw in file.readLines()) {
            val line = raw.trim().replace("{stubs}", stubs)
            if (line.isEmpty() || line.startsWith("#")) continue
            val verb = line.substringBefore(' ')
            val arg = line.substringAfter(' ', "").trim()
            when (verb) {
                "tap" -> node(arg).performClick()
                "longpress" -> node(arg).performTouchInput { longClick() }
                "type" -> {
                    val field = arg.substringBefore(" = ")
                    val text = arg.substringAfter(" = ", "")
                    val matcher = hasSetTextAction() and (hasText(field, substring = true) or hasContentDescription(field))
                    // A field's label is merged into the field's node; look at the unmerged tree only when no merged node matches.
                    val merged = rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
                    rule.onAllNodes(matcher, useUnmergedTree = !merged)[0].performTextReplacement(text)
                }
                "back" -> rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
                "scroll" -> scrollTo(arg)
                "swipe" -> node(arg.substringAfter(' ')).performTouchInput {
                    when (arg.substringBefore(' ')) {
                        "left" -> swipeLeft()
                        "right" -> swipeRight()
                        "up" -> swipeUp()
                        else -> swipeDown()
                    }
                }
                "wait" -> {
                    rule.mainClock.advanceTimeBy(arg.toLong())
                    // The main looper's clock too, so view model delays and the player's position see the time pass.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(arg.toLong()))
                    Thread.sleep(arg.toLong())
                }
                "screenshot" -> screenshot(arg)
                "pick" -> rule.runOnUiThread {
                    val activity = shadowOf(rule.activity)
                    val picker = activity.nextStartedActivityForResult
                    val picked = File(arg).absoluteFile
                    // Robolectric cannot write through a file descriptor: a document the app creates goes to the file.
                    shadowOf(rule.activity.contentResolver).registerOutputStreamSupplier(Uri.fromFile(picked)) { picked.outputStream() }
                    activity.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
                }
                else -> error("unknown action: $line")
            }
            settle()
            printScreen(line)
        }
    }

    /** Lets the UI, and work the app started on other threads, come to rest. */
    private fun settle() {
        repeat(3) {
            rule.waitForIdle()
            Thread.sleep(150)
        }
        rule.waitForIdle()
    }

    private fun node(text: String): SemanticsNodeInteraction {
        val exact = rule.onAllNodes(hasText(text) or hasContentDescription(text), useUnmergedTree = true)
        if (exact.fetchSemanticsNodes().isNotEmpty()) return exact[0]
        return rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true)[0]
    }

    private fun scrollTo(text: String) {
        val lists = rule.onAllNodes(hasScrollToNodeAction())
        for (i in lists.fetchSemanticsNodes().indices) {
            try {
                lists[i].performScrollToNode(hasText(text, substring = true))
                return
            } catch (e: AssertionError) {
                // not in this list; try the next one
            }
        }
        error("no list holds \"$text\"")
    }

    private fun printScreen(after: String) {
        println("=== after: $after")
        val seen = LinkedHashSet<String>()
        val roots = rule.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes()
        for (root in roots) collect(root, root.boundsInRoot, seen)
        seen.forEach { println("  $it") }
        val shown = ShadowToast.shownToastCount()
        if (shown > toasts) println("  [toast] ${ShadowToast.getTextOfLatestToast()}")
        toasts = shown
    }

    private fun collect(node: SemanticsNode, screen: Rect, out: MutableSet<String>) {
        val b = node.boundsInRoot
        val visible = b.width > 0 && b.height > 0 && b.overlaps(screen)
        if (visible) {
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += "[field] $it" }
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.isNotBlank()) out += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "($it)" }
        }
        node.children.forEach { collect(it, screen, out) }
    }

    private fun screenshot(path: String) {
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            val bmp = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bmp))
            val out = File(path).absoluteFile
            out.parentFile?.mkdirs()
            out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  [screenshot] $out")
        }
    }
}
