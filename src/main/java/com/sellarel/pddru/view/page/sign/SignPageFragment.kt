package com.sellarel.pddru.view.page.sign

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellarel.pddru.R
import com.sellarel.pddru.model.sign.Sign
import com.sellarel.pddru.model.sign.SignSectionLinkSharedViewModel
import com.sellarel.pddru.model.sign.SignThemeEnum
import com.sellarel.pddru.view.base.BaseFragment
import com.sellarel.pddru.viewstate.ViewStateEnum

/**
 * The signs of one theme (all signs when no theme was chosen), searchable.
 */
class SignPageFragment : BaseFragment() {
    override val isSearchable = true
    private var themeIndex = -1
    private var position = 0
    private var recyclerView: RecyclerView? = null
    private var adapter: SignPageRecyclerViewAdapter? = null

    private fun choose() {
        val link = ViewModelProviders.of(controller).get(SignSectionLinkSharedViewModel::class.java).getSelected().value
        if (link != null) {
            themeIndex = link.index
            position = link.scrollToIndex
        }
        val navigationData = controller.navigationData
        if (navigationData != null && navigationData.type == ViewStateEnum.SIGN_PAGE) {
            sQuery = navigationData.data
        }
    }

    private fun getSigns(): List<Sign> {
        val themes = SignThemeEnum.values()
        val chosen = if (themeIndex in themes.indices) listOf(themes[themeIndex]) else themes.asList()
        return chosen.flatMap { controller.dataManager.getSigns(it)?.asList() ?: listOf() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (!isInited) {
            choose()
        }
        val recyclerView = RecyclerView(controller)
        recyclerView.layoutManager = LinearLayoutManager(controller)
        adapter = SignPageRecyclerViewAdapter(arrayOf(), controller)
        recyclerView.adapter = adapter
        this.recyclerView = recyclerView
        show()
        return recyclerView
    }

    private fun show() {
        val recyclerView = recyclerView ?: return
        val titles = resources.getStringArray(R.array.sign_themes)
        controller.updateScreenTitle(if (themeIndex in titles.indices) titles[themeIndex] else getString(R.string.signs))
        adapter?.setData(getSigns().filter { it.isInQuery(sQuery) }.toTypedArray())
        adapter?.setSearchQuery(sQuery)
        adapter?.notifyDataSetChanged()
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
