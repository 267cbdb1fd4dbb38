/*
 * Plays a channel page in one web view and keeps a scrolling line of market and session figures,
 * plus a rate page, on screen. onCreate binds the views, takes the channel id from the "id" intent
 * extra, opens a socket.io connection and sets up the rate web view. onStart then loads the
 * channel page, reconnects the socket and attaches Firebase listeners to the database root; onStop
 * detaches those listeners, and onDestroy takes the database offline and disconnects the socket.
 * The channel view trades places with an error image when loading fails or no network is found,
 * and a VideoEnabledWebChromeClient drives fullscreen video, window flags and orientation. Score
 * messages from the socket are only logged.
 */
package com.belnebex.livelinetv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.example.util.NetCheck;
import com.example.util.PushAd;
import com.example.util.VideoEnabledWebChromeClient;
import com.example.util.VideoEnabledWebView;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ChannelActivity extends AppCompatActivity {

    private FirebaseDatabase database;
    /**
     * channelID comes from the "id" extra that ChannelsAdapter puts on the intent, and loadWebview
     * appends it to the channel_url string; without the extra it is null and the URL ends in the
     * text "null".
     */
    String favTeam, session1, session2, session_over,rate1,rate2,channelID;
    private SharedPreferences sharedpreferences;
    /**
     * Decided once in onCreate and controls whether the interstitial ad is requested.
     */
    private boolean isDemo;
    ImageView connectionLost;
    private Socket socket;
    TextView marketRate;
    WebView marketRateWebview;
    private VideoEnabledWebView tvWebView;
    private VideoEnabledWebChromeClient webChromeClient;
    private FirebaseDatabase databaseMarketAndSession,FirebaseSetup;
    /**
     * Kept so onStop can remove exactly the listener objects setUpFirebase added; each onStart
     * overwrites them with new ones.
     */
    private ValueEventListener marketListener, rateListener;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        channelID = getIntent().getStringExtra("id");
        marketRate = findViewById(R.id.market_rate_tv);
        // A TextView only runs a marquee while it is selected, so this lets the figures line
        // scroll if the layout gives it marquee ellipsizing.
        marketRate.setSelected(true);
        connectionLost = findViewById(R.id.error);
        tvWebView = findViewById(R.id.channelwebView);
        marketRateWebview = findViewById(R.id.market_rate_webview);
        // onStart calls connectSocket again. With forceNew, each call builds a separate
        // connection; the earlier one is closed, and the socket field keeps only the newest one.
        connectSocket();

        //user details initialization
        sharedpreferences = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
        String marketUrl = "https://livecricketrate.com/betfair/";
        String myHtmlString = "<!DOCTYPE html>" +
                "<html>" +
                " <head>" +
                "  <meta name=\"viewport\" content=\"user-scalable=yes\"/>" +
                " <meta charset=\"UTF-8\">"
                + " <link rel=\"stylesheet\" media=\"screen and (-webkit-device-pixel-ratio:1.5)\" href=\"hdpi.css\" /></head>" +
                " <body style=\"background:" + "white" + ";margin:0 0 0 0; padding:0 0 0 0;\">" +
                " <iframe style='background:white;' width=' " + 100 + "%" + "' height='" + 100 + "%" +
                "' src=\"" + marketUrl + "\" frameborder=\"0\"></iframe>" +
                " </body>" +
                " </html> ";
        // A missing key reads as false, so no ad is shown unless the preference was stored as
        // true.
        isDemo = sharedpreferences.getBoolean("isDemo", false);
        // load ads on activity load
        if (isDemo) {
            PushAd myAd = new PushAd();
            // The ad unit id comes from the fb_interstitial_ad_unit_id string resource.
            myAd.interstitialAd(ChannelActivity.this, getString(R.string.fb_interstitial_ad_unit_id));
        }

        WebSettings webSettings = marketRateWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // A scale of 1 percent is raised to the smallest zoom WebView allows, so together with
        // overview mode and a wide viewport the page starts fitted to the view's width.
        marketRateWebview.setInitialScale(1);
        marketRateWebview.setVerticalScrollBarEnabled(false);
        // Sets a 180 pixel vertical offset before the page is loaded.
        marketRateWebview.scrollTo(0,180);

        marketRateWebview.loadUrl("https://livecricketrate.com/betfair/");
        marketRateWebview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Dragging is swallowed so the rate page cannot be scrolled by hand, while taps
                // and other touch actions return false and still reach the page.
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    return true;
                return false;
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebview() {
        tvWebView.getSettings().setJavaScriptEnabled(true);
        // Media waits for a user gesture, but onPrepared below starts the player itself once it is
        // ready.
        tvWebView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        tvWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        tvWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        tvWebView.getSettings().setDomStorageEnabled(true);
        tvWebView.getSettings().setAppCacheEnabled(true);
        // Cache and database storage both go under the app's private files directory.
        tvWebView.getSettings().setAppCachePath(getApplicationContext().getFilesDir().getAbsolutePath()
                + "/cache");
        tvWebView.getSettings().setDatabaseEnabled(true);
        tvWebView.getSettings().setDatabasePath(getApplicationContext().getFilesDir().getAbsolutePath()
                + "/databases");

        //set webViewClient class to be capable of setting bg color to black;
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This callback also fires for failed sub-resources, not only the main page, so a
                // single broken request hides the player; a later onPageFinished shows it again.
                tvWebView.setVisibility(View.GONE);
                connectionLost.setVisibility(View.VISIBLE);
                Log.d("LOST", "1");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                tvWebView.setVisibility(View.VISIBLE);
                connectionLost.setVisibility(View.GONE);
                // After each finished load, script is injected that paints the body and every div
                // black.
                tvWebView.loadUrl("javascript:(function() {" +
                        "document.body.style.backgroundColor = 'black';" +
                        "var galleryboxes = document.getElementsByTagName('div');" +
                        "for (var i = 0; i < galleryboxes.length; i++) {" +
                        "    galleryboxes[i].style.backgroundColor ='black';" +
                        "}" +
                        "})()");
                Log.d("LOST", "3");
            }


        };

        tvWebView.setWebViewClient(webViewClient);
        View nonVideoLayout = findViewById(R.id.nonVideo_layout);

        ViewGroup videoLayout = findViewById(R.id.videoLayout);
        // Gets the normal layout, the video layout and the web view; each override below calls
        // through to the base class first and then adds its own steps.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout,
                tvWebView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

                super.onShowCustomView(view, callback);
                // When the fullscreen view is a FrameLayout whose focused child is a VideoView,
                // that VideoView is detached and made the activity's whole content, replacing
                // activity_channel, with this client as its completion and error listener so
                // onError below runs for it.
                if (view instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) view;
                    View focusedChild = frameLayout.getFocusedChild();
                    if (focusedChild instanceof VideoView) {
                        VideoView videoView = (VideoView) focusedChild;
                        frameLayout.removeView(videoView);
                        setContentView(videoView);
                        videoView.setOnCompletionListener(this);
                        videoView.setOnErrorListener(this);
                        videoView.start();
                    }
                }
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Shows a toast and leaves the return value to the base class.
                Toast.makeText(ChannelActivity.this, "Unable to play This channel Right Now", Toast.LENGTH_SHORT).show();
                return super.onError(mp, what, extra);
            }

            @Override
            public void onPrepared(MediaPlayer mp) {
                super.onPrepared(mp);
                // Playback is started here once preparation finishes, unless it is already
                // running.
                if (!mp.isPlaying())
                    mp.start();
            }
        };
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering fullscreen adds the fullscreen and keep-screen-on flags, dims the
                // system bars to low profile and forces landscape; the else branch clears the same
                // flags, restores visible system UI and forces portrait.
                if (fullscreen) {
                    WindowManager.LayoutParams layoutParams = ChannelActivity.this.getWindow().getAttributes();
                    layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    ChannelActivity.this.getWindow().setAttributes(layoutParams);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                    ChannelActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    ChannelActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams layoutParams = ChannelActivity.this.getWindow().getAttributes();
                    layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    ChannelActivity.this.getWindow().setAttributes(layoutParams);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }

            }
        });
        tvWebView.setWebChromeClient(webChromeClient);


        //before loading the webview check if network is connected to internet or not
        if (NetCheck.isNetworkAvailable(ChannelActivity.this)) {
            // For example, a channel_url value ending in "ch=" with channelID "7" loads a URL
            // ending in "ch=7".
            String channelUrl = getString(R.string.channel_url) + channelID;
            tvWebView.loadUrl(channelUrl);

        }
        else {
            // With no network nothing is loaded, and the error image stays until loadWebview runs
            // again on the next onStart.
            tvWebView.setVisibility(View.GONE);
            connectionLost.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground reloads the channel page, replaces the socket connection
        // and attaches fresh database listeners, in that order.
        loadWebview();
        connectSocket();
        setUpFirebase();
    }

    /**
     * Replaces the current socket with a new connection to the score server, whose address can be
     * overridden with the score.server system property.
     */
    private void connectSocket() {
        IO.Options opts = new IO.Options();
        // The query is the same fixed match id for every channel; channelID plays no part in it.
        opts.query = "matchId=123";
        opts.reconnection = true;
        opts.forceNew = true;
        // Disconnecting here counts as a client-side disconnect, so the old socket's disconnect
        // listener does not reopen it.
        if (socket != null) {
            socket.disconnect();
        }
        try {
            socket = IO.socket(System.getProperty("score.server", "https://app.scoreserver.example/"),opts);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ChannelActivity: ", "socket connection failed",e);
        }
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d("ChannelActivity: ", "socket connected");

                ChannelActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

        }).on("sendUpdatedScore", new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // Socket callbacks arrive off the main thread, so the work is posted to the UI
                // thread; the first argument is cast to String, so the event must carry a string
                // payload.
                ChannelActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("ChannelActivity: ", "message back: "+((String) args[0]).toString());

                    }
                });
            }

        }).on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Reconnects at once after a disconnect that this client did not ask for, on top
                // of the library reconnection enabled above.
                if ("io client disconnect".equals(args[0])) {
                    // This is the reason given when disconnect was called locally, as in
                    // connectSocket and onDestroy, so those closings are not undone.
                    return;
                }
                ChannelActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        socket.connect();
                    }
                });
            }
        }).on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.d("ChannelActivity: ", "message error back: "+args);
            }
        });
        // Connecting only after every listener is registered means the connect event cannot be
        // missed.
        socket.connect();
    }

    /**
     * Attaches value listeners to the database root. It runs on every onStart, and onStop removes them.
     */
    private void setUpFirebase() {

        //SetUp firebase datbase
        database = FirebaseDatabase.getInstance("https://your-database-id.firebaseio.com/");
        if (database != null) {
            // getInstance returns one shared instance per URL and onDestroy takes it offline, so a
            // later activity has to bring it back online before listening.
            database.goOnline();
            Log.d("DATA", database.getReference() + " reference");
        }

        final DatabaseReference myRef = database.getReference();

        //Read from firebase

        database.getReference("market_rates");

        database.getReference("session_detail");

        // Listens on the whole root, so a change anywhere in the database fires this and rereads
        // the fav_team, rate1, rate2, session1 and session2 children.
        marketListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange( @NonNull DataSnapshot dataSnapshot) {
                String teamName = dataSnapshot.child("fav_team").getValue(String.class);
                // Each value shows as it is stored; a missing child gives null, shown as "null".
                Object teamOneRateOne = dataSnapshot.child("rate1").getValue();
                Object teamOneRateTwo = dataSnapshot.child("rate2").getValue();
                Object teamSessionOne = dataSnapshot.child("session1").getValue();
                Object teamSessionTwo =  dataSnapshot.child("session2").getValue();
                // Logs every top-level child with its key, for inspection.
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    Log.d("DATA_DSP",child.getValue()+""+child.exists() + " --"+child.getKey());
                }
                Spanned web ;
                // With fav_team "A", rate1 45, rate2 47, session1 120 and session2 122, the line
                // reads Fav Team: A, Market Rates: 45 : 47, Session: 120 : 122, with the values in
                // bold; the values go in unescaped, so any markup in them is rendered.
                web = Html.fromHtml("Fav Team:" + "<b> " + teamName + " </b>"+" \t \t \t \t \t \t " +"Market Rates: " + "<b> "+teamOneRateOne + " : " + teamOneRateTwo + "</b>"+" \t \t \t \t \t \t "+"Session: "+"<b>"+ teamSessionOne+ " : "+ teamSessionTwo+"</b>");
                marketRate.setText(web);
                Log.d("DATA_GOUSE", dataSnapshot.child("fav_team").getValue(String.class) + " "+ teamOneRateOne + ":"+ teamOneRateTwo + " "+session_over+" ;"+teamSessionOne+":"+teamSessionTwo);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d("DATA","Error occured market "+error);

            }
        });


        // A second listener on the rate1 child that only logs its value.
        rateListener = myRef.child("rate1").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange( @NonNull DataSnapshot dataSnapshot) {
                Object value = dataSnapshot.getValue();
                Log.d("DATA", dataSnapshot.child("fav_team").getValue(String.class) + " "+ value + ":"+ rate2 + " "+session_over+" ;"+session1+":"+session2);

            }

            @Override
            public void onCancelled(@NonNull  DatabaseError error) {
                Log.d("DATA","Error occured rate"+error);

            }
        });

    }

    /**
     * goOffline acts on the shared instance, so everything in the process that uses this database
     * stops syncing until goOnline is called, as setUpFirebase does.
     */
    private void closeFirebaseConnections() {
        // close firebase session database
        if(database!=null){
            database.goOffline();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removal needs the same path and listener object used when adding, so these mirror the
        // root and rate1 references in setUpFirebase.
        database.getReference().removeEventListener(marketListener);
        database.getReference().child("rate1").removeEventListener(rateListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
         closeFirebaseConnections();
        // The disconnect listener ignores a local disconnect, so the socket is not reopened after
        // the activity is gone.
        socket.disconnect();
    }
}
