/*
 * Tests the activity shell around the pages: the first screen and theme, the splash and bookmark
 * dialogs, the drawer, the options menu, back handling, state kept across recreation, and starts
 * from other apps with extras. Each test launches through Host and acts through views, menu items
 * or the activity's own methods. It then asserts on viewStateController's current state and
 * fragment, the toolbar, prefs and the intents Robolectric recorded.
 */
package com.sellarel.pddru

import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.widget.ListView
import com.sellarel.pddru.Host.dialog
import com.sellarel.pddru.Host.go
import com.sellarel.pddru.Host.prefs
import com.sellarel.pddru.model.Bookmark
import com.sellarel.pddru.view.base.CustomDrawerLayout
import com.sellarel.pddru.view.page.HomeFragment
import com.sellarel.pddru.view.page.pdd.PddPageFragment
import com.sellarel.pddru.viewstate.ViewStateEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** Jobs 1-7: start, splash and bookmark, drawer, options menu, back, saved state, other apps. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h240dp")
class ShellTest {
    @Test
    fun launchShowsHomeScreenInWhiteTheme() {
        val activity = Host.launch().get()
        // A launch with no KEY_THEME in prefs starts in the white theme.
        assertTrue(activity.isWhiteTheme())
        assertNotNull(activity.tracker)
        assertEquals(ViewStateEnum.CONTENT, activity.viewStateController!!.currentState)
        assertTrue(activity.viewStateController!!.getCurrentFragment() is HomeFragment)
        // The back-to-test button is gone here; it only shows when another app started this one.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.backToTestButton).visibility)
        assertEquals(activity.getString(R.string.home), activity.findViewById<Toolbar>(R.id.toolbar).title)
    }

    @Test
    fun splashLeadsToBookmarkWhichOpensSavedPlace() {
        // The bookmark is saved before launch so the splash leads to the bookmark dialog.
        // Bookmark(0, 2) means section 0 at position 2.
        FileManager.saveObject(RuntimeEnvironment.getApplication(), "BOOKMARK", Bookmark(0, 2))
        val activity = Host.launch().get()
        dialog().findViewById<View>(R.id.logoImageView).performClick()
        // Yes opens that section, and the page keeps position 2 in its saved bundle.
        dialog().findViewById<View>(R.id.yesButton).performClick()
        Host.settle()
        val page = activity.viewStateController!!.getCurrentFragment() as PddPageFragment
        assertEquals(ViewStateEnum.PDD_PAGE, activity.viewStateController!!.currentState)
        assertEquals(activity.dataManager.pddSectionTitles[0], activity.findViewById<Toolbar>(R.id.toolbar).title)
        val bundle = android.os.Bundle()
        page.saveToBundle(bundle)
        assertEquals(2, bundle.getInt("PddPageFragment_position"))
    }

    @Test
    fun bookmarkDialogCanBeTurnedOff() {
        FileManager.saveObject(RuntimeEnvironment.getApplication(), "BOOKMARK", Bookmark(0, 0))
        Host.launch().get()
        dialog().findViewById<View>(R.id.logoImageView).performClick()
        dialog().findViewById<View>(R.id.doNotShowButton).performClick()
        // The choice is kept in prefs. On the next launch a splash tap opens no bookmark dialog,
        // so the splash stays the latest dialog and no bookmark is loaded.
        assertTrue(prefs().getBoolean(MainActivity.KEY_DO_NOT_SHOW_BOOKMARK, false))

        val second = Host.launch().get()
        val splash = dialog()
        splash.findViewById<View>(R.id.logoImageView).performClick()
        assertTrue(dialog() === splash)
        assertEquals(null, second.bookmark)
    }

    @Test
    fun drawerEntriesOpenPagesAppsAndTheme() {
        val activity = Host.launch().get()
        // Every tap is followed by settle so the next page is up before the assert.
        fun tap(id: Int) = activity.findViewById<View>(id).performClick().also { Host.settle() }
        val states = mapOf(R.id.pddTextView to ViewStateEnum.PDD_CONTENT, R.id.signsTextView to ViewStateEnum.SIGN_CONTENT,
                R.id.razmetkaTextView to ViewStateEnum.RAZMETKA, R.id.privacyPolicyTextView to ViewStateEnum.PRIVACY_POLICY,
                R.id.homeTextView to ViewStateEnum.CONTENT)
        for ((id, state) in states) {
            tap(id)
            assertEquals(state, activity.viewStateController!!.currentState)
        }
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // The navigation menu item leads to the same state as the signs entry in the drawer.
        activity.onNavigationItemSelected(menu.findItem(R.id.sign))
        assertEquals(ViewStateEnum.SIGN_CONTENT, activity.viewStateController!!.currentState)

        tap(R.id.carDrivingContainer)
        assertEquals("market://details?id=" + MainActivity.CAR_DRIVING_APP,
                shadowOf(activity).nextStartedActivity.dataString)

        tap(R.id.proAccountTextView)
        assertNotNull(dialog().findViewById(R.id.threeMonthsSubscribeButton))

        // Changing the theme saves BLACK and restarts through a MAIN intent, and a new launch then
        // reads that theme.
        tap(R.id.blackThemeRadioButton)
        assertEquals("BLACK", prefs().getString(MainActivity.KEY_THEME, null))
        assertEquals(Intent.ACTION_MAIN, shadowOf(activity).nextStartedActivity.action)
        assertFalse(Host.launch().get().isWhiteTheme())
    }

