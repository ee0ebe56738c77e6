/*
 * Holds the state of one browser tab: its BrowserTab controller, its position in TabList, start
 * page and private flags, a saved WebView state and a thumbnail name. The controller can be
 * destroyed to free memory and later rebuilt by attachController from the saved state and initial
 * URL, which are then dropped so they are used once. Each instance observes its activity's
 * lifecycle and refreshes its preview snapshot on ON_STOP, and saveWebState writes the same keys
 * TabList.saveTabs uses.
 */
package com.lanbetia.webexplorer.java;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.preview.PreviewGenerator;
import app.preview.PreviewHelpersKt;

import app.utils.ScreenshotCache;
import app.utils.UrlUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import browser.BrowserTab;

import core.AppSessionManager;
import core.TabHost;

import kotlinx.coroutines.Job;

public class TabManager implements LifecycleObserver {

    private Bitmap snapshot;
    private boolean useDesktopSite;
    /**
     * Name passed to ScreenshotCache; restored from the saved state's "thumbnail" key.
     */
    private String thumbnail;
    /**
     * Kept equal to the list position by TabList, which shifts it on inserts and removals.
     */
    private int tabIndex;
    private boolean startPage;
    /**
     * Package visible so TabList reads it directly; null while the tab is unloaded.
     */
    BrowserTab controller;
    private boolean nightMode;
    /**
     * Filled by the constructor or saveWebState and consumed once by attachController.
     */
    private Bundle savedState;
    private String initialUrl;
    private String title;
    private PreviewGenerator previewGenerator;
    private boolean isPrivate;
    /**
     * The previous preview job, passed to launchTabPreview and replaced by the job it returns.
     */
    private Job previewJob;


    // Use this constructor when creating new tabs
    public TabManager(BrowserTab controller, boolean isStartPage, int tabNum) {
        // Takes the activity from the controller and leaves isPrivate null so the flag is copied
        // from the controller.
        this(controller.activity, controller, null, null, tabNum, isStartPage, null);
    }

    public TabManager(Activity activity,
                      BrowserTab controller,
                      Bundle savedInstanceState,
                      String url,
                      int tabNum,
                      boolean isStartPage,
                      Boolean isPrivate) {
        this.controller = controller;
        this.savedState = savedInstanceState;
        this.initialUrl = url;
        this.tabIndex = tabNum;
        this.startPage = isStartPage;
        this.nightMode = AppSessionManager.getInstance().isNightMode(activity);
        // Must run after controller is assigned, because a null isPrivate falls back to
        // controller.isPrivate().
        initPrivateFlag(isPrivate);

        initPreviewGenerator();
        // The activity must be a LifecycleOwner for the cast to succeed.
        registerLifecycle(activity);

        // Use default desktop website customisation setting
        setDesktopMode(AppSessionManager.getInstance().isDesktopMode(activity));

        // A restored tab keeps its thumbnail name, so its screenshot can still be found or
        // deleted.
        if (savedState != null)
            this.thumbnail = savedState.getString("thumbnail");
    }


    public void initPreviewGenerator() {
        previewGenerator = new PreviewGenerator();
    }


