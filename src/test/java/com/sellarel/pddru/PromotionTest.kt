/*
 * Checks the prompts for rating, sharing and the exam app, plus the JSON export. It reads prefs,
 * the dialogs shown and the intents the activity starts, which Robolectric records instead of
 * running. rateWith finds the rating dialog by its tag, sets the stars and presses the positive
 * button.
 */
package com.sellarel.pddru

import android.content.Intent
import android.view.View
import android.widget.RatingBar
import com.sellarel.pddru.Host.dialog
import com.sellarel.pddru.Host.go
import com.sellarel.pddru.Host.prefs
import com.sellarel.pddru.view.page.RateDialogFragment
import com.sellarel.pddru.viewstate.ViewStateEnum
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 22-25: sessions and rating, sharing, the exam promotion, createJsonText. */
@RunWith(RobolectricTestRunner::class)
class PromotionTest {
    private fun rateWith(activity: MainActivity, stars: Int) {
        // The cast throws when no RateDialog is shown, so calling this also checks that the dialog
        // appeared.
        val rateDialog = activity.fragmentManager.findFragmentByTag("RateDialog") as RateDialogFragment
        val alert = rateDialog.dialog as android.app.AlertDialog
        alert.findViewById<RatingBar>(R.id.ratingBar).rating = stars.toFloat()
        alert.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        Host.settle()
    }

    @Test
    fun fifthSessionOffersRatingOnBackToHome() {
        val now = System.currentTimeMillis()
        // Four earlier sessions and a last session 11 minutes ago make this launch count as the
        // fifth.
        prefs().edit().putLong(MainActivity.KEY_SESSION_COUNT, 4)
                .putLong(MainActivity.KEY_LAST_SESSION_DATE, now - 11 * 60 * 1000).apply()
        val activity = Host.launch().get()
        assertEquals(5, prefs().getLong(MainActivity.KEY_SESSION_COUNT, 0))
        // A second call within the same session leaves the count at 5.
        activity.updateSessionCount()
        assertEquals(5, prefs().getLong(MainActivity.KEY_SESSION_COUNT, 0))

        go(activity, ViewStateEnum.CONTENT)
        // Going home directly offers no rating; only going back from a page does.
        assertNull(activity.fragmentManager.findFragmentByTag("RateDialog"))
        go(activity, ViewStateEnum.PDD_CONTENT)
        activity.onBackPressed()
        Host.settle()
        // Three stars give a reward toast and hide the rate entry, while five stars open the store
        // page.
        rateWith(activity, 3)
        assertEquals(activity.getString(R.string.reward_item_2), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rateTextView).visibility)

        activity.showRateDialog()
        Host.settle()
        rateWith(activity, 5)
        assertEquals("market://details?id=com.sellarel.pddru", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun shareOffersStoreLinkInChooser() {
        val activity = Host.launch().get()
        activity.findViewById<View>(R.id.shareTextView).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("http://play.google.com/store/apps/details?id=com.sellarel.pddru", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun examPromotionOnFourthTryOnlyOnce() {
        val activity = Host.launch().get()
        go(activity, ViewStateEnum.RAZMETKA)
        val before = dialog()
        // Visits 2 and 3 to RAZMETKA leave the latest dialog unchanged, and visit 4 shows the
        // promotion.
        repeat(2) {
            go(activity, ViewStateEnum.CONTENT)
            go(activity, ViewStateEnum.RAZMETKA)
        }
        assertSame(before, dialog())
        go(activity, ViewStateEnum.CONTENT)
        go(activity, ViewStateEnum.RAZMETKA)
        val promotion = dialog()
        dialog().findViewById<View>(R.id.installButton).performClick()
        assertEquals("market://details?id=" + MainActivity.EXAM_APP, shadowOf(activity).nextStartedActivity.dataString)
        // Once the promotion has been shown, further tries show nothing new.
        repeat(4) { activity.tryShowPromoteExamDialog() }
        assertSame(promotion, dialog())
    }

    @Test
    fun createJsonTextMailsTheRowsAsJson() {
        val activity = Host.launch().get()
        activity.createJsonText()
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val rows = JSONArray(mail.getStringExtra(Intent.EXTRA_TEXT))
        // The mail body is a JSON array of rows. Row 0 has content and description from string
        // resources, row 2 has an empty description, and the last row has an imgList.
        assertEquals(88, rows.length())
        assertEquals(activity.getString(R.string.page0_1_1), rows.getJSONObject(0).getString("content"))
        assertEquals(activity.getString(R.string.page0_c1_1), rows.getJSONObject(0).getString("description"))
        assertEquals("", rows.getJSONObject(2).getString("description"))
        assertNotNull(rows.getJSONObject(87).getJSONArray("imgList"))
    }
}
