/*
 * Stores the user's font scale in a private SharedPreferences file named by PREFS_FILENAME.
 * Reading returns 1 until a value has been saved.
 */
package com.sellarel.pddru.model

import android.content.Context
import android.content.SharedPreferences

class Settings(context : Context) {
    val PREFS_FILENAME = "settings"
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    val FONT_SCALE = "FONT_SCALE"
    fun getFontScale(): Float {
        //При помощи SharedPreferences сохраняем изменения размера шрифта
        return prefs.getFloat(FONT_SCALE, 1f)
    }

    fun setFontScale(value: Float) {
        // apply() writes to disk in the background, but getFontScale sees the new value at once.
        prefs.edit().putFloat(FONT_SCALE, value).apply()
    }
}
