package com.lanbetia.webexplorer.rating

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.rating.RatePrompt
import requests.RequestHelper

/**
 * Observes the main screen: each time it starts, a RatePrompt checks whether to ask for a rating.
 */
class AppEnjoymentAppCreationObserver(private val activity: FragmentActivity) : LifecycleObserver {
    fun getRatingPrompt(): RequestHelper {
        return RatePrompt(activity.supportFragmentManager, activity)
    }



    /**
     * Runs on every ON_START of the observed lifecycle, with the lookup on the default dispatcher
     * instead of the main thread.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppStart() {
        GlobalScope.launch(Dispatchers.Default) {
            getRatingPrompt()
        }
    }
}
