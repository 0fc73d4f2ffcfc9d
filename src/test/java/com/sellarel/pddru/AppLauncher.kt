package com.sellarel.pddru

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app as the launcher would (README: mvn -B test -Dtest=AppLauncher, extras through
 * -Dlaunch.data, -Dlaunch.locale, -Dlaunch.type), prints the texts on screen and saves
 * target/screen.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    @Test
    fun launch() {
        val extras = listOf("data", "locale", "type").mapNotNull { key ->
            System.getProperty("launch.$key")?.let { key to it }
        }.toMap()
        val activity = Host.launch(extras).get()
        val decor = activity.window.decorView
        println("SCREEN: " + Host.texts(decor).joinToString(" | "))
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("DIALOG: " + Host.texts(dialog.window!!.decorView).joinToString(" | "))
        }
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SAVED: target/screen.png")
    }
}
