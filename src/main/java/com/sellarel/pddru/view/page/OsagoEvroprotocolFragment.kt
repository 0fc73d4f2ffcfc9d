/*
 * Shows the OSAGO europrotocol instructions as a scrollable HTML text page under its own title.
 * createTextPage builds it from two string resources.
 */
package com.sellarel.pddru.view.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellarel.pddru.R
import com.sellarel.pddru.view.base.BaseFragment

/**
 * How to fill in the OSAGO europrotocol (PRO).
 */
class OsagoEvroprotocolFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createTextPage(R.string.osago, R.string.osago_text)
    }
}
