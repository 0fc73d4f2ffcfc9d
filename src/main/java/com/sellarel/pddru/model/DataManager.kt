/*
 * loadData fills everything the getters read, so it runs before them. It parses the three assets
 * into the section titles and rows, the marking rows, and a map of signs by theme. Titles and
 * sections are appended in step, so pddSectionTitles[i] names pddSections[i]. Each call appends to
 * the lists again.
 */
package com.sellarel.pddru.model

import android.content.Context
import com.sellarel.pddru.model.pdd.PddPageRowObject
import com.sellarel.pddru.model.sign.Sign
import com.sellarel.pddru.model.sign.SignThemeEnum
import org.json.JSONArray
import org.json.JSONObject

/**
 * The rules, markings and signs, read from the JSON files in assets: pdd.json (sections with a
 * theme and rows), razmetka.json (rows) and signs.json (signs with their themeIndex).
 */
class DataManager {
    val pddSectionTitles = ArrayList<String>()
    val pddSections = ArrayList<Array<PddPageRowObject>>()
    var razmetkaRows: Array<PddPageRowObject> = arrayOf()
    private val signs = HashMap<SignThemeEnum, Array<Sign>>()

    fun loadData(context: Context) {
        val sections = JSONArray(readAsset(context, "pdd.json"))
        for (i in 0 until sections.length()) {
            val section = sections.getJSONObject(i)
            pddSectionTitles.add(section.getString("theme"))
            pddSections.add(toRows(section.getJSONArray("rows")))
        }
        razmetkaRows = toRows(JSONArray(readAsset(context, "razmetka.json")))

        val signArray = JSONArray(readAsset(context, "signs.json"))
        val byTheme = HashMap<SignThemeEnum, ArrayList<Sign>>()
        for (i in 0 until signArray.length()) {
            val json = signArray.getJSONObject(i)
            // themeIndex is an ordinal of SignThemeEnum, so 0 picks its first value; an index
            // outside the enum throws and stops loading.
            val theme = SignThemeEnum.values()[json.getInt(Sign.THEME_INDEX)]
            // Signs are grouped in file order, so each theme's array keeps the order of
            // signs.json.
            byTheme.getOrPut(theme) { ArrayList() }.add(Sign(theme, json.getString(Sign.CONTENT),
                    toList(json, Sign.IMG_LIST), json.optString(Sign.DESCRIPTION),
                    toList(json, Sign.LINKED_IMG_IN_DESCRIPTION_LIST)))
        }
        for ((theme, list) in byTheme) {
            signs[theme] = list.toTypedArray()
        }
    }

    /**
     * A theme with no sign in signs.json has no entry and gives null.
     */
    fun getSigns(theme: SignThemeEnum): Array<Sign>? {
        return signs[theme]
    }

    fun getAllPddRows(): Array<PddPageRowObject> {
        // Sections are joined in order, and each row keeps the index from its own section, so
        // indices repeat across the result.
        return pddSections.flatMap { it.asList() }.toTypedArray()
    }

    private fun toRows(array: JSONArray): Array<PddPageRowObject> {
        // Each row's index is its position in its own JSON array, which lets a saved index find
        // the row again in the unfiltered section.
        return Array(array.length()) { index ->
            val json = array.getJSONObject(index)
            // A missing content key throws; a missing description becomes an empty string, and
            // missing image lists become empty.
            PddPageRowObject(index, json.getString(PddPageRowObject.CONTENT),
                    toList(json, PddPageRowObject.LINKED_IMG_AFTER_CONTENT_LIST),
                    toList(json, PddPageRowObject.IMG_LIST), json.optString(PddPageRowObject.DESCRIPTION),
                    toList(json, PddPageRowObject.LINKED_IMG_IN_DESCRIPTION_LIST))
        }
    }

    private fun toList(json: JSONObject, key: String): ArrayList<String> {
        val list = ArrayList<String>()
        // A missing key, or a value that is not an array, gives an empty list.
        val array = json.optJSONArray(key) ?: return list
        for (i in 0 until array.length()) {
            list.add(array.getString(i))
        }
        return list
    }

    private fun readAsset(context: Context, name: String): String {
        // Each asset is read whole as UTF-8 text, and use closes the reader; a missing asset
        // throws.
        return context.assets.open(name).bufferedReader().use { it.readText() }
    }
}
