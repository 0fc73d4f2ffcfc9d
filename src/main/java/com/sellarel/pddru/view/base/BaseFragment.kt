package com.sellarel.pddru.view.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import com.sellarel.pddru.MainActivity
import com.sellarel.pddru.Tools

/**
 * A page shown by ViewStateController. isInited turns true once its view exists; until then a
 * back press is swallowed. Pages that list rows set isSearchable and show the search item.
 */
open class BaseFragment : Fragment() {
    var isInited = false
    var sQuery = ""
    protected open val isSearchable = false

    val controller: MainActivity
        get() = activity as MainActivity

    open fun loadFromBundle(bundle: Bundle?) {
    }

    open fun saveToBundle(bundle: Bundle) {
    }

    protected open fun onSearchQueryChanged() {
    }

    /**
     * Keys in the activity's saved state are shared by all pages, so each page prefixes its own.
     */
    protected fun key(name: String): String {
        return javaClass.simpleName + "_" + name
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isInited = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        updateSearch()
    }

    /**
     * The menu may be made after the page shows, and it starts with the search item hidden.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        updateSearch()
    }

    private fun updateSearch() {
        val searchView = controller.searchView
        searchView?.setOnQueryTextListener(null)
        searchView?.setQuery(sQuery, false)
        searchView?.isIconified = sQuery.isEmpty()
        controller.searchItem?.isVisible = isSearchable
        if (isSearchable) {
            searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    sQuery = newText
                    onSearchQueryChanged()
                    return true
                }
            })
        }
    }

    protected fun createListView(items: List<String>, onClick: (Int) -> Unit): ListView {
        val listView = ListView(controller)
        listView.adapter = ArrayAdapter(controller, android.R.layout.simple_list_item_1, items)
        listView.setOnItemClickListener { _, _, position, _ -> onClick(position) }
        return listView
    }

    /**
     * A page of text: the given HTML, scrollable.
     */
    protected fun createTextPage(title: Int, html: Int): View {
        controller.updateScreenTitle(getString(title))
        val textView = TextView(controller)
        textView.text = Tools.fromHtml(controller, getString(html))
        val padding = (16 * resources.displayMetrics.density).toInt()
        textView.setPadding(padding, padding, padding, padding)
        val scrollView = ScrollView(controller)
        scrollView.addView(textView)
        return scrollView
    }
}
