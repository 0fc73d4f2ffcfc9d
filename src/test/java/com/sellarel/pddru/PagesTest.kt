/*
 * Drives MainActivity through its pages under Robolectric and checks what each page shows. It
 * compares list counts with dataManager, reads toolbar titles and row views, and checks text
 * sizes, search highlights and where taps lead. Each test launches through Host.launch and moves
 * with Host.go or by tapping list items. Host.settle follows each step so that posted work and
 * image loads finish before the asserts. The helpers assume the current fragment's root view is a
 * RecyclerView or a ListView, as the page type requires.
 */
package com.sellarel.pddru

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.os.SystemClock
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.sellarel.pddru.Host.go
import com.sellarel.pddru.Host.prefs
import com.sellarel.pddru.model.Bookmark
import com.sellarel.pddru.model.Settings
import com.sellarel.pddru.view.base.WithImagesCommentView
import com.sellarel.pddru.view.page.SplashViewFragment
import com.sellarel.pddru.viewstate.ViewStateEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 13-21: the pages that ViewStateController shows. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h240dp")
class PagesTest {
    /**
     * The !! fail with a null pointer error when no controller or fragment exists yet, which stops
     * the test at the step that went wrong.
     */
    private fun page(activity: MainActivity) = activity.viewStateController!!.getCurrentFragment()!!
    private fun state(activity: MainActivity) = activity.viewStateController!!.currentState
    private fun title(activity: MainActivity) = activity.findViewById<Toolbar>(R.id.toolbar).title.toString()
    private fun rows(activity: MainActivity) = page(activity).view as RecyclerView
    /**
     * Only rows the RecyclerView has laid out have a view holder. A row outside the small
     * w320dp-h240dp screen gives null and fails here.
     */
    private fun row(activity: MainActivity, position: Int) = rows(activity).findViewHolderForAdapterPosition(position)!!.itemView

    /** One slow drag of a finger up the view (too slow to fling), moving in several frames. */
    private fun drag(view: View, distance: Float) {
        // The drag starts from the middle of the view so the whole distance stays inside it.
        val x = view.width / 2f
        val y = view.height / 2f
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        for (step in 1..4) {
            // Each step moves a quarter of the distance, 500 ms after the previous one. For
            // example, 60f gives upward moves of 15, 30, 45 and 60 pixels over two seconds, which
            // keeps the speed low.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 500, MotionEvent.ACTION_MOVE, x, y - distance * step / 4, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 2000, MotionEvent.ACTION_UP, x, y - distance, 0))
    }

    private fun tapItem(activity: MainActivity, position: Int) {
        val list = page(activity).view as ListView
        // performItemClick calls the list's item click listener directly, with the position also
        // used as the id, so no touch handling is involved.
        list.performItemClick(list, position, position.toLong())
        Host.settle()
    }

    @Test
    fun homeEntriesOpenTheirPages() {
        val activity = Host.launch().get()
        val states = listOf(ViewStateEnum.PDD_CONTENT, ViewStateEnum.SIGN_CONTENT, ViewStateEnum.RAZMETKA,
                ViewStateEnum.FINES, ViewStateEnum.OSAGO_EVROPROTOCOL)
        // The test returns home before each tap so that index refers to the home list, whose order
        // must match states.
        states.forEachIndexed { index, expected ->
            go(activity, ViewStateEnum.CONTENT)
            tapItem(activity, index)
            assertEquals(expected, state(activity))
        }
    }

    @Test
    fun pddContentsOpenTheChosenSection() {
        val activity = Host.launch().get()
        go(activity, ViewStateEnum.PDD_CONTENT)
        // The section list has one entry per section title.
        assertEquals(activity.dataManager.pddSectionTitles.size, (page(activity).view as ListView).count)
        tapItem(activity, 1)
        assertEquals(ViewStateEnum.PDD_PAGE, state(activity))
        assertEquals(activity.dataManager.pddSectionTitles[1], title(activity))
        assertEquals(activity.dataManager.pddSections[1].size, rows(activity).adapter!!.itemCount)
    }

    @Test
    fun pddPageShowsRowsCountsScrollsKeepsBookmarkAndOpensLinkedSign() {
        val activity = Host.launch().get()
        // The scale is set before the page opens so the rows are bound with it. The expected 21sp
        // below is 1.5 times 14sp.
        Settings(activity).setFontScale(1.5f)
        go(activity, ViewStateEnum.PDD_CONTENT)
        tapItem(activity, 0)
        val linkedRow = row(activity, 1)
        val content = linkedRow.findViewById<TextView>(R.id.contentTextView)
        assertTrue(content.text.contains("Главная дорога"))
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21f, activity.resources.displayMetrics),
                content.textSize, 0.01f)
        // Row 1 carries a comment and row 0 does not, so the comment view is gone in row 0.
        assertEquals(View.VISIBLE, linkedRow.findViewById<View>(R.id.commentView).visibility)
        assertEquals(View.GONE, row(activity, 0).findViewById<View>(R.id.commentView).visibility)

        // A 60-pixel drag must count as exactly one scroll in prefs and push the toolbar up, off
        // screen.
        drag(rows(activity), 60f)
        Host.settle()
        assertEquals(1, prefs().getInt(MainActivity.KEY_SCROLL_COUNT_IN_PDD_SECTION, 0))
        assertTrue(activity.findViewById<Toolbar>(R.id.toolbar).translationY < 0)

