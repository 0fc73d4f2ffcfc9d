package com.sellarel.pddru

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellarel.pddru.viewstate.ViewStateEnum
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Does the Android host's part under Robolectric: creates the manifest's providers, starts
 * MainActivity from the launcher intent and lets its answers from other threads arrive.
 */
object Host {
    fun launch(extras: Map<String, String> = mapOf()): ActivityController<MainActivity> {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.sellarel.pddru", MainActivity::class.java.name)
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        settle { controller.get().viewStateController != null }
        return controller
    }

    /** Runs the main looper, giving other threads time, until done (and a little longer). */
    fun settle(done: () -> Boolean = { true }) {
        var rounds = 0
        while (rounds < 400 && !done()) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            rounds++
        }
        repeat(3) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        }
    }

    /** The texts shown in the view, in order. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return listOf()
        if (view is TextView) return if (view.text.isNullOrBlank()) listOf() else listOf(view.text.toString())
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return listOf()
    }

    /** The app's own preferences ("prefs"), also before the activity starts. */
    fun prefs(): SharedPreferences {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE)
    }

    /** Moves to a state as the app's own entries do, and lets the page come up. */
    fun go(activity: MainActivity, state: ViewStateEnum) {
        activity.setState(state)
        settle()
    }

    fun dialog(): Dialog {
        return ShadowDialog.getLatestDialog()
    }
}
