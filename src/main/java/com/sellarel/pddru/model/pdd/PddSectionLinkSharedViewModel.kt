/*
 * Shares the latest selected PddSectionLink through LiveData. select assigns value directly, so it
 * must be called on the main thread.
 */
package com.sellarel.pddru.model.pdd

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

class PddSectionLinkSharedViewModel : ViewModel() {

    private val selected = MutableLiveData<PddSectionLink>()

    fun select(item: PddSectionLink) {
        selected.value = item
    }

    fun getSelected(): LiveData<PddSectionLink> {
        return selected
    }

}
