package com.sellarel.pddru.model.sign

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

/**
 * Куда переходим по нажатию на ссылку в содержании
 * из карточки с сылкой  Sign
 */
class SignSectionLinkSharedViewModel : ViewModel() {

    private val selected = MutableLiveData<SignSectionLink>()

    /**
     * Must run on the main thread. Observers receive only the latest link, not every one set.
     */
    fun select(item: SignSectionLink) {
        selected.value = item
    }

    fun getSelected(): LiveData<SignSectionLink> {
        return selected
    }

}
