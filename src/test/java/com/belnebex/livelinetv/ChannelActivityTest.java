/*
 * Drives ChannelActivity under Robolectric against the in-memory database stub: each test builds
 * it through start(), then calls the WebView clients, the touch listener, the database and the
 * shared preferences directly and checks views, window flags, orientation, toasts and log lines.
 */
package com.belnebex.livelinetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** ChannelActivity started with an "id" extra, as ChannelsAdapter starts it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {
    /**
     * The stub keeps one tree per URL, so writes made through this reference land where the
     * ticker's listeners read, as rateTickerFollowsTheDatabaseUntilDestroyed shows.
     */
    private static final DatabaseReference rates =
            FirebaseDatabase.getInstance("https://your-database-id.firebaseio.com/").getReference();

    /** Seeds the values the ticker reads, then starts the activity; ScoreSocketTest starts it here too. */
    static ActivityController<ChannelActivity> start() {
        // Written before setup, so the ticker's first delivery, which comes when its listener is
        // added, already finds all five values.
        rates.child("fav_team").setValue("A");
        rates.child("rate1").setValue(45);
        rates.child("rate2").setValue(47);
        rates.child("session1").setValue(60);
        rates.child("session2").setValue(62);
        Context context = RuntimeEnvironment.getApplication();
        // setup() runs create, start, post-create and resume and makes the activity visible; the
        // id extra 7 picks the channel.
        return Robolectric.buildActivity(ChannelActivity.class,
                new Intent(context, ChannelActivity.class).putExtra("id", "7")).setup();
    }

    @Test
    public void playerLoadsTheChannelAndShowsConnectionLostOnError() {
        ChannelActivity activity = start().get();
        WebView player = activity.findViewById(R.id.channelwebView);
        View lost = activity.findViewById(R.id.error);
        ShadowWebView page = shadowOf(player);
        // The channel URL is the channel_url string with the id appended, so here it ends in 7.
        assertEquals(activity.getString(R.string.channel_url) + "7", page.getLastLoadedUrl());

        // a failed sub-resource, which is not the main frame
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> false);
        // The error argument is null, and the swap to the error view happens anyway.
        page.getWebViewClient().onReceivedError(player, request, null);
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(View.VISIBLE, lost.getVisibility());
        // A finished page reverses the swap.
        page.getWebViewClient().onPageFinished(player, page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, lost.getVisibility());
        // The page's script goes through loadUrl, so the shadow's last loaded URL is now the
        // script and not the channel page.
        assertTrue(page.getLastLoadedUrl().contains("backgroundColor = 'black'"));
    }

    @Test
    public void playerWithoutNetworkShowsConnectionLost() {
        Context context = RuntimeEnvironment.getApplication();
        // Cleared before start(), so a network check made while the activity is created finds
        // none.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ChannelActivity activity = start().get();
        assertEquals(View.GONE, activity.findViewById(R.id.channelwebView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void fullScreenTakesOverAndGivesBack() {
        ChannelActivity activity = start().get();
        WebChromeClient client = shadowOf((WebView) activity.findViewById(R.id.channelwebView)).getWebChromeClient();
        ViewGroup videoLayout = activity.findViewById(R.id.videoLayout);
        View nonVideo = activity.findViewById(R.id.nonVideo_layout);
        // The comparisons mask both flags out, so other window flags cannot affect them.
        int fullScreenFlags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // An array, so the lambda below can record that onCustomViewHidden was called.
        final boolean[] hidden = {false};
        View video = new View(activity);

        client.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(video, videoLayout.getChildAt(0));
        // Checked as not VISIBLE rather than as one value, so both INVISIBLE and GONE pass.
        assertNotEquals(View.VISIBLE, nonVideo.getVisibility());
        assertEquals(fullScreenFlags, activity.getWindow().getAttributes().flags & fullScreenFlags);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        client.onHideCustomView();
        assertEquals(0, videoLayout.getChildCount());
        assertEquals(View.VISIBLE, nonVideo.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & fullScreenFlags);
        // Leaving full screen sets portrait, not the unspecified orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Proves the client handed the view back to the page.
        assertTrue(hidden[0]);
    }

    @Test
    public void nativeVideoPlaysAsContentToastsErrorsAndLeavesOnCompletion() {
        ChannelActivity activity = start().get();
        WebChromeClient client = shadowOf((WebView) activity.findViewById(R.id.channelwebView)).getWebChromeClient();
        FrameLayout frame = new FrameLayout(activity);
        // The frame holds a focusable, focused VideoView, and the asserts below expect the client
        // to lift it into the activity's content view and start it.
        VideoView videoView = new VideoView(activity);
        frame.addView(videoView);
        videoView.setFocusable(true);
        videoView.requestFocus();

        client.onShowCustomView(frame, () -> { });
        assertSame(videoView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(videoView.isPlaying());

        assertFalse(shadowOf(videoView).getOnErrorListener().onError(null, 1, 0));
        assertEquals("Unable to play This channel Right Now", ShadowToast.getTextOfLatestToast());
        // The completion listener is called directly; it leaves full screen, so the orientation is
        // back to portrait.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void marketRatePageLoadsAndSwallowsDrags() {
        ChannelActivity activity = start().get();
        // This local hides the static rates field inside this test.
        WebView rates = activity.findViewById(R.id.market_rate_webview);
        assertEquals("https://livecricketrate.com/betfair/", shadowOf(rates).getLastLoadedUrl());
        assertTrue(rates.getSettings().getJavaScriptEnabled());
        assertTrue(rates.getSettings().getLoadWithOverviewMode());
        View.OnTouchListener touch = shadowOf(rates).getOnTouchListener();
        long now = SystemClock.uptimeMillis();
        // A move is consumed (true), so drags never scroll the rates page; a down is passed on
        // (false), so taps still reach the page.
        assertTrue(touch.onTouch(rates, MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 1, 0)));
        assertFalse(touch.onTouch(rates, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    @Test
    public void rateTickerFollowsTheDatabaseUntilDestroyed() {
        ActivityController<ChannelActivity> controller = start();
        TextView ticker = controller.get().findViewById(R.id.market_rate_tv);
        // shown() folds the ticker's line breaks and runs of spaces, so the comparison ignores how
        // the text is laid out.
        assertEquals("Fav Team: A Market Rates: 45 : 47 Session: 60 : 62", shown(ticker));
        Spanned text = (Spanned) ticker.getText();
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        // There are three bold spans, and the third covers exactly the session pair.
        assertEquals(3, bold.length);
        assertEquals(Typeface.BOLD, bold[2].getStyle());
        assertEquals("60 : 62", text.subSequence(text.getSpanStart(bold[2]), text.getSpanEnd(bold[2])).toString());

        rates.child("rate1").setValue(50);
        assertEquals("Fav Team: A Market Rates: 50 : 47 Session: 60 : 62", shown(ticker));
        // A null write deletes the node in the stub, and the ticker prints the missing value as
        // null.
        rates.child("rate1").setValue(null);
        assertEquals("Fav Team: A Market Rates: null : 47 Session: 60 : 62", shown(ticker));

        // back from the background, a change is handled as often as before
        int handled = ShadowLog.getLogsForTag("DATA_GOUSE").size();
        // Each handled change logs under DATA_GOUSE, so the test compares the lines logged per
        // change before and after a restart; for example, 1 line before and 2 after would mean the
        // listener was registered twice.
        rates.child("rate2").setValue(46);
        int handledOnce = ShadowLog.getLogsForTag("DATA_GOUSE").size() - handled;
        controller.pause().stop().start().resume();
        handled = ShadowLog.getLogsForTag("DATA_GOUSE").size();
        rates.child("rate2").setValue(48);
        assertEquals(handledOnce, ShadowLog.getLogsForTag("DATA_GOUSE").size() - handled);
        // After destroy, a change must not reach the ticker, which keeps "null : 48" from before.
        controller.pause().stop().destroy();
        rates.child("rate1").setValue(55);
        assertEquals("Fav Team: A Market Rates: null : 48 Session: 60 : 62", shown(ticker));
    }

    /** The ticker's text with each run of white space as one space. */
    private static String shown(TextView ticker) {
        // For example, a tab and a newline between two words become one space.
        return ticker.getText().toString().replaceAll("\\s+", " ");
    }

    @Test
    public void demoUsersAloneGetTheInterstitial() {
        start();
        // Without the isDemo preference no ad is requested, so nothing is logged under PushAd.
        assertTrue(ShadowLog.getLogsForTag("PushAd").isEmpty());

        RuntimeEnvironment.getApplication().getSharedPreferences("UserDetails", Context.MODE_PRIVATE)
                .edit().putBoolean("isDemo", true).commit();
        start();
        String placement = RuntimeEnvironment.getApplication().getString(R.string.fb_interstitial_ad_unit_id);
        // Index 1, because each ad logs "loaded" first and "shown" second.
        assertEquals("Interstitial ad shown: " + placement,
                ShadowLog.getLogsForTag("PushAd").get(1).msg);
    }
}
