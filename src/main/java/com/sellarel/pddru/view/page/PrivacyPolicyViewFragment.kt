/*
 * Shows the privacy policy as a scrollable HTML text page, titled and filled from string resources
 * by createTextPage; it has no search or saved state.
 */
package com.sellarel.pddru.view.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellarel.pddru.R
import com.sellarel.pddru.view.base.BaseFragment

/**
 * The privacy policy.
 */
class PrivacyPolicyViewFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return createTextPage(R.string.privacy_policy, R.string.privacy_policy_text)
    }
}