        // Tapping the linked image opens sign details, brings the toolbar back to 0 and leaves a
        // bookmark for section 0.
        row(activity, 1).findViewById<ImageView>(R.id.linkedImg0).performClick()
        Host.settle()
        assertEquals(ViewStateEnum.SIGN_DETAILS, state(activity))
        assertTrue(Host.texts(page(activity).view!!).any { it.contains("2.1 Главная дорога") })
        assertEquals(0f, activity.findViewById<Toolbar>(R.id.toolbar).translationY, 0f)
        // The cast fails if no BOOKMARK object was saved.
        val bookmark = FileManager.loadObject(activity, "BOOKMARK", null) as Bookmark
        assertEquals(0, bookmark.themeIndex)
    }

    @Test
    fun razmetkaShowsMarkingsAsPddPage() {
        val activity = Host.launch().get()
        go(activity, ViewStateEnum.RAZMETKA)
        assertEquals(activity.getString(R.string.razmetka), title(activity))
        assertEquals(activity.dataManager.razmetkaRows.size, rows(activity).adapter!!.itemCount)
        assertEquals(View.VISIBLE, row(activity, 0).findViewById<View>(R.id.linkedImg0).visibility)
    }

    @Test
    fun signContentsListEightThemesAndOpenOne() {
        val activity = Host.launch().get()
        go(activity, ViewStateEnum.SIGN_CONTENT)
        // The sign contents list has one entry per sign theme.
        assertEquals(8, (page(activity).view as ListView).count)
        tapItem(activity, 3)
        assertEquals(ViewStateEnum.SIGN_PAGE, state(activity))
        assertEquals(activity.resources.getStringArray(R.array.sign_themes)[3], title(activity))
    }

    @Test
    fun signPageShowsThemeSignsWithImages() {
        val activity = Host.launch().get()
        go(activity, ViewStateEnum.SIGN_CONTENT)
        tapItem(activity, 0)
        // Theme 0 holds two signs in the data.
        assertEquals(2, rows(activity).adapter!!.itemCount)
        // Images load on another thread, so the wait ends once the first image is set, or at
        // settle's round limit.
        Host.settle { row(activity, 0).findViewById<ImageView>(R.id.linkedImg0).drawable != null }
        val first = row(activity, 0)
        assertNotNull(first.findViewById<ImageView>(R.id.linkedImg0).drawable)
        assertTrue(first.findViewById<TextView>(R.id.contentTextView).text.startsWith("1.1 "))
    }

    @Test
    fun signDetailsFromCommentLinkAndBackToSamePage() {
        val activity = Host.launch().get()
        go(activity, ViewStateEnum.SIGN_CONTENT)
        tapItem(activity, 1)
        val signPage = page(activity)
        val comment = row(activity, 1).findViewById<WithImagesCommentView>(R.id.commentView)
        (comment.getChildAt(1) as android.view.ViewGroup).getChildAt(0).performClick()
        Host.settle()
        assertEquals(ViewStateEnum.SIGN_DETAILS, state(activity))
        assertTrue(Host.texts(page(activity).view!!).any { it.contains("2.1 Главная дорога") })
        assertEquals(0f, activity.findViewById<Toolbar>(R.id.toolbar).translationY, 0f)
        activity.onBackPressed()
        Host.settle()
        assertEquals(ViewStateEnum.SIGN_PAGE, state(activity))
        // Back must return the very same fragment instance, not a new one, so the list keeps its
        // place.
        assertSame(signPage, page(activity))
    }

    @Test
    fun searchKeepsMatchingRowsAndHighlightsEveryMatch() {
        val activity = Host.launch().get()
        assertFalse(activity.searchItem!!.isVisible)
        go(activity, ViewStateEnum.PDD_CONTENT)
        tapItem(activity, 0)
        assertTrue(activity.searchItem!!.isVisible)
        // Setting the query without submitting is enough to filter, which cuts the rows to the two
        // that match.
        activity.searchView!!.setQuery("ПРАВИЛ", false)
        Host.settle()
        assertEquals(2, rows(activity).adapter!!.itemCount)
        val text = row(activity, 1).findViewById<TextView>(R.id.contentTextView).text as Spanned
        // Row 1 holds exactly one match, so it has one highlight span.
        assertEquals(1, text.getSpans(0, text.length, BackgroundColorSpan::class.java).size)

        // highlightString ignores case: three spellings give three spans, while an empty query
        // adds no spans of any kind.
        val marked = Tools.highlightString("Знак, знак и ЗНАК", "знак", activity)
        assertEquals(3, marked.getSpans(0, marked.length, BackgroundColorSpan::class.java).size)
        assertEquals(0, Tools.highlightString("Знак", "", activity).getSpans(0, 4, Any::class.java).size)
    }

    @Test
    fun textPagesSplashAndExit() {
        val activity = Host.launch().get()
        val pages = mapOf(ViewStateEnum.PRIVACY_POLICY to "персональные данные", ViewStateEnum.FINES to "500 рублей",
                ViewStateEnum.OSAGO_EVROPROTOCOL to "извещения")
        for ((state, text) in pages) {
            go(activity, state)
            // single() also checks that each text page shows exactly one visible text.
            assertTrue(Host.texts(page(activity).view!!).single().contains(text))
        }
        go(activity, ViewStateEnum.SPLASH)
        assertTrue(page(activity) is SplashViewFragment)
        page(activity).view!!.findViewById<View>(R.id.logoImageView).performClick()
        Host.settle()
        assertEquals(ViewStateEnum.CONTENT, state(activity))
        // EXIT finishes the activity at once, with no settle needed.
        activity.setState(ViewStateEnum.EXIT)
        assertTrue(activity.isFinishing)
    }
}
