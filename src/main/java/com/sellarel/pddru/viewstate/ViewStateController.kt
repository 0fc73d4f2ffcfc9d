/*
 * Shows one fragment at a time for each ViewStateEnum state and handles back navigation between
 * those states for the host activity. setCurrentState checks the pro-account lock and records the
 * previous state. It then has changeState pick a fragment: a cached one from backStack, or a new
 * one that gets loadFromBundle(toLoad) posted after it is shown. The shown fragment is then cached
 * under its state. Back presses go first to the fragment's own onBackPressed, and otherwise follow
 * the fixed parent mapping in getBackState. save writes both states and every cached fragment into
 * one Bundle, which the init block reads back.
 */
package com.sellarel.pddru.viewstate

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment

import com.sellarel.pddru.MainActivity
import com.sellarel.pddru.view.base.BaseFragment
import com.sellarel.pddru.view.page.HomeFragment
import com.sellarel.pddru.view.page.OsagoEvroprotocolFragment
import com.sellarel.pddru.view.page.PrivacyPolicyViewFragment
import com.sellarel.pddru.view.page.RazmetkaPddPageFragment
import com.sellarel.pddru.view.page.SplashViewFragment
import com.sellarel.pddru.view.page.fine.FinesFragment
import com.sellarel.pddru.view.page.pdd.PddContentFragment
import com.sellarel.pddru.view.page.pdd.PddPageFragment
import com.sellarel.pddru.view.page.sign.SignContentFragment
import com.sellarel.pddru.view.page.sign.SignDetailsFragment
import com.sellarel.pddru.view.page.sign.SignPageFragment

/**
 * toLoad is the restored Bundle, or null on a fresh start. It is kept for the controller's whole
 * life and handed to every newly created fragment, not only to the first one.
 */
class ViewStateController(private val controller: MainActivity, private val toLoad: Bundle?) {
    /**
     * The fragment most recently passed to replaceFragment. It stays null until a state that
     * builds a fragment is entered, and EXIT never changes it.
     */
    private var currentFragment: BaseFragment? = null
    private val CURRENT_VIEW_STATE = "CURRENT_VIEW_STATE"
    private val PREV_VIEW_STATE = "PREV_VIEW_STATE"
    /**
     * Starts as CONTENT and changes only after an unlocked change to a state other than EXIT.
     */
    var currentState: ViewStateEnum? = ViewStateEnum.CONTENT
        private set
    /**
     * The state shown before the last change to a different state. It decides where SIGN_DETAILS
     * goes back to, and whether PDD_PAGE, SIGN_PAGE and RAZMETKA reuse their cached fragment.
     */
    private var prevState: ViewStateEnum? = null
    /**
     * Holds at most one fragment per state, overwritten on every change. It is a cache keyed by
     * state, not an ordered stack.
     */
    private val backStack: HashMap<ViewStateEnum, BaseFragment>

    init {
        backStack = HashMap()
        if (toLoad != null) {
            // A state saved before the server answered holds no CURRENT_VIEW_STATE: home is shown.
            currentState = toLoad.getSerializable(CURRENT_VIEW_STATE) as ViewStateEnum? ?: ViewStateEnum.CONTENT
            val prevStateObj = toLoad.getSerializable(PREV_VIEW_STATE)
            if (prevStateObj != null) {
                prevState = prevStateObj as ViewStateEnum
            }
        }
        // navigationData wins over the state restored from toLoad; prevState is still taken from
        // the Bundle.
        if (controller.navigationData != null) {
            currentState = controller.navigationData?.type
        }
    }

    /**
     * Example: with isProAccount false, a move from CONTENT to FINES only opens the pro dialog,
     * and nothing else changes. With isProAccount true, prevState becomes CONTENT, FINES is shown,
     * currentState becomes FINES, and backStack[FINES] holds the new FinesFragment.
     */
    fun setCurrentState(newState: ViewStateEnum?, isForward: Boolean) {
        println("STATE: $newState")
        if (isUnlocked(newState)) {
            // Re-selecting the current state keeps the older prevState, so SIGN_DETAILS still
            // returns to the state that opened it.
            if (currentState != newState) {
                prevState = currentState
            }
            // This runs before currentState is updated, so changeState sees the new prevState and
            // the old currentState.
            changeState(newState, isForward)
            // EXIT leaves currentState and backStack as they were and only finishes the activity.
            if (newState != ViewStateEnum.EXIT) {
                currentState = newState!!
                if (currentFragment != null) {
                    backStack.put(currentState!!, currentFragment!!)
                }
            }
            // The rate dialog is tried only when going back to home, never on forward moves.
            if (!isForward && newState == ViewStateEnum.CONTENT) {
                controller.tryShowRateDialog()
            }
        } else {
            controller.showProAccountDialog()
        }
    }

