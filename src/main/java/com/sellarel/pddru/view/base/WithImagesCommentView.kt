/*
 * update replaces the text and rebuilds the image row on every call, so a reused view shows no
 * images from its previous content. openSign is shared with the PDD row adapter. It finds the sign
 * by image name, puts it in the activity-scoped SignSharedViewModel and switches the screen to
 * SIGN_DETAILS.
 */
package com.sellarel.pddru.view.base

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.sellarel.pddru.MainActivity
import com.sellarel.pddru.Tools
import com.sellarel.pddru.model.sign.SignSharedViewModel
import com.sellarel.pddru.viewstate.ViewStateEnum

/**
 * A comment: its HTML text, then the signs it links to; a tap on a sign opens its details.
 */
class WithImagesCommentView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Public so a caller can overwrite the text that update set, as the PDD adapter does with its
     * highlighted description.
     */
    var contentTextView: TextView? = TextView(context)
    private val imagesLayout = LinearLayout(context)

    init {
        orientation = VERTICAL
        addView(contentTextView)
        addView(imagesLayout)
    }

    fun update(description: String, linkedImgInDescriptionList: ArrayList<String>) {
        contentTextView?.text = Tools.fromHtml(context, description)
        imagesLayout.removeAllViews()
        for (img in linkedImgInDescriptionList) {
            val imageView = ImageView(context)
            // A name with no drawable gives id 0, which leaves this view without an image.
            imageView.setImageResource(resources.getIdentifier(img, "drawable", context.packageName))
            // The view's context must be a MainActivity, or the cast fails on the tap.
            imageView.setOnClickListener { openSign(context as MainActivity, img) }
            imagesLayout.addView(imageView)
        }
    }

    companion object {
        /**
         * Shows the details of the sign drawn by the image img.
         */
        fun openSign(controller: MainActivity, img: String) {
            // An image with no matching sign is ignored, so the tap does nothing.
            val sign = controller.getSign(img) ?: return
            // The ViewModel is scoped to the activity, so any page of that activity sees this
            // selection.
            ViewModelProviders.of(controller).get(SignSharedViewModel::class.java).select(sign)
            controller.setState(ViewStateEnum.SIGN_DETAILS)
        }
    }
}
