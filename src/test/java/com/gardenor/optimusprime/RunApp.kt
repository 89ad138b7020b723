package com.gardenor.optimusprime

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import com.gardenor.optimusprime.ui.home.MainActivity
import com.gardenor.optimusprime.ui.splash.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's run command (not part of the test suite): the app launched from SplashActivity against
 * the backend stand-in, as a user would reach the main screen; prints the texts shown and saves a
 * picture of the screen to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp : AppTest() {
    @Test
    fun run() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        settle(2000)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        settle(4000)
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Drawn first: drawing lays out what arrived last, so the texts below are the ones drawn
        println("Saved target/screen.png (${bitmap.width}x${bitmap.height})")
        println("Screen: ${main.javaClass.simpleName} — ${main.title}")
        texts(main.window.decorView).distinct().forEach { println("  $it") }
    }

    // Background requests run on real threads: let them answer while the main looper runs.
    private fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is RootForTest -> view.semanticsOwner.getAllSemanticsNodes(false).mapNotNull { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")?.takeIf { it.isNotBlank() }
        }
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