    /**
     * Only FINES and OSAGO_EVROPROTOCOL need a pro account; every other state, including null,
     * passes.
     */
    private fun isUnlocked(newState: ViewStateEnum?): Boolean {
        return !(newState == ViewStateEnum.FINES || newState == ViewStateEnum.OSAGO_EVROPROTOCOL) || controller.isProAccount
    }

    private fun changeState(newState: ViewStateEnum?, isForward: Boolean) {
        if (newState == null) {
            return
        }
        when (newState) {
            ViewStateEnum.PRIVACY_POLICY -> {

                // Same pattern in each branch: take the cached fragment if there is one. A reused
                // fragment skips loadFromBundle and keeps its state. A new one gets
                // loadFromBundle(toLoad) posted to the Handler, so it runs after replaceFragment
                // has returned.
                var isNewCreated = true
                var privacyPolicyViewFragment : BaseFragment? = null

                if (backStack.containsKey(ViewStateEnum.PRIVACY_POLICY)) {
                    privacyPolicyViewFragment = backStack.get(
                        ViewStateEnum.PRIVACY_POLICY
                    )
                }

                if (privacyPolicyViewFragment == null) {
                    privacyPolicyViewFragment = PrivacyPolicyViewFragment()
                } else {
                    isNewCreated = false
                }
                currentFragment = privacyPolicyViewFragment
                controller.replaceFragment(privacyPolicyViewFragment!!, isForward)
                if (isNewCreated) {
                    // The lambda reads the field currentFragment when it runs, not the local
                    // variable.
                    Handler().post { currentFragment!!.loadFromBundle(toLoad) }
                }

            }

            ViewStateEnum.OSAGO_EVROPROTOCOL -> {
                var isNewCreated = true
                var osagoEvroprotocolFragment : BaseFragment? = null

                if (backStack.containsKey(ViewStateEnum.OSAGO_EVROPROTOCOL)) {
                    osagoEvroprotocolFragment = backStack.get(
                        ViewStateEnum.OSAGO_EVROPROTOCOL
                    )
                }

                if (osagoEvroprotocolFragment == null) {
                    osagoEvroprotocolFragment = OsagoEvroprotocolFragment()
                } else {
                    isNewCreated = false
                }

                currentFragment = osagoEvroprotocolFragment
                controller.replaceFragment(osagoEvroprotocolFragment!!, isForward)
                if (isNewCreated) {
                    Handler().post { currentFragment!!.loadFromBundle(toLoad) }
                }
            }

            ViewStateEnum.FINES ->
            {
                var isNewCreated = true
                var finesFragment : BaseFragment? = null

                if (backStack.containsKey(ViewStateEnum.FINES)) {
                    finesFragment = backStack.get(
                        ViewStateEnum.FINES
                    )
                }

                if (finesFragment == null) {
                    finesFragment = FinesFragment()
                } else {
                    isNewCreated = false
                }

                currentFragment = finesFragment
                controller.replaceFragment(finesFragment!!, isForward)
                if (isNewCreated)
                {
                    Handler().post { currentFragment!!.loadFromBundle(toLoad) }
                }
            }

            ViewStateEnum.CONTENT -> {
                var isNewCreated = true
                var homeFragment : BaseFragment ? = null

                if (backStack.containsKey(ViewStateEnum.CONTENT)) {
                    homeFragment = backStack.get(ViewStateEnum.CONTENT)
                }

                if (homeFragment == null) {
                    homeFragment = HomeFragment()
                } else {
                    isNewCreated = false
                }

                currentFragment = homeFragment
                controller.replaceFragment(homeFragment!!, isForward)
                if (isNewCreated) {
                    Handler().post { currentFragment!!.loadFromBundle(toLoad) }
                }
            }
            ViewStateEnum.PDD_CONTENT -> {

                var isNewCreated = true
                var pddContentFragment : BaseFragment ? = null

                if (backStack.containsKey(ViewStateEnum.PDD_CONTENT)) {
                    pddContentFragment = backStack.get(
                        ViewStateEnum.PDD_CONTENT
                    )
                }

                if (pddContentFragment == null) {
                    pddContentFragment = PddContentFragment()
                } else {
                    isNewCreated = false
                }

                currentFragment = pddContentFragment
                controller.replaceFragment(pddContentFragment!!, isForward)
                if (isNewCreated) {
                    Handler().post { currentFragment!!.loadFromBundle(toLoad) }
                }
            }

            ViewStateEnum.PDD_PAGE -> {

                var isNewCreated = true
                var pddPageFragment : BaseFragment ? = null

                // The cached page is reused only when coming back from SIGN_DETAILS. Example:
                // PDD_PAGE → SIGN_DETAILS → back. getBackState gives PDD_PAGE, and setCurrentState
                // has set prevState to SIGN_DETAILS first, so the old PddPageFragment is shown
                // again. Any other route builds a new page.
                if (prevState == ViewStateEnum.SIGN_DETAILS && backStack.containsKey(
                        ViewStateEnum.PDD_PAGE
                    )
                ) {
                    pddPageFragment = backStack.get(ViewStateEnum.PDD_PAGE)
                }

                if (pddPageFragment == null) {
                    pddPageFragment = PddPageFragment()
                } else {
                    isNewCreated = false
                }

                currentFragment = pddPageFragment
                controller.replaceFragment(pddPageFragment!!, isForward)
                if (isNewCreated) {
                    Handler().post { currentFragment!!.loadFromBundle(toLoad) }
                }
            }

            ViewStateEnum.SIGN_CONTENT -> {

                var isNewCreated = true
                var signContentFragment : BaseFragment ? = null

                if (backStack.containsKey(ViewStateEnum.SIGN_CONTENT)) {
                    signContentFragment = backStack.get(
                        ViewStateEnum.SIGN_CONTENT
                    )
                }

                if (signContentFragment == null) {
                    signContentFragment = SignContentFragment()
                } else {
                    isNewCreated = false
                }

                currentFragment = signContentFragment
                controller.replaceFragment(signContentFragment!!, isForward)

                if (isNewCreated) {
                    Handler().post { currentFragment!!.loadFromBundle(toLoad) }
                }
            }

            ViewStateEnum.SIGN_PAGE -> {

                var isNewCreated = true
                var signPageFragment : BaseFragment ? = null

                // Same rule as PDD_PAGE: the cached SignPageFragment is reused only when returning
                // from SIGN_DETAILS.
                if (prevState == ViewStateEnum.SIGN_DETAILS && backStack.containsKey(
                        ViewStateEnum.SIGN_PAGE
                    )
                ) {
                    signPageFragment = backStack.get(ViewStateEnum.SIGN_PAGE)
                }

                if (signPageFragment == null) {
                    signPageFragment = SignPageFragment()
                } else {
                    isNewCreated = false
                }

                currentFragment = signPageFragment
                controller.replaceFragment(signPageFragment!!, isForward)
                if (isNewCreated) {
                    Handler().post { currentFragment!!.loadFromBundle(toLoad) }
                }
            }

            ViewStateEnum.RAZMETKA -> {

                var isNewCreated = true

                var razmetkaPddPageFragment : BaseFragment ? = null
                // Same rule again: the cached fragment is reused only on return from SIGN_DETAILS.
                if (prevState == ViewStateEnum.SIGN_DETAILS && backStack.containsKey(
                        ViewStateEnum.RAZMETKA
                    )
                ) {
                    razmetkaPddPageFragment = backStack.get(ViewStateEnum.RAZMETKA)
                }

                if (razmetkaPddPageFragment == null) {
                    razmetkaPddPageFragment = RazmetkaPddPageFragment()
                } else
                {
                    isNewCreated = false
                }
                currentFragment = razmetkaPddPageFragment
                controller.replaceFragment(currentFragment!!, isForward)
                if (isNewCreated) {
                    Handler().post { currentFragment!!.loadFromBundle(toLoad) }
                }
            }

            ViewStateEnum.SIGN_DETAILS -> {
                // Details are always a new fragment and never receive loadFromBundle.
                val signDetailsFragment = SignDetailsFragment()
                currentFragment = signDetailsFragment
                controller.replaceFragment(currentFragment!!, isForward)
            }

            ViewStateEnum.SPLASH -> {
                // Splash is always new and is not loaded from toLoad.
                val splashViewFragment = SplashViewFragment()
                currentFragment = splashViewFragment
                controller.replaceFragment(currentFragment!!, isForward)
            }

            ViewStateEnum.EXIT -> controller.finish()

            else -> {
            }
        }
    }

