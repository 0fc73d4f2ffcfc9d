/*
 * A RecyclerView adapter that shows an array of Sign items, one row per sign, inflated from
 * sign_page_row_layout. Each ViewHolder looks up its text views, nine image slots and three
 * container rows once. onBindViewHolder then fills them from the sign at that position. It uses
 * sQuery for the content and description text, and the MainActivity controller for resources,
 * settings and the package name. setData and setSearchQuery only replace fields, so the caller
 * must refresh the list afterwards.
 */
package com.sellarel.pddru.view.page.sign

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellarel.pddru.MainActivity
import com.sellarel.pddru.R
import com.sellarel.pddru.model.sign.Sign
import com.sellarel.pddru.view.base.WithImagesCommentView
import com.squareup.picasso.Picasso

@Suppress("PrivatePropertyName")
class SignPageRecyclerViewAdapter(private var data: Array<Sign>, private val controller: MainActivity): RecyclerView.Adapter<SignPageRecyclerViewAdapter.ViewHolder>() {
    /**
     * Search text passed to getContent and getDescription on every bind; empty until
     * setSearchQuery is called.
     */
    var sQuery = ""

    class ViewHolder(view: View):RecyclerView.ViewHolder(view) {
        lateinit var contentTextView: TextView
        lateinit var commentView: WithImagesCommentView
        lateinit var imgList: ArrayList<ImageView>
        lateinit var linkedContainerList: ArrayList<LinearLayout>

        /**
         * All image slots and container rows start hidden; binding shows only those a sign needs.
         */
        init {
            contentTextView = view.findViewById(R.id.contentTextView)
            commentView = view.findViewById(R.id.commentView)

            imgList = arrayListOf(
                view.findViewById(R.id.linkedImg0), view.findViewById(R.id.linkedImg1),
                view.findViewById(R.id.linkedImg2), view.findViewById(R.id.linkedImg3),
                view.findViewById(R.id.linkedImg4), view.findViewById(R.id.linkedImg5),
                view.findViewById(R.id.linkedImg6), view.findViewById(R.id.linkedImg7),
                view.findViewById(R.id.linkedImg8)
            )

            linkedContainerList = arrayListOf(
                view.findViewById(R.id.lc0), view.findViewById(R.id.lc1), view.findViewById(R.id.lc2)
            )

            for (imgView in imgList) {
                imgView.visibility = View.GONE
            }

            for (lc in linkedContainerList) {
                lc.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.sign_page_row_layout , parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val sign = data[position]
        holder.contentTextView.text = sign.getContent(controller, sQuery)
        holder.commentView.update(sign.description, sign.linkedImgInDescriptionList)
        // Applied after update; the safe call skips this when the comment view has no
        // contentTextView.
        holder.commentView.contentTextView?.text = sign.getDescription(controller, sQuery)

        // Holders are recycled, so slots shown for an earlier sign must be hidden again before
        // this one is drawn.
        for (imgView in holder.imgList) {
            imgView.visibility = View.GONE
        }

        val nImgInSign = sign.imgList.size
        for (lc in holder.linkedContainerList) {
            lc.visibility = View.GONE
        }

        // With 4 images, (4 - 1) / 3 = 1, so rows 0 and 1 are shown; 9 images show all three rows.
        if (nImgInSign > 0) {
            // each container row holds three images
            for (lcIdx in 0..(nImgInSign - 1) / 3) {
                holder.linkedContainerList[lcIdx].visibility = View.VISIBLE
            }
            // A sign's image index maps straight to a slot, so it may have at most nine images.
            sign.imgList.forEachIndexed { idx, img ->
                val imgView = holder.imgList[idx]
                // Each image string is looked up by name as a drawable in this package.
                val resId = controller.resources.getIdentifier(img, "drawable", controller.packageName)
                imgView.visibility = View.VISIBLE
                Picasso.get().load(resId).into(imgView)
            }
        }
        holder.commentView.visibility = if ((sign.description.isEmpty())  ){
            View.GONE
        }else {
            View.VISIBLE
        }
        // A font scale of 1.5 gives 21, which TextView treats as sp.
        val size = controller.settings.getFontScale() * 14.0f
        holder.contentTextView.textSize = size
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(data: Array<Sign>) {
        this.data = data
    }

    fun setSearchQuery(searchQuery:String) {
        sQuery = searchQuery
    }
}
