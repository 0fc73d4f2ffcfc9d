/*
 * Holds one row of a rules page: HTML content and description text plus lists of image names.
 * isInQuery tests a row against a search string. getContent and getDescription convert the HTML
 * through Tools.fromHtml and pass the result, with the same query string, to
 * Tools.highlightString.
 */
package com.sellarel.pddru.model.pdd

import android.text.SpannableString
import com.sellarel.pddru.MainActivity
import com.sellarel.pddru.Tools
import java.io.Serializable

class PddPageRowObject : Serializable {
    var index: Int
    var content: String
    var linkedImgAfterContentList: ArrayList<String>
    var imgList: ArrayList<String>
    var description: String
    var linkedImgInDescriptionList: ArrayList<String>

    constructor(index: Int, content: String, linkedImgAfterContentList: ArrayList<String>,
                imgList: ArrayList<String>, description: String, linkedImgInDescriptionList: ArrayList<String>) {
        this.index = index
        this.content = content
        this.linkedImgAfterContentList = linkedImgAfterContentList
        this.imgList = imgList
        this.description = description
        this.linkedImgInDescriptionList = linkedImgInDescriptionList
    }


    /**
     * Case-insensitive substring match. Description is checked only when content does not contain
     * the query, so a hit in either field is enough.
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
     * String keys equal to the names of the matching properties.
     */
    companion object {
        const val CONTENT = "content"
        const val LINKED_IMG_AFTER_CONTENT_LIST = "linkedImgAfterContentList" //Вставка изображений внутри HTML
        const val DESCRIPTION = "description"
        const val LINKED_IMG_IN_DESCRIPTION_LIST = "linkedImgInDescriptionList" //Вставка изображений внутри HTML
        const val IMG_LIST = "imgList"
    }



}