    /**
     * With no fragment yet, the fixed back mapping runs. Otherwise it runs only if the fragment
     * isInited; a fragment that is not inited makes the press do nothing.
     */
    fun onBackPressed()
    {
        val currentFragment = this.currentFragment

        if (currentFragment == null)
        {
            doBackState()
            return
        }

        if (currentFragment != null && currentFragment.isInited) {
            try {
                // getMethod finds public no-argument methods, inherited ones included. The catch
                // takes both a missing method and an exception thrown inside it (wrapped by
                // invoke), and goes to the fixed mapping in both cases.
                val method = currentFragment.javaClass.getMethod("onBackPressed")
                method.invoke(currentFragment)
            } catch (e: Exception) {
                doBackState()
            }

        }

    }

    private fun doBackState() {
        // currentState must not be null here.
        val backState = getBackState(currentState!!)
        if (backState != null) {
            // false marks a backward move: it is passed to replaceFragment, and it lets the rate
            // dialog be tried on reaching CONTENT.
            setCurrentState(backState, false)
        }
    }

    /**
     * Gives each state its parent. Home maps to EXIT, so pressing back on home finishes the
     * activity. Example: SIGN_PAGE → SIGN_CONTENT → CONTENT → EXIT.
     */
    private fun getBackState(currentState: ViewStateEnum): ViewStateEnum? {
        when (currentState) {
            ViewStateEnum.SIGN_PAGE -> return ViewStateEnum.SIGN_CONTENT
            // Entering SIGN_DETAILS from another state set prevState to that state, so back
            // returns to whichever page opened the details.
            ViewStateEnum.SIGN_DETAILS -> return prevState!!
            ViewStateEnum.SIGN_CONTENT -> return ViewStateEnum.CONTENT
            ViewStateEnum.PDD_CONTENT -> return ViewStateEnum.CONTENT
            ViewStateEnum.PDD_PAGE -> return ViewStateEnum.PDD_CONTENT
            ViewStateEnum.RAZMETKA -> return ViewStateEnum.CONTENT
            ViewStateEnum.PRIVACY_POLICY -> return ViewStateEnum.CONTENT
            ViewStateEnum.FINES -> return ViewStateEnum.CONTENT
            ViewStateEnum.CONTENT -> return ViewStateEnum.EXIT
            ViewStateEnum.OSAGO_EVROPROTOCOL -> return ViewStateEnum.CONTENT
            else -> return ViewStateEnum.EXIT
        }
    }

    /**
     * Returned as the support Fragment type; null before any fragment is shown.
     */
    fun getCurrentFragment(): Fragment? {
        return currentFragment
    }

    /**
     * Returns false when no activity can handle the intent, instead of throwing.
     */
    protected fun tryStartActivity(aIntent: Intent): Boolean {
        try {
            controller.startActivity(aIntent)
            return true
        } catch (e: ActivityNotFoundException) {
            // ignore
        }

        return false
    }

    /**
     * All cached fragments write into the same Bundle, and HashMap order is not fixed. A key
     * written by two fragments keeps whichever write came last.
     */
    fun save(toSave: Bundle)
    {
        // A null prevState is stored as null, and the init block skips it on restore.
        toSave.putSerializable(CURRENT_VIEW_STATE, currentState)
        toSave.putSerializable(PREV_VIEW_STATE, prevState)

        for (fragment in backStack.values)
        {
            if (fragment != null) {
                fragment.saveToBundle(toSave)
            }
        }

    }

}
