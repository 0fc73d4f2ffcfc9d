/*
 * Holds the selected Sign in LiveData so observers receive each new value set by select.
 */
package com.sellarel.pddru.model.sign

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

class SignSharedViewModel : ViewModel() {

    private val selected = MutableLiveData<Sign>()

    fun select(item: Sign) {
        selected.value = item
    }

    fun getSelected(): LiveData<Sign> {
        return selected
    }

}
