/*
 * Shows one sign as a single-row list. It reads the sign currently selected in the activity-scoped
 * SignSharedViewModel, sets the screen title from that sign's theme, and gives
 * SignPageRecyclerViewAdapter a one-element array.
 */
package com.sellarel.pddru.view.page.sign

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sellarel.pddru.R
import com.sellarel.pddru.model.sign.SignSharedViewModel
import com.sellarel.pddru.view.base.BaseFragment

/**
 * The sign last selected in SignSharedViewModel: its content, images and description.
 */
class SignDetailsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = RecyclerView(controller)
        recyclerView.layoutManager = LinearLayoutManager(controller)
        // The value is read once, so a later selection does not change this view. When it is null,
        // the list gets no adapter and the title is left unchanged.
        val sign = ViewModelProviders.of(controller).get(SignSharedViewModel::class.java).getSelected().value
        if (sign != null) {
            // The theme's ordinal indexes the sign_themes string array, so that array must list
            // the themes in SignThemeEnum order.
            controller.updateScreenTitle(resources.getStringArray(R.array.sign_themes)[sign.signTheme.ordinal])
            recyclerView.adapter = SignPageRecyclerViewAdapter(arrayOf(sign), controller)
        }
        return recyclerView
    }
}
