package com.lanbetia.webexplorer.rating

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import requests.RequestHelper

class AppEnjoymentAppCreationObserver : LifecycleObserver {
    fun getRatingPrompt(): RequestHelper? {
        return null
    }



    /**
     * Runs on every ON_START of the observed lifecycle, with the lookup on the default dispatcher
     * instead of the main thread.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppStart() {
        GlobalScope.launch(Dispatchers.Default) {
            getRatingPrompt()!!
        }
    }
}
