/*
 * Text and time helpers for the views. fromHtml turns HTML strings into styled text, looking up
 * images as drawables by resource name. highlightString lays background spans over search matches.
 * getDuration and toMinutes turn two millisecond times into whole minutes.
 */
package com.sellarel.pddru

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan

object Tools {
    /**
     * Parses the HTML; an <img src="name"> is drawn from the drawable of that name.
     */
    fun fromHtml(context: Context, html: String): Spanned {
        val imageGetter = Html.ImageGetter { source ->
            val resId = context.resources.getIdentifier(source, "drawable", context.packageName)
            // getIdentifier gives 0 when no drawable has that name, and the getter then yields
            // null rather than loading resource 0.
            if (resId == 0) {
                null
            } else {
                val drawable: Drawable? = ContextCompat.getDrawable(context, resId)
                // Html draws an image only within its bounds, and a drawable's bounds start empty,
                // so they are set to its own size.
                drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                drawable
            }
        }
        // The three-argument fromHtml is deprecated, hence the suppression.
        @Suppress("DEPRECATION")
        return Html.fromHtml(html, imageGetter, null)
    }

    /**
     * Marks every match of the query in the text, ignoring case. An empty query marks nothing.
     */
    fun highlightString(text: CharSequence, query: String, context: Context): SpannableString {
        val result = SpannableString(text)
        if (query.isEmpty()) {
            return result
        }
        // One color is fetched once, but each match gets a new span object, because setting the
        // same span instance again only moves it.
        val color = ContextCompat.getColor(context, R.color.search_highlight)
        var start = text.indexOf(query, 0, ignoreCase = true)
        while (start >= 0) {
            result.setSpan(BackgroundColorSpan(color), start, start + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The search resumes after the end of each match, so matches never overlap: in "aaa"
            // the query "aa" marks only the first two characters.
            start = text.indexOf(query, start + query.length, ignoreCase = true)
        }
        return result
    }

    fun getDuration(from: Long, to: Long): Long {
        return to - from
    }

    fun toMinutes(duration: Long): Long {
        // Integer division drops the remainder: 119999 ms gives 1 minute, and a negative duration
        // rounds toward zero.
        return duration / (60 * 1000)
    }
}