    public void setStartPage(boolean startPage) {
        this.startPage = startPage;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesktopMode(boolean isDesktopMode) {
        this.useDesktopSite = isDesktopMode;
    }

    public void loadUrl(String url) {
        if (controller != null) {
            controller.loadUrl(url);
        }
    }

    public void refreshSnapshotNow() {
        refreshSnapshot();
    }

    /**
     * Does nothing without a loaded WebView.
     */
    public void refreshSnapshot() {
        View webView = getWebView();
        if (webView == null)
            return;
        previewJob = PreviewHelpersKt.launchTabPreview((WebView) webView, previewJob, this.thumbnail, this, webView.getContext(), previewGenerator);
    }

    /**
     * Does nothing without a name; deletion runs on its own low-priority thread and the name is
     * not cleared here.
     */
    public void deleteThumbnail(Context context) {
        if (TextUtils.isEmpty(thumbnail))
            return;

        new ThumbnailTask(context, thumbnail).start();
    }

    static class ThumbnailTask extends Thread {

        Context context;
        String thumbnailName;

        @Override
        public void run() {
            setPriority(MIN_PRIORITY);
            ScreenshotCache.getInstance().deleteScreenshot(thumbnailName, context);
        }

        private ThumbnailTask(Context context, String thumbnailName) {
            this.context = context;
            this.thumbnailName = thumbnailName;
        }
    }

    /**
     * After this getWebView returns null and TabList treats the tab as unloaded; repeated calls do
     * nothing.
     */
    public void destroyController() {
        if (controller != null) {
            controller.destroy();
            controller = null;
        }
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public Bundle getSavedState() {
        return savedState;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * Needs a loaded controller.
     */
    public String getUrl() {
        return controller.getUrl();
    }

    public BrowserTab getController() {
        return controller;
    }

    public View getWebView() {
        return controller == null ? null : controller.getWebView();
    }

    /**
     * On the main thread with a loaded controller the flag is recomputed from the WebView's URL
     * and stored, overriding setStartPage; other threads get the stored value, since WebView calls
     * belong to the main thread.
     */
    public boolean isStartPage() {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (controller != null)
                startPage = UrlUtils.isHomepageUrl(controller.getWebView().getUrl());
        }

        return startPage;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        refreshSnapshot();
    }

    public void setPaused(boolean paused) {
        if (controller == null)
            return;
        controller.setPaused(paused);
    }

    public void pauseTab() {
        if (controller != null) {
            controller.pause();
        }
    }

    public void resumeTab() {
        if (controller != null) {
            controller.resume();
        }
    }

    /**
     * The activity must implement TabHost and be a LifecycleOwner. The saved state and initial URL
     * are cleared after use, so a second call without saveWebState builds a controller without
     * them.
     */
    public void attachController(Activity activity) {
        controller = new BrowserTab(activity, initialUrl, (TabHost) activity, tabIndex, savedState, isPrivate());

        initPreviewGenerator();
        controller.init();
        registerLifecycle(activity);

        savedState = null;
        initialUrl = null;
    }

    /**
     * Nothing is written without a loaded WebView with a URL, so the previous saved state is kept.
     */
    public void saveWebState() {
        if (controller == null)
            return;

        WebView webView = controller.getWebView();
        if (webView == null)
            return;

        if (TextUtils.isEmpty(webView.getUrl()))
            return;

        savedState = new Bundle(ClassLoader.getSystemClassLoader());
        webView.saveState(savedState);
        savedState.putString("url", webView.getUrl());
        savedState.putString("url_title", webView.getTitle());
        savedState.putString("thumbnail", thumbnail);
        savedState.putBoolean("isPrivateTab", isPrivate);
    }

    /**
     * Sends a local "snapshot" broadcast with this tab's position as "tab_num".
     */
    public void sendSnapshotBroadcast(Context context) {
        Intent intent = new Intent("snapshot");
        intent.putExtra("tab_num", tabIndex);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void setSnapshot(Bitmap snapshot) {
        this.snapshot = snapshot;
    }

    public void setThumbnail(String name) {
        this.thumbnail = name;
    }

    /**
     * An explicit value wins; for null the controller's flag is copied, and without a controller
     * the field keeps its current value.
     */
    public void initPrivateFlag(Boolean isPrivate) {
        if (isPrivate != null) {
            this.isPrivate = isPrivate;
        } else {
            BrowserTab controller = getController();
            if (controller != null)
                this.isPrivate = controller.isPrivate();
        }
    }

    public void registerLifecycle(Activity activity) {
        ((LifecycleOwner) activity).getLifecycle().addObserver(this);
    }

    /**
     * Replaces the reference without destroying a previous controller.
     */
    public void setController(BrowserTab controller) {
        this.controller = controller;
    }
}
