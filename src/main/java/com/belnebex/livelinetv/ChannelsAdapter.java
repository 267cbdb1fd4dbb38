/*
 * Fills a RecyclerView with one numbered row per entry in the channel id list and opens
 * ChannelActivity for a tapped row. Labels come from the position alone, and the id at that
 * position travels as the "id" extra.
 */
package com.belnebex.livelinetv;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ChannelsViewHolder>  {
    ArrayList<String> mChannelList = new ArrayList<>();
   Context mContext;
   public ChannelsAdapter(Context mContext, ArrayList<String>mChannelList){
       this.mContext = mContext;
       this.mChannelList = mChannelList;
   }

    @NonNull
    @Override
    public ChannelsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_row,parent,false);
        return  new ChannelsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelsViewHolder holder, final int position) {
        // Positions start at 0, so the first row reads "View channel 1".
        String channelName ="View channel " + (position+1);
        holder.channelName.setText(channelName);
        holder.channelItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time, so the list must be rebound after it
                // changes for the right id to be sent.
                mContext.startActivity( new Intent(mContext, ChannelActivity.class).putExtra("id",mChannelList.get(position)));
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count is the size of the list given to the constructor, which replaces the
        // initial empty list.
        return mChannelList .size();
    }

    /**
     * Holds the row's label and the card that receives the tap.
     */
    public class ChannelsViewHolder extends RecyclerView.ViewHolder {
        TextView channelName;
        CardView channelItem;
        public ChannelsViewHolder(@NonNull View itemView) {
            super(itemView);
            channelName = itemView.findViewById(R.id.channel_name);
            channelItem = itemView.findViewById(R.id.channel_main_item);
        }
    }
}
