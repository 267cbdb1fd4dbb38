/*
 * Builds MainActivity through resume and drains the main looper so the Facebook fragment is in
 * place. The tests then check that a tapped channel row opens ChannelActivity with its id, and
 * that the Facebook WebView handles progress, errors and the back key.
 */
package com.belnebex.livelinetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app as its launcher does: the channel list and the Facebook page. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment transaction from onCreate is committed asynchronously, and idling the
        // looper runs it so that webView1 exists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void channelListOpensTheTappedChannel() {
        RecyclerView list = activity.findViewById(R.id.channel_list);
        // Measuring and laying out make the RecyclerView bind its rows; before that,
        // findViewHolderForAdapterPosition gives null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("View channel 1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.channel_name)).getText().toString());
        assertEquals("View channel 2", ((TextView) second.findViewById(R.id.channel_name)).getText().toString());

        second.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), started.getComponent().getClassName());
        // The second row opens ChannelActivity with id 2, the same extra that ChannelActivityTest
        // passes as 7.
        assertEquals("2", started.getStringExtra("id"));
    }

    @Test
    public void facebookPageLoadsShowsAndGoesBack() {
        WebView webView = activity.findViewById(R.id.webView1);
        View bar = activity.findViewById(R.id.load);
        ShadowWebView page = shadowOf(webView);
        assertEquals("http://m.facebook.com/" + activity.getString(R.string.facebook_id), page.getLastLoadedUrl());

        // Below 100 the bar shows and the page stays hidden; at 100 the bar goes and the page
        // appears.
        page.getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        page.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // The deprecated four-argument error callback shows its description as a toast.
        page.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "http://m.facebook.com/");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());

        // WebView hands key events to its engine, which Robolectric lacks, so the listener is called
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no history the key is not consumed, so the activity handles back itself.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        // Three entries, so going back is possible.
        page.pushEntryToHistory(page.getLastLoadedUrl());
        page.pushEntryToHistory("http://m.facebook.com/home");
        page.pushEntryToHistory("http://m.facebook.com/photos");
        // one press sends a key down and a key up: one page back
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        // The key up does not go back a second step, so goBack ran only once.
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, page.getGoBackInvocations());
    }
}
