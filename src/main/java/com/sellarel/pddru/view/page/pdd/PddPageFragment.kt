package com.sellarel.pddru.view.page.pdd

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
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
import com.sellarel.pddru.view.base.RowsPageFragment
import com.sellarel.pddru.viewstate.ViewStateEnum

/**
 * The rows of one section of the rules (all rows when no section was chosen). Scrolling counts
 * for the free period and hides or shows the toolbar, which shows again when the page is left; the
 * place is kept as the bookmark.
 */
open class PddPageFragment : RowsPageFragment() {
    protected open val state = ViewStateEnum.PDD_PAGE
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
     * The bookmark's place, else the section chosen in the contents; and the query of the app
     * that started this one.
     */
    override fun choose() {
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
        val recyclerView = super.onCreateView(inflater, container, savedInstanceState) as RecyclerView
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            /** A scroll is one drag of the user's, however many frames it moves. */
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    return
                }
                val prefs = controller.sharedPreferences
                val count = prefs.getInt(MainActivity.KEY_SCROLL_COUNT_IN_PDD_SECTION, 0)
                prefs.edit().putInt(MainActivity.KEY_SCROLL_COUNT_IN_PDD_SECTION, count + 1).apply()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) controller.hideToolbar() else if (dy < 0) controller.showToolbar()
            }
        })
        return recyclerView
    }

    override fun show() {
        val recyclerView = recyclerView ?: return
        controller.updateScreenTitle(getTitle())
        val adapter = PddPageRecyclerViewAdapter(getRows().filter { it.isInQuery(sQuery) }.toTypedArray(), controller)
        adapter.sQuery = sQuery
        this.adapter = adapter
        recyclerView.adapter = adapter
        scrollToPlace()
    }

    override fun onPause() {
        super.onPause()
        controller.showToolbar()
        if (state == ViewStateEnum.PDD_PAGE && themeIndex >= 0) {
            // the bookmark opens the section unfiltered: keep the row's own index in it
            val row = adapter?.data?.getOrNull(position)
            FileManager.saveObject(controller, "BOOKMARK", Bookmark(themeIndex, row?.index ?: position))
        }
    }
}
