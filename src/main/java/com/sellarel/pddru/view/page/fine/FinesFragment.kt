/*
 * Shows the fines text as a scrollable HTML page, titled and filled from string resources by
 * createTextPage.
 */
package com.sellarel.pddru.view.page.fine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellarel.pddru.R
import com.sellarel.pddru.view.base.BaseFragment

/**
 * The fines for breaking the rules (PRO).
 */
class FinesFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createTextPage(R.string.fines, R.string.fines_text)
    }
}
