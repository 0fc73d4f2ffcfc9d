package com.sellarel.pddru.view.page.pdd

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellarel.pddru.FileManager
import com.sellarel.pddru.MainActivity
import com.sellarel.pddru.R
import com.sellarel.pddru.model.Bookmark
import com.sellarel.pddru.model.pdd.PddPageRowObject
import com.sellarel.pddru.model.pdd.PddSectionLinkSharedViewModel
import com.sellarel.pddru.view.base.BaseFragment
import com.sellarel.pddru.viewstate.ViewStateEnum

/**
 * The rows of one section of the rules (all rows when no section was chosen). Scrolling counts
 * for the free period and hides or shows the toolbar; the place is kept as the bookmark.
 */
open class PddPageFragment : BaseFragment() {
    override val isSearchable = true
    protected open val state = ViewStateEnum.PDD_PAGE
    protected var themeIndex = -1
    private var position = 0
    private var recyclerView: RecyclerView? = null
    private var adapter: PddPageRecyclerViewAdapter? = null

    protected open fun getRows(): Array<PddPageRowObject> {
        val sections = controller.dataManager.pddSections
        return if (themeIndex in sections.indices) sections[themeIndex] else controller.dataManager.getAllPddRows()
    }

    protected open fun getTitle(): String {
        val titles = controller.dataManager.pddSectionTitles
        return if (themeIndex in titles.indices) titles[themeIndex] else getString(R.string.pdd)
    }

    /**
     * Once, when the page is first made: the bookmark's place, else the section chosen in the
     * contents; and the query of the app that started this one.
     */
    private fun choose() {
        val bookmark = controller.bookmark
        val link = ViewModelProviders.of(controller).get(PddSectionLinkSharedViewModel::class.java).getSelected().value
        if (state == ViewStateEnum.PDD_PAGE && bookmark != null) {
            themeIndex = bookmark.themeIndex
            position = bookmark.scrollToIndex
            controller.bookmark = null
        } else if (state == ViewStateEnum.PDD_PAGE && link != null) {
            themeIndex = link.themeIndex
            position = link.scrollToIndex
        }
        val navigationData = controller.navigationData
        if (navigationData != null && navigationData.type == state) {
            sQuery = navigationData.data
        }
        controller.tryShowPromoteExamDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (!isInited) {
            choose()
        }
        val recyclerView = RecyclerView(controller)
        recyclerView.layoutManager = LinearLayoutManager(controller)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy == 0) {
                    return
                }
                val prefs = controller.sharedPreferences
                val count = prefs.getInt(MainActivity.KEY_SCROLL_COUNT_IN_PDD_SECTION, 0)
                prefs.edit().putInt(MainActivity.KEY_SCROLL_COUNT_IN_PDD_SECTION, count + 1).apply()
                if (dy > 0) controller.hideToolbar() else controller.showToolbar()
            }
        })
        this.recyclerView = recyclerView
        show()
        return recyclerView
    }

    private fun show() {
        val recyclerView = recyclerView ?: return
        controller.updateScreenTitle(getTitle())
        val adapter = PddPageRecyclerViewAdapter(getRows().filter { it.isInQuery(sQuery) }.toTypedArray(), controller)
        adapter.sQuery = sQuery
        this.adapter = adapter
        recyclerView.adapter = adapter
        (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
    }

    override fun onSearchQueryChanged() {
        position = 0
        show()
    }

    private fun currentPosition(): Int {
        val layoutManager = recyclerView?.layoutManager as LinearLayoutManager? ?: return position
        val first = layoutManager.findFirstVisibleItemPosition()
        return if (first == RecyclerView.NO_POSITION) position else first
    }

    override fun onPause() {
        position = currentPosition()
        if (state == ViewStateEnum.PDD_PAGE && themeIndex >= 0) {
            // the bookmark opens the section unfiltered: keep the row's own index in it
            val row = adapter?.data?.getOrNull(position)
            FileManager.saveObject(controller, "BOOKMARK", Bookmark(themeIndex, row?.index ?: position))
        }
        super.onPause()
    }

    override fun onDestroyView() {
        recyclerView = null
        super.onDestroyView()
    }

    override fun saveToBundle(bundle: Bundle) {
        bundle.putInt(key("theme"), themeIndex)
        bundle.putInt(key("position"), if (isResumed) currentPosition() else position)
        bundle.putString(key("query"), sQuery)
    }

    /**
     * The saved place applies once, and only to the section it was saved for (or where none was
     * chosen, as after the process was restarted).
     */
    override fun loadFromBundle(bundle: Bundle?) {
        if (bundle == null || !bundle.containsKey(key("position"))) {
            return
        }
        val savedTheme = bundle.getInt(key("theme"))
        if (themeIndex == -1 || savedTheme == themeIndex) {
            themeIndex = savedTheme
            sQuery = bundle.getString(key("query"), "")
            controller.searchView?.setQuery(sQuery, false)
            position = bundle.getInt(key("position"))
            show()
        }
        bundle.remove(key("theme"))
        bundle.remove(key("position"))
        bundle.remove(key("query"))
    }
}