    @Test
    fun accountButtonShowsProDescriptionOrProDialog() {
        val activity = Host.launch().get()
        assertFalse(activity.searchItem!!.isVisible)
        // A default launch is in the free period and shows PRO. Tapping it opens the description
        // with a yes button, while a free account gets the buy dialog.
        assertEquals("PRO", activity.accountStatusButton!!.title)
        activity.onOptionsItemSelected(activity.accountStatusButton!!)
        assertNotNull(dialog().findViewById(R.id.yesButton))

        prefs().edit().putBoolean("mIsFreePeriod", false).apply()
        val free = Host.launch().get()
        assertEquals("FREE", free.accountStatusButton!!.title)
        free.onOptionsItemSelected(free.accountStatusButton!!)
        assertNotNull(dialog().findViewById(R.id.buyButton))
    }

    @Test
    fun backClosesDrawerThenGoesToBackStateThenFinishes() {
        val activity = Host.launch().get()
        go(activity, ViewStateEnum.PDD_CONTENT)
        val drawer = activity.findViewById<CustomDrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(Gravity.START, false)
        // Records whether the drawer began to settle, which shows that closing started even though
        // the animation never finishes here.
        var closing = false
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                closing = newState == DrawerLayout.STATE_SETTLING
            }
        })
        // The first back only starts closing the drawer and leaves the page state as it is.
        activity.onBackPressed()
        assertTrue(closing)
        // The drawer is closed at once so the next back reaches the state handling.
        drawer.closeDrawer(Gravity.START, false)
        assertEquals(ViewStateEnum.PDD_CONTENT, activity.viewStateController!!.currentState)
        // The second back goes to the home state, and the third finishes the activity.
        activity.onBackPressed()
        Host.settle()
        assertEquals(ViewStateEnum.CONTENT, activity.viewStateController!!.currentState)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun recreateKeepsStatesAndPagePlace() {
        val controller = Host.launch()
        val activity = controller.get()
        activity.findViewById<View>(R.id.pddTextView).performClick()
        Host.settle()
        val list = activity.viewStateController!!.getCurrentFragment()!!.view as ListView
        list.performItemClick(list, 0, 0)
        Host.settle()
        val page = activity.viewStateController!!.getCurrentFragment()!!
        (page.view as RecyclerView).scrollToPosition(3)
        Host.settle()

        controller.recreate()
        // Waits until the restored fragment is resumed, not only until the controller exists.
        Host.settle { controller.get().viewStateController?.getCurrentFragment()?.isResumed == true }
        val restored = controller.get()
        assertEquals(ViewStateEnum.PDD_PAGE, restored.viewStateController!!.currentState)
        assertEquals(restored.dataManager.pddSectionTitles[0], restored.findViewById<Toolbar>(R.id.toolbar).title)
        val recycler = restored.viewStateController!!.getCurrentFragment()!!.view as RecyclerView
        assertEquals(2, (recycler.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        // After recreation, back still knows the previous state.
        restored.onBackPressed()
        Host.settle()
        assertEquals(ViewStateEnum.PDD_CONTENT, restored.viewStateController!!.currentState)

        // saved before the server answered, the state holds only the session time
        val early = android.os.Bundle().apply { putLong(MainActivity.KEY_SESSION_TIME, 1000) }
        val fromEarly = Robolectric.buildActivity(MainActivity::class.java).setup(early).get()
        // Waits for the controller, which this bundle still lets the activity create.
        Host.settle { fromEarly.viewStateController != null }
        assertTrue(fromEarly.viewStateController!!.getCurrentFragment() is HomeFragment)
    }

    @Test
    fun startedByAnotherAppOpensTypeWithQuery() {
        // Extras as another app sends them: the query, a locale, and the page type given by its
        // enum name.
        val controller = Host.launch(mapOf("data" to "шлагбаум", "locale" to "ru", "type" to "SIGN_PAGE"))
        val activity = controller.get()
        assertEquals(ViewStateEnum.SIGN_PAGE, activity.viewStateController!!.currentState)
        val recycler = activity.viewStateController!!.getCurrentFragment()!!.view as RecyclerView
        // Only one sign matches the query.
        assertEquals(1, recycler.adapter!!.itemCount)
        assertTrue(activity.searchItem!!.isVisible)
        // The button shows for such starts and still shows after recreation. Tapping it finishes
        // the activity.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.backToTestButton).visibility)

        controller.recreate()
        Host.settle { controller.get().viewStateController != null }
        val fab = controller.get().findViewById<View>(R.id.backToTestButton)
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
        assertTrue(controller.get().isFinishing)
    }
}
