/*
 * Holds the page's full screen view and its callback from onShowCustomView until onHideCustomView,
 * which undoes the layout swap, hands the view back to the WebView and clears both; a finished
 * native video leaves by the same route, and the optional callback hears each change after the
 * layouts have switched.
 */
package com.example.util;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full screen view in the video layout, in place of the non-video layout, and tells
 * the ToggledFullscreenCallback when full screen starts and ends. It also listens to a native
 * player: a completed video leaves full screen.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    /**
     * Both are null while not in full screen, and onHideCustomView relies on that to ignore an
     * exit when nothing is showing.
     */
    private View videoView;
    private CustomViewCallback videoViewCallback;
    /**
     * May stay null, so every call site checks it first.
     */
    private ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * webView is the page's own view; it stays in the non-video layout.
     */
    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, VideoEnabledWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // Without this guard, a completion or page exit with no full screen view would remove
        // nothing and then call a null callback.
        if (videoView == null) {
            return;
        }
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        // Tells the WebView its view is gone before the fields are cleared.
        videoViewCallback.onCustomViewHidden();
        // Cleared so that a second exit returns early.
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
