/*
 * Lists the section titles loaded by the data manager. A tap stores a link to that section in the
 * activity-scoped ViewModel and switches to the PDD page, whose choose reads the link.
 */
package com.sellarel.pddru.view.page.pdd

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellarel.pddru.R
import com.sellarel.pddru.model.pdd.PddSectionLink
import com.sellarel.pddru.model.pdd.PddSectionLinkSharedViewModel
import com.sellarel.pddru.view.base.BaseFragment
import com.sellarel.pddru.viewstate.ViewStateEnum

/**
 * The sections of the rules; a tap opens the section's page.
 */
class PddContentFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        controller.updateScreenTitle(getString(R.string.pdd))
        val titles = controller.dataManager.pddSectionTitles
        return createListView(titles) { index ->
            ViewModelProviders.of(controller).get(PddSectionLinkSharedViewModel::class.java)
                    .select(PddSectionLink(titles[index], index, null, 0))
            controller.setState(ViewStateEnum.PDD_PAGE)
        }
    }
}
