/*
 * Builds the rating dialog in code. It holds a five-star bar in whole steps, preset to five and
 * centered, and one button that sends the chosen rating to the activity.
 */
package com.sellarel.pddru.view.page

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RatingBar
import com.sellarel.pddru.MainActivity
import com.sellarel.pddru.R

/**
 * Asks for a rating of one to five stars and passes it to MainActivity.rate.
 */
class RateDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ratingBar = RatingBar(activity)
        // A fixed id lets the platform save and restore the bar's rating along with the dialog's
        // views.
        ratingBar.id = R.id.ratingBar
        ratingBar.numStars = 5
        ratingBar.stepSize = 1f
        ratingBar.rating = 5f
        val layout = LinearLayout(activity)
        layout.gravity = android.view.Gravity.CENTER
        layout.addView(ratingBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))
        return AlertDialog.Builder(activity)
                .setTitle(R.string.rate)
                .setView(layout)
                .setPositiveButton(R.string.rate_submit) { _, _ ->
                    (activity as MainActivity).rate(Math.max(1, ratingBar.rating.toInt()))
                }
                .create()
    }
}
