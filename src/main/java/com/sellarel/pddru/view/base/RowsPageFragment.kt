package com.sellarel.pddru.view.base

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A searchable page of rows of one theme (all rows when none was chosen). It keeps its place
 * while it is reused and in the activity's saved state.
 */
abstract class RowsPageFragment : BaseFragment() {
    override val isSearchable = true
    protected var themeIndex = -1
    protected var position = 0
    protected var recyclerView: RecyclerView? = null

    /** Once, when the page is first made: its theme, place and query. */
    protected abstract fun choose()

    /** Shows the title and the rows of themeIndex that match sQuery, at position. */
    protected abstract fun show()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (!isInited) {
            choose()
        }
        val recyclerView = RecyclerView(controller)
        recyclerView.layoutManager = LinearLayoutManager(controller)
        this.recyclerView = recyclerView
        show()
        return recyclerView
    }

    protected fun scrollToPlace() {
        (recyclerView?.layoutManager as LinearLayoutManager?)?.scrollToPositionWithOffset(position, 0)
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
     * The saved place applies once, and only to the theme it was saved for (or where none was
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
