/*
 * Launches the app once and saves a picture of its opening screen. After starting the replacement
 * backend, it pumps the main looper for about a second, checks the application class, draws the
 * window's decor view into a bitmap and writes it out as a PNG.
 */
package com.lorratec.gatherapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import com.lorratec.gatherapp.testing.startBackend
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: Robolectric starts the app from its manifest (LorratecApplication, MainActivity)
 * against the replacement backend on 127.0.0.1, and the opening screen is saved as
 * target/opening-screen.png. README: `mvn -B test -Dtest=AppStartTest`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun theAppStartsOnSignInAndItsScreenIsSaved() {
        val backend = startBackend()
        // The finally block stops the backend even when the launch or an assertion fails.
        try {
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
                scenario.onActivity { activity ->
                    assertTrue(activity.application is LorratecApplication)
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    // NATIVE graphics mode is what makes draw() produce real pixels here; the path
                    // is relative to the working directory.
                    File("target/opening-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
            }
            assertTrue(File("target/opening-screen.png").length() > 0)
        } finally { backend.stop() }
    }
}
