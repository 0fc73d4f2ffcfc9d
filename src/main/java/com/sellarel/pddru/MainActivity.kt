/*
 * The main screen of the app. It reads the stored theme before inflating the layout, sets up the
 * toolbar, drawer and menu, and hands screen switching to a ViewStateController that is created
 * only after a server check of PRO status answers or fails. PRO status combines three flags: a
 * billing purchase, a timed free period and the server answer. The free period ends once a
 * one-second timer has added up enough foreground time and a stored scroll count passes a
 * threshold. Billing callbacks fill price data and set the purchase flag, and the rating, bookmark
 * and promotion dialogs use flags in the "prefs" SharedPreferences to decide when they are
 * offered.
 */
package com.sellarel.pddru

import android.app.Dialog
import android.app.DialogFragment
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.sellarel.pddru.billing.BillingManager
import com.sellarel.pddru.model.AppThemeEnum
import com.sellarel.pddru.model.Bookmark
import com.sellarel.pddru.model.DataManager
import com.sellarel.pddru.model.NavigationData
import com.sellarel.pddru.model.Settings
import com.sellarel.pddru.model.sign.Sign
import com.sellarel.pddru.model.sign.SignThemeEnum
import com.sellarel.pddru.view.base.BaseFragment
import com.sellarel.pddru.view.base.CustomDrawerLayout
import com.sellarel.pddru.view.page.RateDialogFragment
import com.sellarel.pddru.viewstate.ViewStateController
import com.sellarel.pddru.viewstate.ViewStateEnum
import com.sellarel.pddru.web.WebManager
import com.sellarel.pddru.web.model.BaseResponseWebData
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also serves as the listener for NavigationView item clicks, registered in onCreate.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    companion object {
        /**
         * Filled by initScreenSize during onCreate and 0 before that; as companion fields they are
         * shared by every instance.
         */
        var SCREEN_WIDTH: Int = 0
        var SCREEN_HEIGHT: Int = 0
        val CAR_DRIVING_APP = "com.monolit.cardriving"
        val MEDICAL_AID_APP = "com.monolit.medicalaid"
        val SIGNS_EXAM_APP = "com.vokrab.signsrussiaexamlight"
        val EXAM_APP = "com.monolit.pddexamua"

        /**
         * 90,000 ms of accumulated sessionTime; with TIMING_STEP at 1000 ms that is 90 timer ticks
         * while the activity is resumed.
         */
        val FREE_PERIOD = 90 * 1000L
        /**
         * Compared with a strict greater-than in updateTiming, so the stored scroll count must
         * reach at least 35.
         */
        val FREE_PERIOD_MIN_SCROLL_COUNT = 34
        val FREE_PERIOD_TEST: Long = 15 * 1000
        /**
         * Period of freePeriodTimer and also the amount added to sessionTime on each tick, so the
         * two stay in step.
         */
        val TIMING_STEP: Long = 1000 // ms

        /**
         * Keys into the "prefs" SharedPreferences. KEY_SESSION_TIME is the exception: it is
         * written to the saved-state Bundle in onSaveInstanceState.
         */
        val KEY_FIRST_LAUNCH_DATE = "KEY_FIRST_LAUNCH_DATE"
        val KEY_LAST_SESSION_DATE = "KEY_LAST_SESSION_DATE"
        val KEY_SESSION_COUNT = "KEY_SESSION_COUNT"
        val KEY_IS_RATE_DIALOG_SHOWED = "KEY_IS_RATE_DIALOG_SHOWED"
        val KEY_IS_RATED = "KEY_IS_RATED"
        val KEY_SESSION_TIME = "KEY_SESSION_TIME"
        val KEY_THEME = "KEY_SESSION_TIME"
        val KEY_DO_NOT_SHOW_BOOKMARK = "KEY_DO_NOT_SHOW_BOOKMARK"
        val KEY_EXAM_PROMOTION_SHOWED = "KEY_EXAM_PROMOTION_SHOWED"
        /**
         * Read in updateTiming with a default of 0 and compared against
         * FREE_PERIOD_MIN_SCROLL_COUNT.
         */
        val KEY_SCROLL_COUNT_IN_PDD_SECTION = "KEY_SCROLL_COUNT_IN_PDD_SECTION"

    }

    private lateinit var instance: MainActivity

    /**
     * Both are set in onCreateOptionsMenu, and the search item starts hidden there.
     */
    var searchItem: MenuItem? = null
    /**
     * Null until the options menu is created; updateProLabel skips its work while this is null.
     */
    var accountStatusButton: MenuItem? = null
    var searchView: SearchView? = null
    var tracker: Tracker? = null
    /**
     * Null until the server check finishes. setState and onBackPressed go through safe calls, so
     * state changes requested before then are dropped. replaceFragment uses !! and needs it set.
     */
    var viewStateController: ViewStateController? = null
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var sharedPreferences: SharedPreferences
    lateinit var settings: Settings
    /**
     * Holds the loaded bookmark only while its prompt is pending or after the user accepts it;
     * cleared when absent, declined or suppressed.
     */
    var bookmark: Bookmark? = null

    /**
     * Kept in fields so the purchase callback can dismiss whichever of them is open. A non-null
     * freePeriodCancelDialog also blocks the exam promotion.
     */
    private var freePeriodCancelDialog: Dialog? = null
    private var proAccountDialog: Dialog? = null

    /**
     * Built from the "data", "locale" and "type" intent extras when another screen starts this
     * activity with navigation data.
     */
    var navigationData: NavigationData? = null

    private var rateDialog: DialogFragment? = null
    /**
     * Counts calls to tryShowPromoteExamDialog; reset to 0 after the promotion is shown.
     */
    var promoteExamTryCount = 0
    /**
     * Set from the server response, or from the cached "ipafs" preference when the request fails.
     */
    private var isProAccountFromServer = false

    // timing
    private var freePeriodTimer: Timer? = null
    /**
     * Foreground milliseconds added by the timer. It is carried across recreation through the
     * saved-state Bundle.
     */
    private var sessionTime = 0L
    /**
     * Must be set by loadData before onCreate calls setTheme, or reading this lateinit field
     * throws.
     */
    private lateinit var appTheme: AppThemeEnum

    fun isProAccountFromServer(): Boolean {
        return isProAccountFromServer
    }

    fun setProAccountFromServer(isProAccountFromServer: Boolean) {
        this.isProAccountFromServer = isProAccountFromServer
    }

    // google pay
    private var mBillingManager: BillingManager? = null
    private var mIsProAccount = false // помечаем, что подписался - значит версия - PRO
    /**
     * Read from prefs with a default of true, so a first install starts inside the free period.
     */
    private var mIsFreePeriod = false

    val dataManager = DataManager()

    /**
     * Maps SKU id to its SkuDetails. It fills asynchronously after billing setup, and buy and the
     * subscribe methods do nothing until their entry exists.
     */
    var priceData: HashMap<String, SkuDetails> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Preferences must exist before loadData reads the free-period flag and theme.
        sharedPreferences = this.getSharedPreferences("prefs", Context.MODE_PRIVATE)
        settings = Settings(this)

        loadData()

        // The theme has to be applied before setContentView so that inflated views resolve the
        // chosen theme's attributes.
        setTheme(
                if (appTheme == AppThemeEnum.WHITE)
                    R.style.WhiteTheme_NoActionBar
                else
                    R.style.BlackTheme_NoActionBar
        )

        setContentView(R.layout.activity_main)

        findViewById<Toolbar>(R.id.toolbar).title = "МЕНЮ"
        setSupportActionBar(findViewById(R.id.toolbar))
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.analytics)
        // Sent after appTheme is known and the tracker exists.
        trackUsedTheme()

        toggle = ActionBarDrawerToggle(this, findViewById(R.id.drawer_layout), findViewById<Toolbar>(R.id.toolbar),
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        findViewById<CustomDrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()

        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)

        initScreenSize()

        // parsing other data
        if (intent.hasExtra("data")) {
            // When "data" is present, "locale" and "type" must be too, or the !! throws. "type"
            // must name a ViewStateEnum constant, or valueOf throws IllegalArgumentException.
            val navigationDataJson = intent.getStringExtra("data")!!
            val locale = intent.getStringExtra("locale")!!
            val type = intent.getStringExtra("type")!!
            navigationData = NavigationData(navigationDataJson, locale, ViewStateEnum.valueOf(type))
            // Only "data" is removed, so a recreated activity skips rebuilding navigationData
            // while "type" still drives the back button's visibility below.
            intent.removeExtra("data")

            // This button finishes the activity (see addListeners), returning to whatever started
            // it with the data.
            findViewById<FloatingActionButton>(R.id.backToTestButton).visibility = View.VISIBLE
        } else {
            // recreated after another app started it: its data was applied, its type is still there
            findViewById<FloatingActionButton>(R.id.backToTestButton).visibility =
                    if (intent.hasExtra("type")) View.VISIBLE else View.GONE
        }

        // The splash, and with it the bookmark prompt, appears only on a fresh start that was not
        // opened with navigation data.
        if (savedInstanceState == null) {
            if (navigationData == null) {
                setupSplash()
            }
        }

        if (savedInstanceState != null) {
            // Restores accumulated time so free-period progress survives a rotation.
            sessionTime = savedInstanceState.getLong(KEY_SESSION_TIME, 0)
        }

        // The listener must exist before BillingManager is built, because it is passed into the
        // constructor.
        mUpdateListener = UpdateListener()
        mBillingManager = BillingManager(this, mUpdateListener)
        // The rest of the UI setup waits for this asynchronous request; see
        // doAfterLoadingFromServer.
        loadDataFromServer(savedInstanceState)
    }

    /**
     * Asks the web service about PRO status for this package id. A result that converts to 1 means
     * PRO, and any other or null result means not PRO. The answer is cached as "ipafs" so a later
     * failed request can fall back to it.
     */
    private fun loadDataFromServer(savedInstanceState: Bundle?) {
        val call = WebManager.getInstance().isProAccountByAppId("com.sellarel.pddru")
        call.enqueue(object : Callback<BaseResponseWebData> {
            override fun onResponse(call: Call<BaseResponseWebData>, response: Response<BaseResponseWebData>) {
                val responseWebData = response.body()
                // Retrofit returns a null body for non-successful HTTP statuses, so these are
                // handled like a network failure.
                if (responseWebData == null) {
                    loadFromServerFailed(savedInstanceState)
                } else {
                    isProAccountFromServer = responseWebData.result != null && responseWebData.result.toInt() == 1
                    sharedPreferences.edit().putBoolean("ipafs", isProAccountFromServer()).apply()
                    doAfterLoadingFromServer(savedInstanceState)
                }
            }

            override fun onFailure(call: Call<BaseResponseWebData>, t: Throwable) {
                loadFromServerFailed(savedInstanceState)
            }
        })
    }

    /**
     * The success path and the failure path both end here. The controller restores its state from
     * the Bundle, listeners are attached only now (drawer clicks earlier do nothing), and the
     * PRO-dependent views are refreshed before the current state is shown.
     */
    private fun doAfterLoadingFromServer(savedInstanceState: Bundle?) {
        viewStateController = ViewStateController(this, savedInstanceState)
        addListeners()
        updateProAccountUI()
        updateProLabel()
        updateNavigationDrawerUI()
        setState(viewStateController?.currentState)
    }

    /**
     * With no cached answer this defaults to false, so a first launch that is offline relies on
     * the free period or a purchase.
     */
    private fun loadFromServerFailed(savedInstanceState: Bundle?) {
        isProAccountFromServer = sharedPreferences.getBoolean("ipafs", false)
        doAfterLoadingFromServer(savedInstanceState)
    }

    /**
     * Reports the active theme name as an analytics event; any exception from sending is printed
     * and ignored.
     */
    private fun trackUsedTheme() {
        try {
            tracker?.send(HitBuilders.EventBuilder()
                    .setCategory("UI")
                    .setAction("THEME")
                    .setLabel(appTheme.toString())
                    .build())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Chooses the separator colour to contrast with the theme background, then syncs the theme
     * radio buttons.
     */
    private fun updateNavigationDrawerUI() {
        findViewById<View>(R.id.separatorView).setBackgroundResource(
                if (isWhiteTheme()) R.color.dark_alpha else R.color.white_semi_alpha
        )
        updateChooseThemeUI()
    }

    /**
     * Both branches give both radio buttons pddTextView's current text colour; only the checked
     * state differs by theme.
     */
    private fun updateChooseThemeUI() {
        if (isWhiteTheme()) {
            findViewById<RadioButton>(R.id.whiteThemeRadioButton).setTextColor(findViewById<TextView>(R.id.pddTextView).currentTextColor)
            findViewById<RadioButton>(R.id.blackThemeRadioButton).setTextColor(findViewById<TextView>(R.id.pddTextView).currentTextColor)
            findViewById<RadioButton>(R.id.whiteThemeRadioButton).isChecked = true
            findViewById<RadioButton>(R.id.blackThemeRadioButton).isChecked = false
        } else {
            findViewById<RadioButton>(R.id.whiteThemeRadioButton).setTextColor(findViewById<TextView>(R.id.pddTextView).currentTextColor)
            findViewById<RadioButton>(R.id.blackThemeRadioButton).setTextColor(findViewById<TextView>(R.id.pddTextView).currentTextColor)
            findViewById<RadioButton>(R.id.whiteThemeRadioButton).isChecked = false
            findViewById<RadioButton>(R.id.blackThemeRadioButton).isChecked = true
        }
    }

    /**
     * Persists the end of the free period so later launches start without it. The dialog, state
     * reset and analytics happen only when no purchase or server flag still grants PRO.
     */
    private fun freePeriodCanceled() {
        mIsFreePeriod = false
        sharedPreferences.edit().putBoolean("mIsFreePeriod", mIsFreePeriod).apply()

        // если не pro версия
        if (!isProAccount) {
            updateProLabel()
            updateProAccountUI()

            setState(ViewStateEnum.CONTENT)

            //  Показать диалог об окончании бесплатного периода
            showFreePeriodCancelDialog()

            // google analytics
            if (tracker != null) {
                tracker?.send(HitBuilders.EventBuilder().setCategory("PRO").setAction("FREE_PERIOD_CANCEL")
                        .setLabel("SHOW_DIALOG").build())
            }
        }
    }

    /**
     * True if any source grants PRO. For example, with the free period over and no purchase, a
     * server result of 1 still gives true.
     */
    val isProAccount: Boolean
        get() = (mIsProAccount || mIsFreePeriod || isProAccountFromServer)

    fun showFreePeriodCancelDialog() {
        // Dialog
        freePeriodCancelDialog = Dialog(this)
        // Not cancelable, so the user must pick a button. The purchase buttons leave the dialog
        // open; onPurchasesUpdated dismisses it once a purchase goes through.
        freePeriodCancelDialog?.setCancelable(false)

        freePeriodCancelDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        freePeriodCancelDialog?.window!!.attributes.windowAnimations = R.style.DialogAnimation
        freePeriodCancelDialog?.setContentView(R.layout.free_period_cancel_layout)

        freePeriodCancelDialog?.findViewById<TextView>(R.id.notNowTextView)?.setOnClickListener {
            freePeriodCancelDialog?.dismiss()

            if (tracker != null) {
                tracker?.send(HitBuilders.EventBuilder().setCategory("PRO").setAction("FREE_PERIOD_CANCEL_DIALOG")
                        .setLabel("CANCEL").build())
            }
        }

        freePeriodCancelDialog?.findViewById<TextView>(R.id.threeMonthsSubscribeButton)?.setOnClickListener {
            threeMonthsSubscribe()

            if (tracker != null) {
                tracker?.send(HitBuilders.EventBuilder().setCategory("PRO").setAction("FREE_PERIOD_CANCEL_DIALOG")
                        .setLabel("THREE_MONTH_SUBSCRIBE").build())
            }
        }

        freePeriodCancelDialog?.findViewById<TextView>(R.id.yearSubscribeButton)?.setOnClickListener {
            yearSubscribe()

            if (tracker != null) {
                tracker?.send(HitBuilders.EventBuilder().setCategory("PRO").setAction("FREE_PERIOD_CANCEL_DIALOG")
                        .setLabel("YEAR_SUBSCRIBE").build())
            }
        }

        freePeriodCancelDialog?.findViewById<TextView>(R.id.buyButton)?.setOnClickListener {
            buy()

            if (tracker != null) {
                tracker?.send(HitBuilders.EventBuilder().setCategory("PRO").setAction("FREE_PERIOD_CANCEL_DIALOG")
                        .setLabel("BUY").build())
            }
        }

        freePeriodCancelDialog?.show()
    }

    /**
     * Same buttons as the free-period dialog but uses the subscribe layout and stays cancelable.
     * Each call creates a new Dialog and overwrites the field.
     */
    fun showProAccountDialog() {

        if (tracker != null) {
            tracker?.send(HitBuilders.EventBuilder().setCategory("PRO").setAction("PRO_DIALOG").setLabel("SHOW")
                    .build())
        }

        // Dialog
        proAccountDialog = Dialog(this)
        proAccountDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        proAccountDialog?.window!!.attributes.windowAnimations = R.style.DialogAnimation
        proAccountDialog?.setContentView(R.layout.to_subscribe_layout)

        proAccountDialog?.findViewById<TextView>(R.id.notNowTextView)?.setOnClickListener {
            proAccountDialog?.dismiss()

            if (tracker != null) {
                tracker?.send(HitBuilders.EventBuilder().setCategory("PRO").setAction("PRO_DIALOG")
                        .setLabel("CANCEL").build())
            }
        }

        proAccountDialog?.findViewById<TextView>(R.id.threeMonthsSubscribeButton)?.setOnClickListener {
            threeMonthsSubscribe()

            if (tracker != null) {
                tracker?.send(HitBuilders.EventBuilder().setCategory("PRO").setAction("PRO_DIALOG")
                        .setLabel("THREE_MONTH_SUBSCRIBE").build())
            }
        }

        proAccountDialog?.findViewById<TextView>(R.id.yearSubscribeButton)?.setOnClickListener {
            yearSubscribe()

            if (tracker != null) {
                tracker?.send(HitBuilders.EventBuilder().setCategory("PRO").setAction("PRO_DIALOG")
                        .setLabel("YEAR_SUBSCRIBE").build())
            }
        }

        proAccountDialog?.findViewById<TextView>(R.id.buyButton)?.setOnClickListener {
            buy()
            if (tracker != null) {
                tracker?.send(HitBuilders.EventBuilder().setCategory("PRO").setAction("PRO_DIALOG")
                        .setLabel("BUY").build())
            }
        }

        proAccountDialog?.show()
    }

    /**
     * Auto-shows the rating dialog only if the app is not rated, the dialog was never shown, at
     * least 5 sessions were counted (see updateSessionCount) and a network is connected.
     */
    fun tryShowRateDialog() {
        val isRated = sharedPreferences.getBoolean(KEY_IS_RATED, false)
        val isRateDialogShowed = sharedPreferences.getBoolean(KEY_IS_RATE_DIALOG_SHOWED, false)

        println("***: session: $sessionCount")

        if (!isRated && !isRateDialogShowed && sessionCount >= 5) {
            // check internet connection
            if (isNetworkAvailable()) {
                showRateDialog()
            }
        }
    }

    /**
     * The flag is set before showing, so a dismissed dialog is never auto-offered again. The
     * drawer's rate entry calls this directly and skips every check in tryShowRateDialog.
     */
    fun showRateDialog() {
        sharedPreferences.edit().putBoolean(KEY_IS_RATE_DIALOG_SHOWED, true).apply()
        rateDialog = RateDialogFragment()
        // RateDialogFragment is shown through the platform fragmentManager, matching the
        // android.app.DialogFragment type of the field.
        rateDialog?.show(fragmentManager, "RateDialog")

        // google analytics
        if (tracker != null) {
            tracker?.send(HitBuilders.EventBuilder().setCategory("RATING").setAction("SHOW").build())
        }
    }

    /* GOOGLE PAY */
    private lateinit var mUpdateListener: UpdateListener

    /**
     * Bridges BillingManager callbacks: setup completion triggers the price queries, and purchase
     * updates recompute the purchase flag.
     */
    private inner class UpdateListener : BillingManager.BillingUpdatesListener {

        override fun onBillingClientSetupFinished() {
            getPrices()
        }

        override fun onConsumeFinished(token: String?, result: BillingResult?) {
            println(result)
        }

        /**
         * Starts by clearing the purchase flag, then sets it again for any purchased known SKU. A
         * list with no PURCHASED entry therefore leaves the user without a purchase. Pending
         * purchases are skipped and not acknowledged; every PURCHASED one is acknowledged whatever
         * its SKU.
         */
        override fun onPurchasesUpdated(purchaseList: MutableList<out Purchase>) {
            changeProAccountStatus(false)

            for (purchase in purchaseList) {
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    continue
                }

                // Do something with the purchase information
                when (purchase.getSku()) {
                    "pro_sku" -> {
                        changeProAccountStatus(true)
                        proAccountDialog?.dismiss()
                        freePeriodCancelDialog?.dismiss()
                    }
                    "pro_subs" -> {
                        changeProAccountStatus(true)
                        proAccountDialog?.dismiss()
                        freePeriodCancelDialog?.dismiss()
                    }
                    "year_pro_subs" -> {
                        changeProAccountStatus(true)
                        proAccountDialog?.dismiss()
                        freePeriodCancelDialog?.dismiss()
                    }
                }

                mBillingManager?.acknowledgePurchase(purchase)
            }
        }
    }

    /**
     * Runs two asynchronous queries, one for the one-time product and one for the two
     * subscriptions, into a fresh map. The response code is ignored, and a null list leaves its
     * keys missing, so the matching purchase method stays inert.
     */
    private fun getPrices() {
        priceData = HashMap()
        var skuList: MutableList<String> = ArrayList()
        skuList.add("pro_sku")
        mBillingManager?.querySkuDetailsAsync("inapp", skuList
        ) { responseCode, skuDetailsList ->
            if (skuDetailsList != null) {
                for (skuDetails in skuDetailsList) {
                    priceData.set(skuDetails.sku, skuDetails)
                }
            }
        }

        skuList = ArrayList()
        skuList.add("pro_subs")
        skuList.add("year_pro_subs")
        mBillingManager?.querySkuDetailsAsync("subs", skuList
        ) { responseCode, skuDetailsList ->
            if (skuDetailsList != null) {
                for (skuDetails in skuDetailsList) {
                    priceData.set(skuDetails.sku, skuDetails)
                }
            }
        }
    }

    private fun setupSplash() {
        // The splash locks portrait orientation and covers the screen with a full-screen dialog
        // that only a tap on the logo dismisses.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val splashDialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        splashDialog.setContentView(R.layout.splash_layout)
        splashDialog.window.setBackgroundDrawableResource(android.R.color.transparent)

        val logoImageView = splashDialog.findViewById<ImageView>(R.id.logoImageView)
        val tapToContinueTextView = splashDialog.findViewById<TextView>(R.id.tapToContinueTextView)
        val topLocker = splashDialog.findViewById<FrameLayout>(R.id.topLocker)
        val bottomLocker = splashDialog.findViewById<FrameLayout>(R.id.bottomLocker)

        tapToContinueTextView.visibility = View.VISIBLE

        val tapToContinueAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha)
        tapToContinueTextView.startAnimation(tapToContinueAnimation)

        // tapping the logo hides the splash and continues to the app
        logoImageView.setOnClickListener {
            // Stops the blinking hint and hides the overlay views before dismissing, then
            // continues to the bookmark check.
            tapToContinueAnimation.cancel()
            tapToContinueTextView.clearAnimation()
            tapToContinueTextView.visibility = View.GONE
            topLocker.visibility = View.GONE
            bottomLocker.visibility = View.GONE
            splashDialog.dismiss()
            splashScreenHidden()
        }

        splashDialog.show()
    }

    /**
     * Called when the splash is dismissed.
     */
    internal fun splashScreenHidden() {
        tryShowBookmarkDialog()
    }

    private fun tryShowBookmarkDialog() {
        // The loaded object is cast to a nullable Bookmark, so a null result means no saved
        // bookmark.
        bookmark = FileManager.loadObject(this, "BOOKMARK", null) as Bookmark?

        if (bookmark != null) {
            val doNotShowBookmark = sharedPreferences.getBoolean(KEY_DO_NOT_SHOW_BOOKMARK, false)

            // The prompt is skipped after the user chose "do not show", and the bookmark is then
            // cleared.
            if (!doNotShowBookmark) {
                showBookmarkDialog()
                return
            }
        }
        bookmark = null
    }

    /**
     * Not cancelable. "No" and "do not show" clear the bookmark, and "yes" keeps it and switches
     * to the PDD page state; only "do not show" persists a preference.
     */
    private fun showBookmarkDialog() {
        // Dialog
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.setContentView(R.layout.bookmark_layout)

        dialog.findViewById<TextView>(R.id.noButton).setOnClickListener {
            bookmark = null
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.yesButton).setOnClickListener {
            dialog.dismiss()
            goToBookmark()
        }
        dialog.findViewById<TextView>(R.id.doNotShowButton).setOnClickListener {
            bookmark = null
            dialog.dismiss()

            sharedPreferences.edit().putBoolean(KEY_DO_NOT_SHOW_BOOKMARK, true).apply()
        }

        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * The bookmark field stays set so the PDD_PAGE state can use it.
     */
    private fun goToBookmark() {
        setState(ViewStateEnum.PDD_PAGE)
    }

    /**
     * Attached once, after the server check. Each drawer entry closes the drawer first if it is
     * open, then performs its action.
     */
    private fun addListeners() {
        findViewById<TextView>(R.id.homeTextView).setOnClickListener {
            if (findViewById<CustomDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                findViewById<CustomDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            }
            setState(ViewStateEnum.CONTENT)
        }

        findViewById<TextView>(R.id.pddTextView).setOnClickListener {
            if (findViewById<CustomDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                findViewById<CustomDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            }

            setState(ViewStateEnum.PDD_CONTENT)
        }

        findViewById<TextView>(R.id.signsTextView).setOnClickListener {
            if (findViewById<CustomDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                findViewById<CustomDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            }

            setState(ViewStateEnum.SIGN_CONTENT)
        }

        findViewById<TextView>(R.id.razmetkaTextView).setOnClickListener {
            if (findViewById<CustomDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                findViewById<CustomDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            }

            setState(ViewStateEnum.RAZMETKA)
        }

        findViewById<TextView>(R.id.rateTextView).setOnClickListener {
            if (findViewById<CustomDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                findViewById<CustomDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            }

            showRateDialog()
        }

        findViewById<TextView>(R.id.shareTextView).setOnClickListener {
            if (findViewById<CustomDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                findViewById<CustomDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            }

            share()
        }

        findViewById<LinearLayout>(R.id.carDrivingContainer).setOnClickListener {
            if (findViewById<CustomDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                findViewById<CustomDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            }

            runAppOrOpenPlayMarket(CAR_DRIVING_APP)
        }

        findViewById<LinearLayout>(R.id.medicalAidContainer).setOnClickListener {
            if (findViewById<CustomDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                findViewById<CustomDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            }

            runAppOrOpenPlayMarket(MEDICAL_AID_APP)
        }

        findViewById<LinearLayout>(R.id.signsExamContainer).setOnClickListener {
            if (findViewById<CustomDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                findViewById<CustomDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            }

            runAppOrOpenPlayMarket(SIGNS_EXAM_APP)
        }

        findViewById<FloatingActionButton>(R.id.backToTestButton).setOnClickListener {
            if (findViewById<CustomDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                findViewById<CustomDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            }

            // Ends this activity, returning to the previous activity in the task.
            finish()
        }

        findViewById<TextView>(R.id.privacyPolicyTextView).setOnClickListener {
            if (findViewById<CustomDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
                findViewById<CustomDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            }

            setState(ViewStateEnum.PRIVACY_POLICY)
        }

        // Only an actual purchase (mIsProAccount) takes the first branch; free-period or server
        // PRO shows the subscribe dialog.
        findViewById<TextView>(R.id.proAccountTextView).setOnClickListener {
            if (mIsProAccount) {
                unSubscribe()
            } else {
                showProAccountDialog()
            }
        }

        findViewById<RadioButton>(R.id.whiteThemeRadioButton).setOnClickListener {
            changeTheme(AppThemeEnum.WHITE)
        }
        findViewById<RadioButton>(R.id.blackThemeRadioButton).setOnClickListener {
            changeTheme(AppThemeEnum.BLACK)
        }
    }

    /**
     * Does nothing when the same theme is chosen. Otherwise it saves the theme and restarts,
     * because the theme is applied only in onCreate before setContentView.
     */
    private fun changeTheme(newAppTheme: AppThemeEnum) {
        if (appTheme == newAppTheme)
            return

        appTheme = newAppTheme
        sharedPreferences.edit().putString(KEY_THEME, appTheme.toString()).apply()

        updateChooseThemeUI()
        restartApp()
    }

    /**
     * Starts a VIEW intent for the URL; unlike tryStartActivity it does not catch
     * ActivityNotFoundException.
     */
    private fun openUrl(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun loadData() {
        // Defaults to true, so a first launch begins in the free period.
        mIsFreePeriod = sharedPreferences.getBoolean("mIsFreePeriod", true)

        dataManager.loadData(this)

        val defaultValue = AppThemeEnum.WHITE.toString()
        val themeName = sharedPreferences.getString(KEY_THEME, defaultValue)
        // valueOf throws IllegalArgumentException if the stored string is not an AppThemeEnum
        // constant name.
        appTheme = AppThemeEnum.valueOf(themeName)
    }

    /**
     * Builds a JSON array of 88 page objects from string resources named page0_1_N, plus optional
     * page0_c1_N descriptions (pageNumber 3 reads page0_1_3 and page0_c1_3), and offers it through
     * a send chooser. If a page0_1_N resource is missing, getIdentifier returns 0 and getString
     * throws.
     */
    @Throws(JSONException::class)
    fun createJsonText() {
        var jsonArray: JSONArray = JSONArray()
        for (pageNumber in 1..88) {
            var jsonObject: JSONObject = JSONObject()

            var stringResourceId: Int = resources.getIdentifier("page0_1_" + pageNumber, "string", packageName)
            var stringRes = resources.getString(stringResourceId)
            jsonObject.put("content", stringRes)
            jsonObject.put("linkedImgAfterContentList", JSONArray())
            jsonObject.put("imgList", JSONArray())

            stringResourceId = resources.getIdentifier("page0_c1_" + pageNumber, "string", packageName)
            var descr = ""
            // A missing description resource gives id 0, so the description stays an empty string
            // instead of throwing.
            if (stringResourceId != 0) {
                stringRes = resources.getString(stringResourceId)
                descr = stringRes
            }
            jsonObject.put("description", descr)
            jsonObject.put("linkedImgInDescriptionList", JSONArray())

            jsonArray.put(jsonObject)
        }

        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.setType("text/plain")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("developer@mail.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "subject of email")
        emailIntent.putExtra(Intent.EXTRA_TEXT, jsonArray.toString())

        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            // Shown when no activity can handle the chooser intent.
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Back closes an open drawer first; otherwise it goes to the controller, and nothing happens
     * before the controller exists.
     */
    override fun onBackPressed() {
        if (findViewById<CustomDrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
            findViewById<CustomDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        } else {
            viewStateController?.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)

        searchItem = menu.findItem(R.id.action_search)
        searchView = searchItem!!.actionView as SearchView
        // Search starts hidden. updateProLabel runs here because its earlier calls skipped while
        // the menu item was null.
        searchItem!!.isVisible = false

        accountStatusButton = menu.findItem(R.id.accountStatusButton)
        updateProLabel()

        System.out.println("** S: onCreateOptionsMenu")

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.accountStatusButton -> showAccountStatusDialog()
        }
        return true
    }

    /**
     * PRO users get a read-only description dialog with a single button, and others get the
     * subscribe dialog.
     */
    private fun showAccountStatusDialog() {
        if (isProAccount) {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
            dialog.setContentView(R.layout.pro_account_description_dialog)

            dialog.findViewById<TextView>(R.id.yesButton).setOnClickListener {
                dialog.dismiss()
            }

            dialog.show()
        } else {
            showProAccountDialog()
        }
    }

    /**
     * Shows "PRO" or "FREE" on the menu button from the combined isProAccount.
     */
    private fun updateProLabel() {
        if (accountStatusButton != null) {
            val p = if (isProAccount) {
                "PRO"
            } else {
                "FREE"
            }
            accountStatusButton!!.setTitle(p)
        }
    }

    /**
     * Starts the launcher activity with CLEAR_TOP, which clears activities above an existing
     * instance of it in the task. The !! throws if the package has no launch intent.
     */
    private fun restartApp() {
        // create intent for PackageManager
        val intent = baseContext.packageManager.getLaunchIntentForPackage(
                baseContext.packageName)
        // make sure the app will be in new fresh state
        intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // start the app
        startActivity(intent)
    }

    /**
     * Only the pdd and sign items change state, but the drawer closes for any item and the event
     * is reported as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.pdd -> {
                setState(ViewStateEnum.PDD_CONTENT)
            }
            R.id.sign -> {
                setState(ViewStateEnum.SIGN_CONTENT)
            }
        }

        findViewById<CustomDrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        return true
    }

    /**
     * Skips animation while the controller is in SPLASH. Forward moves slide in from the right and
     * backward moves from the left. The commit is asynchronous, and the !! requires the controller
     * to exist.
     */
    fun replaceFragment(fragment: BaseFragment, isForward: Boolean) {
        val manager = supportFragmentManager
        val ft = manager.beginTransaction()

        val isAnim = viewStateController!!.currentState !== ViewStateEnum.SPLASH
        if (isAnim) {
            if (isForward) {
                ft.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
            } else {
                ft.setCustomAnimations(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
            }
        }

        ft.replace(R.id.frame_container, fragment)
        ft.commit()
    }

    /**
     * A null controller makes this a no-op, and exceptions from the state change are printed and
     * swallowed.
     */
    fun setState(newState: ViewStateEnum?) {
        try {
            viewStateController?.setCurrentState(newState, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSaveInstanceState(toSave: Bundle) {
        super.onSaveInstanceState(toSave)

        // Saves controller state and the free-period time so onCreate can restore both.
        viewStateController?.save(toSave)
        toSave.putLong(KEY_SESSION_TIME, sessionTime)
    }

    /**
     * Stores the default display size in pixels into the shared companion fields.
     */
    private fun initScreenSize() {
        val wm = windowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        SCREEN_WIDTH = size.x
        SCREEN_HEIGHT = size.y
    }

    /**
     * Searches in two passes: first signs with exactly one image equal to imgSrc, then any sign
     * whose list contains it. For example, if sign A has [a.png, b.png] and sign B has [a.png], B
     * is returned even when A comes first. Themes with no sign list are skipped, and null means no
     * match.
     */
    fun getSign(imgSrc: String): Sign? {
        for (signThemeEnum in SignThemeEnum.values()) {
            val oneSignList = dataManager.getSigns(signThemeEnum)
                    ?: continue
            for (sign in oneSignList) {
                if (sign.imgList.size != 1) {
                    continue
                }
                val img = sign.imgList[0]
                if (img == imgSrc) {
                    return sign
                }
            }
        }

        for (signThemeEnum in SignThemeEnum.values()) {
            val oneSignList = dataManager.getSigns(signThemeEnum)
                    ?: continue
            for (sign in oneSignList) {
                if (sign.imgList.contains(imgSrc)) {
                    return sign
                }
            }
        }
        return null
    }

    fun updateScreenTitle(screenTitle: String) {
        findViewById<Toolbar>(R.id.toolbar).title = screenTitle
    }

    fun share() {
        val share = Intent()
        share.action = Intent.ACTION_SEND
        // Shares a store link built from this app's package name as plain text through a chooser.
        share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + packageName)
        share.type = "text/plain"
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        startActivity(Intent.createChooser(share, getString(R.string.share_chooser_label))) // Always show the chooser
    }

    /**
     * Launches the app if it has a launch intent. Otherwise it opens the store via the market
     * scheme, and on ActivityNotFoundException falls back to the web store URL, whose own failure
     * is not caught.
     */
    fun runAppOrOpenPlayMarket(app: String) {
        val i = packageManager.getLaunchIntentForPackage(app)
        if (i != null) {
            startActivity(i)
        } else {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$app")))
            } catch (e: android.content.ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$app")))
            }
        }
    }

    /**
     * Judged by the presence of a launch intent, so an app without a launcher activity counts as
     * not installed.
     */
    fun isInstalled(app: String): Boolean {
        val i = packageManager.getLaunchIntentForPackage(app)
        return i != null
    }

    /**
     * A 5 sends an extra event and opens the store page; other ratings only show a toast. Every
     * rating logs the click, marks the app rated and hides the drawer's rate entry.
     */
    fun rate(rating: Int) {
        if (rating == 5) {
            // google analytics
            if (tracker != null) {
                tracker?.send(HitBuilders.EventBuilder().setCategory("RATING").setAction("SUBMIT_5").build())
            }
            openAppMarketPage()
        } else {
            Toast.makeText(this, getString(R.string.reward_item_2), Toast.LENGTH_SHORT).show()
        }

        // google analytics
        if (tracker != null) {
            tracker?.send(HitBuilders.EventBuilder().setCategory("RATING").setAction("CLICK")
                    .setLabel("SUBMIT").setValue(rating.toLong()).build())
        }
        sharedPreferences.edit().putBoolean(KEY_IS_RATED, true).apply()

        updateRateUI()
    }

    /**
     * Hides the drawer's rate entry once KEY_IS_RATED is set.
     */
    private fun updateRateUI() {
        val isRated = sharedPreferences.getBoolean(KEY_IS_RATED, false)
        if (isRated) {
            findViewById<TextView>(R.id.rateTextView).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.rateTextView).visibility = View.VISIBLE
        }
    }

    /**
     * Tries the market scheme, then the https store URL, and shows a toast if neither has a
     * handler.
     */
    private fun openAppMarketPage() {
        val appPackageName = packageName // getPackageName() from Context or Activity object

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("market://details?id=$appPackageName")

        if (!tryStartActivity(intent)) { // Google Play app is not installed, you may want to open the app store link
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")

            if (!tryStartActivity(intent)) { // Well if this also fails, we have run out of options, inform the user.
                Toast.makeText(this, "Could not open Android market, please install the market app.",
                        Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Returns false instead of throwing when no activity matches the intent.
     */
    protected fun tryStartActivity(aIntent: Intent): Boolean {
        try {
            startActivity(aIntent)
            return true
        } catch (e: ActivityNotFoundException) {
            return false
        }

    }

    fun getScreenWidth(): Int {
        return SCREEN_WIDTH
    }

    fun getScreenHeight(): Int {
        return SCREEN_HEIGHT
    }

    /**
     * Slides the toolbar up by its bottom coordinate so it moves fully above its top edge;
     * showToolbar animates it back to 0.
     */
    fun hideToolbar() {
        findViewById<Toolbar>(R.id.toolbar).animate()
                .translationY((-findViewById<Toolbar>(R.id.toolbar).bottom).toFloat())
                .setInterpolator(AccelerateInterpolator()).start()
    }

    fun showToolbar() {
        findViewById<Toolbar>(R.id.toolbar).animate().translationY(0f)
                .setInterpolator(DecelerateInterpolator()).start()
    }

    /**
     * Offers the exam app on every fourth call while the promotion was never shown and the app is
     * not installed. For example, calls 1–3 do nothing, call 4 shows it and resets the counter,
     * and the stored flag then stops it for good. The free-period dialog field is never reset to
     * null, so once it is created the promotion is blocked for this instance.
     */
    fun tryShowPromoteExamDialog() {
        promoteExamTryCount++

        val promotionShowed = sharedPreferences.getBoolean(KEY_EXAM_PROMOTION_SHOWED, false)
        if (!promotionShowed && !isInstalled(EXAM_APP) && promoteExamTryCount >= 4 && freePeriodCancelDialog == null) {
            showPromoteExamDialog()
            promoteExamTryCount = 0
        }
    }

    /**
     * Marks the promotion as shown as soon as it is displayed, whatever the user chooses. Missing
     * buttons in the layout are tolerated by the null checks.
     */
    fun showPromoteExamDialog() {
        if (tracker != null) {
            tracker!!.send(HitBuilders.EventBuilder().setCategory("PROMOTION").setAction("EXAM")
                    .setLabel("SHOW").build())
        }

        // Dialog
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.setContentView(R.layout.promote_exam_layout)

        val notNowTextView = dialog.findViewById<TextView>(R.id.notNowTextView)
        if (notNowTextView != null) {
            notNowTextView.setOnClickListener {
                dialog.dismiss()

                if (tracker != null) {
                    tracker!!.send(HitBuilders.EventBuilder().setCategory("PROMOTION").setAction("EXAM")
                            .setLabel("CANCEL").build())
                }
            }
        }

        val installButton = dialog.findViewById<Button>(R.id.installButton)
        if (installButton != null) {
            installButton.setOnClickListener {
                runAppOrOpenPlayMarket(EXAM_APP)

                if (tracker != null) {
                    tracker!!.send(HitBuilders.EventBuilder().setCategory("PROMOTION").setAction("EXAM")
                            .setLabel("INSTALL").build())
                }
            }
        }

        dialog.show()

        sharedPreferences.edit().putBoolean(KEY_EXAM_PROMOTION_SHOWED, true).apply()
    }

    override fun onResume() {
        super.onResume()
        try {
            // Any exception from the billing check is swallowed so that resume continues.
            if (mBillingManager != null
                    && mBillingManager!!.getBillingClientResponseCode() == BillingClient.BillingResponseCode.OK
            ) {
                // Note: We query purchases in onResume() to handle purchases completed while the activity
                // is inactive. For example, this can happen if the activity is destroyed during the
                // purchase flow. This ensures that when the activity is resumed it reflects the user's
                // current purchases.
                mBillingManager!!.queryPurchases()
            }
        } catch (e: Exception) {

        }

        // timer
        if (mIsFreePeriod) {
            // The old timer is cancelled and a new Timer is created, because a cancelled Timer
            // cannot schedule new tasks. The first tick runs immediately (delay 0).
            if (freePeriodTimer != null) {
                freePeriodTimer!!.cancel()
            }

            freePeriodTimer = Timer()
            freePeriodTimer?.schedule(object : TimerTask() {
                override fun run() {
                    updateTiming()
                }
            }, 0, TIMING_STEP)
        }

        // Counts a new session if enough time has passed, then refreshes the rate entry's
        // visibility.
        updateSessionCount()

        // show rate UI
        updateRateUI()
    }

    /**
     * Runs on the timer thread. Each tick adds 1000 ms, and when the scroll count exceeds 34 and
     * sessionTime reaches 90,000 ms, it posts freePeriodCanceled to the UI thread (it touches
     * views) and stops the timer. With a count of 34 or less, ticks continue and the check repeats
     * every second.
     */
    private fun updateTiming() {
        sessionTime += TIMING_STEP

        if (mIsFreePeriod) {
            var scrollCount = sharedPreferences.getInt(KEY_SCROLL_COUNT_IN_PDD_SECTION, 0)
            if (scrollCount > FREE_PERIOD_MIN_SCROLL_COUNT && sessionTime >= FREE_PERIOD) {
                val runnable = object : Runnable {
                    override fun run() {
                        freePeriodCanceled()
                    }
                }
                runOnUiThread(runnable)

                if (freePeriodTimer != null) {
                    freePeriodTimer!!.cancel()
                }
            }
        }
    }

    /**
     * Releases the billing client and stops the timer so no tick runs after destruction.
     */
    override fun onDestroy() {
        if (mBillingManager != null) {
            mBillingManager!!.destroy()
        }

        if (freePeriodTimer != null) {
            freePeriodTimer!!.cancel()
        }

        super.onDestroy()
    }

    /**
     * Stopping the timer here makes sessionTime count only time the activity is resumed.
     */
    override fun onPause() {
        if (freePeriodTimer != null) {
            freePeriodTimer!!.cancel()
        }

        super.onPause()
    }

    private fun unSubscribe() {
        TODO("not implemented")
    }

    /**
     * Each purchase method looks up its SKU in priceData and does nothing if prices have not
     * loaded yet.
     */
    fun threeMonthsSubscribe() {
        val skuDetails = priceData["pro_subs"]
        if (skuDetails != null) {
            mBillingManager?.initiatePurchaseFlow(skuDetails)
        }
    }

    fun yearSubscribe() {
        val skuDetails = priceData["year_pro_subs"]
        if (skuDetails != null) {
            mBillingManager?.initiatePurchaseFlow(skuDetails)
        }
    }

    fun buy() {
        val skuDetails = priceData["pro_sku"]
        if (skuDetails != null) {
            mBillingManager?.initiatePurchaseFlow(skuDetails)
        }
    }

    /**
     * Returns early when unchanged, so the paired false/true calls in onPurchasesUpdated refresh
     * the UI only when the flag really changes. The UI reflects the combined isProAccount, not
     * just this flag.
     */
    fun changeProAccountStatus(newValue: Boolean) {
        if (newValue == mIsProAccount) {
            return
        }

        mIsProAccount = newValue
        updateProAccountUI()
        updateProLabel()
    }

    private fun updateProAccountUI() {
        findViewById<TextView>(R.id.proAccountTextView).visibility = if (isProAccount) View.GONE else View.VISIBLE
    }

    /**
     * Counts a new session when Tools reports at least 10 minutes since the last counted session,
     * and stores the first launch time once. A resume 5 minutes later returns false without
     * updating the last session time, so the 10 minutes are measured from the last counted
     * session, not the last resume. Returns true when a session was counted.
     */
    @Synchronized
    fun updateSessionCount(): Boolean {
        if (sharedPreferences == null) {
            return false
        }

        val time = System.currentTimeMillis()

        // if first time
        if (sharedPreferences.getLong(KEY_FIRST_LAUNCH_DATE, 0) == 0L) {
            sharedPreferences.edit().putLong(KEY_FIRST_LAUNCH_DATE, time).apply()
        }

        var lastSession = sharedPreferences.getLong(KEY_LAST_SESSION_DATE, 0)
        // if sign for new session
        if (lastSession > 0) {
            val duration = Tools.getDuration(lastSession, time)
            if (Tools.toMinutes(duration) < 10) {
                return false
            }
        } else {
            lastSession = -1
        }

        // sessionCount reads the stored value, so this writes the old count plus one, and the
        // first counted session stores 1.
        sharedPreferences.edit().putLong(KEY_SESSION_COUNT, sessionCount + 1).apply()
        sharedPreferences.edit().putLong(KEY_LAST_SESSION_DATE, time).apply()

        return true
    }

    private val sessionCount: Long
        get() = sharedPreferences.getLong(KEY_SESSION_COUNT, 0)

    /**
     * True only when there is an active network that reports itself connected.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Identity comparison is reliable here because enum constants are singletons.
     */
    fun isWhiteTheme(): Boolean {
        return appTheme === AppThemeEnum.WHITE
    }
}
