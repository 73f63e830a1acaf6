/*
 * Renders one list row per participant: the display name, a suffix from the roster_me string on
 * the first row only, and a mic-muted icon when the participant's audio-muted value is the string
 * "true". Inflated rows are recycled, with their child views cached in a Holder kept in the row's
 * tag.
 */
package com.quatero.hedumeeting.ui.call;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatero.hedumeeting.R;

import rpm.sdk.data.RosterParticipantInfo;

/**
 * getCount and getItem read rosterListData directly, so setData replaces the shown rows without
 * changing the array given to ArrayAdapter. Null data shows no rows.
 */
public class RosterListAdapter  extends ArrayAdapter<RosterParticipantInfo> {

    private static String TAG = "RosterListAdapter";
    private RosterParticipantInfo[] rosterListData = null;
    private Context mContext = null;
    private LayoutInflater inflater;

    public RosterListAdapter(Context context, int resource, RosterParticipantInfo[] objects) {
        // ArrayAdapter builds its list with Arrays.asList, which rejects a null array, so an empty
        // one is passed instead; the real array, possibly null, is kept in rosterListData.
        super(context, resource, objects != null ? objects : new RosterParticipantInfo[0]);
        mContext = context;
        rosterListData = objects;
        inflater = LayoutInflater.from(context);
    }

    public void setData(RosterParticipantInfo[] mList) {
        rosterListData = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rosterListData != null ? rosterListData.length : 0;
    }

    @Override
    public RosterParticipantInfo getItem(int position) {
        // No bounds or null check: callers must stay below getCount, as ListView does.
        return rosterListData[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a participant across setData.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;

        // A fresh row is inflated only when there is no view to reuse; attachToRoot is false
        // because ListView adds the row itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.roster_listview_item, parent, false);
            holder = new Holder();
            holder.name = (TextView) convertView.findViewById(R.id.people_name);
            holder.owner = (TextView) convertView.findViewById(R.id.owner);
            holder.audioStatus = (ImageView) convertView.findViewById(R.id.audio_status);
           convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        // Every field is rewritten on each bind, since a recycled row still shows its previous
        // participant.
        holder.name.setText(rosterListData[position].getDisplayName());

        // Position 0 is the row labelled as the local user; other rows clear any label left by
        // reuse.
        if (position == 0) {
                String owner =  " (" + mContext.getString(R.string.roster_me) + ")";
                holder.owner.setText(owner);
        } else {
                holder.owner.setText("");
        }

                String audioMute = rosterListData[position].getAudioMuted();
                Log.i(TAG, "position = " + position + "audioMuteState = " + audioMute);

                // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not
                // shift between muted and unmuted.
                if (rosterListData[position].getAudioMuted().equals("true")) {
                        holder.audioStatus.setVisibility(View.VISIBLE);
                } else {
                        holder.audioStatus.setVisibility(View.INVISIBLE);
                }
            
                // The listener does nothing but makes the row clickable.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                return convertView;
        }

        private class Holder {
                public TextView name;
                public TextView owner;
                 public ImageView audioStatus;
             }
}
