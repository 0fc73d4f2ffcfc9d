/*
 * Binds each PDD row into the sign page's row layout and ViewHolder. These supply a content text,
 * a fixed set of image views grouped in containers, and a comment view. Content and description
 * come highlighted for sQuery from the row itself, with the content size taken from the font scale
 * setting.
 */
package com.sellarel.pddru.view.page.pdd

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellarel.pddru.MainActivity
import com.sellarel.pddru.R
import com.sellarel.pddru.model.pdd.PddPageRowObject
import com.sellarel.pddru.view.base.WithImagesCommentView
import com.sellarel.pddru.view.page.sign.SignPageRecyclerViewAdapter.ViewHolder

/**
 * The rows of a PDD page in the sign row layout: content, its images (the linked ones open the
 * sign's details) and the comment.
 */
class PddPageRecyclerViewAdapter(var data: Array<PddPageRowObject>, private val controller: MainActivity) :
        RecyclerView.Adapter<ViewHolder>() {
    /**
     * Set by the page right after construction; it only highlights, since the page has already
     * filtered data by the same query.
     */
    var sQuery = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sign_page_row_layout, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = data[position]
        holder.contentTextView.text = row.getContent(controller, sQuery)
        holder.contentTextView.textSize = controller.settings.getFontScale() * 14.0f
        // update sets the plain description and the linked images first, and the next line then
        // replaces the text with the highlighted one; in the other order the highlight would be
        // lost.
        holder.commentView.update(row.description, row.linkedImgInDescriptionList)
        holder.commentView.contentTextView?.text = row.getDescription(controller, sQuery)
        holder.commentView.visibility = if (row.description.isEmpty()) View.GONE else View.VISIBLE

        // Plain images come first and linked ones after, filling the image views in that order;
        // views past the image count are hidden.
        val images = row.imgList + row.linkedImgAfterContentList
        holder.imgList.forEachIndexed { idx, imgView ->
            val img = images.getOrNull(idx)
            imgView.visibility = if (img == null) View.GONE else View.VISIBLE
            // Holders are reused, so the listener is cleared on every bind; otherwise a plain
            // image could open a sign from an earlier row.
            imgView.setOnClickListener(null)
            if (img != null) {
                imgView.setImageResource(controller.resources.getIdentifier(img, "drawable", controller.packageName))
                if (row.linkedImgAfterContentList.contains(img)) {
                    imgView.setOnClickListener { WithImagesCommentView.openSign(controller, img) }
                }
            }
        }
        holder.linkedContainerList.forEachIndexed { idx, lc ->
            lc.visibility = if (idx * 3 < images.size) View.VISIBLE else View.GONE
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
