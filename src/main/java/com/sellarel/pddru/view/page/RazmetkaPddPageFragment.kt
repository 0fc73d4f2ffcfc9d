/*
 * Reuses the PDD page for the road markings. It reports the RAZMETKA state, so no bookmark or
 * section link applies, and it takes its rows and title from the marking data.
 */
package com.sellarel.pddru.view.page

import com.sellarel.pddru.R
import com.sellarel.pddru.model.pdd.PddPageRowObject
import com.sellarel.pddru.view.page.pdd.PddPageFragment
import com.sellarel.pddru.viewstate.ViewStateEnum

/**
 * The road markings, shown as a PDD page.
 */
class RazmetkaPddPageFragment : PddPageFragment() {
    override val state = ViewStateEnum.RAZMETKA

    override fun getRows(): Array<PddPageRowObject> {
        return controller.dataManager.razmetkaRows
    }

    override fun getTitle(): String {
        return getString(R.string.razmetka)
    }
}
