/*
 * Shows an app-open ad when the app comes back to the foreground, allowing at most two shown ads
 * per day with five minutes between them. The day's start time, show count and last show time live
 * in the "ads" SharedPreferences file and are read or written on every property access. The loaded
 * ad and its load time live only in memory. Constructing the manager registers it for activity
 * callbacks, which track where to show, and for process start, where stale daily state is reset
 * before a show is tried. Every refused show starts a load so an ad can be ready next time.
 */
package com.lanbetia.webexplorer.ads.admob

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.lanbetia.webexplorer.application.ExplorerApplication
import java.util.Date

class AppOpenManager(private val application: ExplorerApplication) : Application.ActivityLifecycleCallbacks, LifecycleObserver{

    // connect to sharedPref file.
    private val prefsName = "ads"

    private val versionKey = "version"
    /**
     * Defaults to 3, so only a stored value below 3 makes resetPrefsIfNeeded wipe the file.
     */
    private var version: Int
        get() = application.getSharedPreferences(prefsName, Application.MODE_PRIVATE)
            .getInt(versionKey, 3)
        set(value) = application.getSharedPreferences(prefsName, Application.MODE_PRIVATE)
            .edit().putInt(versionKey, value).apply()

    // connect to sharedPref file.
    private val startTimeKey = "start_time"
    /**
     * -1 means no day has started yet, and resetPrefsIfNeeded replaces it with the current time.
     */
    private var startTime: Long
        get() = application.getSharedPreferences(prefsName, Application.MODE_PRIVATE)
            .getLong(startTimeKey, -1L)
        set(value) = application.getSharedPreferences(prefsName, Application.MODE_PRIVATE)
            .edit().putLong(startTimeKey, value).apply()
    /**
     * True once more than 24 hours (86,400,000 ms) have passed since startTime; at exactly 24
     * hours it is not yet expired.
     */
    private val isStartTimeExpired: Boolean
            get() {
                val today = Date()
                return today.time - startTime > 24 * 3600000
            }

    // connect to sharedPref file.
    private val timeAdShownKey = "time_ad_shown"
    private var timeAdShown: Long
        get() = application.getSharedPreferences(prefsName, Application.MODE_PRIVATE)
            .getLong(timeAdShownKey, -1L)
        set(value) = application.getSharedPreferences(prefsName, Application.MODE_PRIVATE)
            .edit().putLong(timeAdShownKey, value).apply()
    /**
     * Needs 5 minutes (300,000 ms) since the last shown ad, or since the day's start when no ad
     * has been shown today. For example, with timeAdShown at -1 and startTime 200,000 ms ago, this
     * is false.
     */
    private val isCooldownElapsed: Boolean
        get() {
           return Date().time - ( if(timeAdShown==-1L) startTime else timeAdShown ) >= 5 * 60000
        }




    private val adCounterKey = "adcounter"
    private var adCounter: Int
        get() = application.getSharedPreferences(prefsName, Application.MODE_PRIVATE)
            .getInt(adCounterKey, 0)
        set(value) = application.getSharedPreferences(prefsName, Application.MODE_PRIVATE)
            .edit().putInt(adCounterKey, value).apply()


    private var appOpenAd: AppOpenAd? = null
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    private var currentActivity: Activity? = null

    private var isShowingAd = false

    /**
     * Kept in memory only and 0 until the first load; together with a held ad it keeps isAdLoaded
     * true for 4 hours (14,400,000 ms) after a load.
     */
    private var lastLoadTime = 0L

    init {
        application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    private fun buildAdRequest(): AdRequest = AdRequest.Builder().build()

    private val isAdLoaded get() =  (appOpenAd != null && isLoadedWithin(4))

    private fun isLoadedWithin(hours : Long) : Boolean{
        val today = Date()
        return (today.time - lastLoadTime)   <  (hours * 3600000)
    }

    /**
     * Checks the daily cap of 2 first, then the cooldown, then whether a fresh ad is held and none
     * is showing; any failed check only starts a load. When all checks pass, the callback counts a
     * show and stamps timeAdShown, and after dismissal it drops the ad and loads another.
     */
    private fun tryShowAd() {
        if (adCounter >= 2){
            loadAd()
            return
        }


        if (!isCooldownElapsed) {
            loadAd()
            return
        }
        if (isShowingAd || !isAdLoaded) {
            Log.d(LOG_TAG, "Can not show ad.")
            loadAd() // not loaded yet or already showing, so load again.
            return
        }


        Log.d(LOG_TAG, "Will show ad.")
        val fullScreenContentCallback: FullScreenContentCallback =
            object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Set the reference to null so isAdLoaded returns false.
                    appOpenAd = null
                    isShowingAd = false
                    loadAd()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Nothing to do, default implementation is empty
                }

                override fun onAdShowedFullScreenContent() {
                    isShowingAd = true
                    adCounter++
                    timeAdShown = Date().time
                }
            }

        appOpenAd?.fullScreenContentCallback = fullScreenContentCallback
        // With no current activity the method returns early, and the ad stays held for a later
        // start.
        appOpenAd?.show( currentActivity?: return )
    }

    /**
     * Skips the load while a fresh ad is held. A successful load replaces appOpenAd and restarts
     * the 4-hour window, while a failure only logs, so any older ad stays in place.
     */
    fun loadAd(){

        if(isAdLoaded) return

        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback(){
            override fun onAdLoaded(ad: AppOpenAd) {
                appOpenAd = ad
                lastLoadTime = Date().time
                Log.d("sssaaa", "ad loaded")
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.d("sssaaa", "ad failed to load ${loadAdError.code} ${loadAdError.message}")
                Log.d("sssaaa", loadAdError.toString())
            }
        }

        AppOpenAd.load(
            application, "YOUR_APP_OPEN_AD_UNIT_ID", buildAdRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback!!
        )
    }

    /**
     * Runs when the app as a whole enters the foreground. Resetting first gives tryShowAd a valid
     * startTime and the current day's counters.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        resetPrefsIfNeeded()
        tryShowAd()
        Log.d(LOG_TAG, "onStart")
    }

    fun resetPrefsIfNeeded(){
        /**
         * check version
         * If version < 3 then we reset sp and write the new version.
         */
        if (version < 3) {
            // clear() also removes the version key, which is written again as 3 on the next line.
            application.getSharedPreferences(prefsName, Application.MODE_PRIVATE).edit().clear().apply()
            version = 3
        }


        /**
         * check if it is new day or not.
         * If it is new day we reset start time, adCounter and time ad shown.
         * If didn't run before for the first time we get start time = current time.
         */
        if (startTime == -1L)
            startTime = Date().time
        else if(isStartTimeExpired) {
            // A new day zeroes the counter and sets timeAdShown back to -1, so the cooldown counts
            // from the new startTime.
            startTime = Date().time
            adCounter = 0
            timeAdShown = -1L
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    /**
     * Started and resumed activities both become the show target. Any destroyed activity clears
     * it, even one that is not current, until the next start or resume.
     */
    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
    }

    companion object{
        private const val LOG_TAG = "AppOpenManager"
    }

}
