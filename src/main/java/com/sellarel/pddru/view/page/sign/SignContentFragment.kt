/*
 * Lists the sign themes from the sign_themes string array. A tap stores a link to that theme in
 * the activity-scoped ViewModel and switches to the sign page.
 */
package com.sellarel.pddru.view.page.sign

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellarel.pddru.R
import com.sellarel.pddru.model.sign.SignSectionLink
import com.sellarel.pddru.model.sign.SignSectionLinkSharedViewModel
import com.sellarel.pddru.view.base.BaseFragment
import com.sellarel.pddru.viewstate.ViewStateEnum

/**
 * The eight sign themes; a tap opens the theme's page.
 */
class SignContentFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        controller.updateScreenTitle(getString(R.string.signs))
        // The tapped position becomes the link's theme index, so the array's order decides which
        // theme each title opens; the link starts at row 0.
        val titles = resources.getStringArray(R.array.sign_themes).asList()
        return createListView(titles) { index ->
            ViewModelProviders.of(controller).get(SignSectionLinkSharedViewModel::class.java)
                    .select(SignSectionLink(titles[index], index, null, 0))
            controller.setState(ViewStateEnum.SIGN_PAGE)
        }
    }
}
