/*
 * Models one road sign: its theme, HTML content and description, and image name lists. Search is a
 * case-insensitive substring test on the text. The getters convert the HTML via Tools.fromHtml and
 * hand it, with the query, to Tools.highlightString.
 */
package com.sellarel.pddru.model.sign

import android.text.SpannableString
import com.sellarel.pddru.MainActivity
import com.sellarel.pddru.Tools

class Sign {
    var signTheme: SignThemeEnum
    var content: String
    var imgList: ArrayList<String>
    var description: String
    var linkedImgInDescriptionList: ArrayList<String>

    constructor(signTheme: SignThemeEnum, content: String, imgList: ArrayList<String>,
                description: String, linkedImgInDescriptionList: ArrayList<String>) {
        this.signTheme = signTheme
        this.content = content
        this.imgList = imgList
        this.description = description
        this.linkedImgInDescriptionList = linkedImgInDescriptionList
    }

    /**
     * True when content contains the query ignoring case. Otherwise the result depends only on the
     * description, so either field matching is enough.
     */
    fun isInQuery(query: String): Boolean {
        return if (content.contains(query, ignoreCase = true))
            true
        else description.contains(query, ignoreCase = true)
    }

    fun getContent(controller: MainActivity, sQuery: String): SpannableString {
        return Tools.highlightString(Tools.fromHtml(controller, content), sQuery, controller)
    }

    fun getDescription(controller: MainActivity, sQuery: String): SpannableString {
        return Tools.highlightString(Tools.fromHtml(controller, description), sQuery, controller)
    }

    /**
     * Each key except THEME_INDEX equals the name of a property. THEME_INDEX corresponds to
     * signTheme.
     */
    companion object {
        const val THEME_INDEX = "themeIndex"
        const val CONTENT = "content"
        const val IMG_LIST = "imgList"
        const val DESCRIPTION = "description"
        const val LINKED_IMG_IN_DESCRIPTION_LIST =
            "linkedImgInDescriptionList" //Вставка изображений внутри HTML
    }
}
