/*
 * Builds the launch screen in one pass of onCreate: the channel list gets a vertical layout and a
 * ChannelsAdapter over the channel_ids strings, and the Facebook fragment is attached in
 * facebook_container.
 */
package com.belnebex.livelinetv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher: the channel list, from the channel_ids array, above the Facebook page.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RecyclerView channelList = findViewById(R.id.channel_list);
        channelList.setLayoutManager(new LinearLayoutManager(this));
        channelList.setAdapter(new ChannelsAdapter(this,
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.channel_ids)))));
        // Added only on a first start, because after recreation the fragment manager restores the
        // fragment it already holds.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.facebook_container, new FacebookFragment()).commit();
        }
    }
}
