/*
 * Stores objects by Java serialization in files named by the key under the app's private files
 * directory, and reads them back. loadObject turns a missing or unreadable file into the caller's
 * default, and the caller casts the result.
 */
package com.sellarel.pddru

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Keeps serializable objects in the app's files, one file per key.
 */
object FileManager {
    fun saveObject(context: Context, key: String, value: Serializable) {
        // Saving under an existing key replaces the whole file; use closes the stream even when
        // writeObject throws, and that exception reaches the caller.
        ObjectOutputStream(File(context.filesDir, key).outputStream()).use { it.writeObject(value) }
    }

    fun loadObject(context: Context, key: String, defaultValue: Any?): Any? {
        val file = File(context.filesDir, key)
        if (!file.exists()) {
            return defaultValue
        }
        return try {
            ObjectInputStream(file.inputStream()).use { it.readObject() }
        } catch (e: Exception) {
            e.printStackTrace()
            defaultValue
        }
    }
}
