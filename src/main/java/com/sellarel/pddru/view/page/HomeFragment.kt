/*
 * Builds the home list from entries: each label is shown in order, and a tap switches the activity
 * to the paired state. Adding a pair adds a row.
 */
package com.sellarel.pddru.view.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellarel.pddru.R
import com.sellarel.pddru.view.base.BaseFragment
import com.sellarel.pddru.viewstate.ViewStateEnum

/**
 * The home screen: entries to the rules, signs, markings, fines and the OSAGO europrotocol.
 */
class HomeFragment : BaseFragment() {
    /**
     * Label and state are kept as one pair, so the tapped position picks both and their orders
     * can't drift apart.
     */
    private val entries = listOf(
            R.string.pdd to ViewStateEnum.PDD_CONTENT,
            R.string.signs to ViewStateEnum.SIGN_CONTENT,
            R.string.razmetka to ViewStateEnum.RAZMETKA,
            R.string.fines to ViewStateEnum.FINES,
            R.string.osago to ViewStateEnum.OSAGO_EVROPROTOCOL)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        controller.updateScreenTitle(getString(R.string.home))
        return createListView(entries.map { getString(it.first) }) { index ->
            controller.setState(entries[index].second)
        }
    }
}
