/*
 * Starts the Google Mobile Ads SDK at most once per process, on demand, and creates an
 * AppOpenManager alongside it; onCreate only lets AppCompat load vector drawables from resources.
 */
package com.lanbetia.webexplorer.application

import android.app.Application
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.lanbetia.webexplorer.ads.admob.AppOpenManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExplorerApplication : Application() {

    private val adsStarted = AtomicBoolean(false)
    private var appOpenManager: AppOpenManager? = null

    fun initializeAds(showAds: Boolean) {
        if (!showAds) {
            return
        }
        // getAndSet returns the previous value, so only the first call with showAds true gets past
        // here; calls with false return before touching the flag and leave it unset.
        if (adsStarted.getAndSet(true)) {
            Log.d("sssaaa","jsj")
            return
        }
        CoroutineScope(SupervisorJob()).launch {
            withContext(Dispatchers.IO) {
                Log.d("sssaaa","loading")
                MobileAds.initialize(this@ExplorerApplication) { onInitComplete(it) }
            }
        }
        // Created right after launching initialization, without waiting for MobileAds.initialize
        // to finish.
        appOpenManager = AppOpenManager(this)
    }

    private fun onInitComplete(initStatus: InitializationStatus) {
    }

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }
}
