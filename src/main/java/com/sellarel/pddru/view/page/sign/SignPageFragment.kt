/*
 * Lists the signs of one theme, or of all themes, filtered by a search query. choose() gathers the
 * theme index, the scroll position and the query from shared state into themeIndex, position and
 * sQuery, which come from RowsPageFragment. show() then builds the title and the filtered rows
 * from those values, so choose() has to run first for them to apply.
 */
package com.sellarel.pddru.view.page.sign

import android.arch.lifecycle.ViewModelProviders
import com.sellarel.pddru.R
import com.sellarel.pddru.model.sign.Sign
import com.sellarel.pddru.model.sign.SignSectionLinkSharedViewModel
import com.sellarel.pddru.model.sign.SignThemeEnum
import com.sellarel.pddru.view.base.RowsPageFragment
import com.sellarel.pddru.viewstate.ViewStateEnum

/**
 * The signs of one theme (all signs when no theme was chosen), searchable.
 */
class SignPageFragment : RowsPageFragment() {
    private val adapter by lazy { SignPageRecyclerViewAdapter(arrayOf(), controller) }

    override fun choose() {
        // When a section link is set, it gives both the theme and the row to scroll to. Without
        // one, the earlier values stay.
        val link = ViewModelProviders.of(controller).get(SignSectionLinkSharedViewModel::class.java).getSelected().value
        if (link != null) {
            themeIndex = link.index
            position = link.scrollToIndex
        }
        val navigationData = controller.navigationData
        // Only navigation data aimed at SIGN_PAGE becomes the query; other types leave sQuery
        // untouched.
        if (navigationData != null && navigationData.type == ViewStateEnum.SIGN_PAGE) {
            sQuery = navigationData.data
        }
    }

    private fun getSigns(): List<Sign> {
        val themes = SignThemeEnum.values()
        // An index outside the enum's range, such as -1, selects every theme, so all signs are
        // listed in enum order.
        val chosen = if (themeIndex in themes.indices) listOf(themes[themeIndex]) else themes.asList()
        // A theme for which dataManager returns null adds no rows instead of failing.
        return chosen.flatMap { controller.dataManager.getSigns(it)?.asList() ?: listOf() }
    }

    override fun show() {
        // Before the view exists there is nothing to fill, so nothing else happens.
        val recyclerView = recyclerView ?: return
        val titles = resources.getStringArray(R.array.sign_themes)
        // The title falls back to the generic signs string in the same out-of-range case where
        // getSigns takes every theme.
        controller.updateScreenTitle(if (themeIndex in titles.indices) titles[themeIndex] else getString(R.string.signs))
        adapter.setData(getSigns().filter { it.isInQuery(sQuery) }.toTypedArray())
        adapter.setSearchQuery(sQuery)
        recyclerView.adapter = adapter
        scrollToPlace()
    }
}
