/*
 * Builds list rows for StandardTrack items, each with a title, artwork and a selection checkbox
 * that is shown only in edit mode. Rows reuse inflated views through a ViewHolder kept in the
 * view's tag. Artwork comes from the shared ImageLoader, with a fallback icon when a track has no
 * image URL. One shared checked-change listener is attached to every row's checkbox, and calling
 * setEditMode redraws all rows so the checkboxes appear or disappear together.
 */
package com.evtelio.dj_core.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelio.dj_core.R;
import com.evtelio.dj_core.models.StandardTrack;
import com.xtremelabs.imageutils.ImageLoader;

public class DownloadTracksAdapter extends BasicArrayAdapter<StandardTrack>{


    private ImageLoader loader;
    private CompoundButton.OnCheckedChangeListener listener;
    /**
     * Starts false, so checkboxes stay hidden until setEditMode(true) is called.
     */
    private boolean isEditMode = false;

    public DownloadTracksAdapter(ImageLoader loader, CompoundButton.OnCheckedChangeListener listener){
        this.loader = loader;
        this.listener = listener;
    }

    public void setEditMode(boolean enabled){
        isEditMode = enabled;
        // Rebuilds rows already on screen so they pick up the new checkbox visibility.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.list_item_editable_track, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            // A recycled row carries the holder set when it was first inflated, so the child
            // lookups are not repeated.
            holder = (ViewHolder)convertView.getTag();
        }

        final StandardTrack track = getItem(position);
        holder.trackTitleView.setText(track.getName());

        final String imageUrl = track.getImageUrl();
        if(imageUrl != null && !imageUrl.isEmpty()){
            loader.loadImage(holder.trackArtView, imageUrl);
        }
        else{
            // Also overwrites any artwork a recycled row still shows from a previous track.
            holder.trackArtView.setImageResource(R.mipmap.ic_launcher);
        }

        // tag the checkbox with its row position
        holder.selectionBox.setTag(position);
        // The same listener instance serves every row, and it can tell rows apart by the position
        // tag set just above.
        holder.selectionBox.setOnCheckedChangeListener(listener);

        if(isEditMode)
            holder.selectionBox.setVisibility(View.VISIBLE);
        else
            holder.selectionBox.setVisibility(View.GONE);

        return convertView;
    }

    private class ViewHolder{
        public CheckBox selectionBox;
        public ImageView trackArtView;
        public TextView trackTitleView;

        public ViewHolder(View container){
            selectionBox = (CheckBox)container.findViewById(R.id.track_selection);
            trackArtView = (ImageView)container.findViewById(R.id.track_art);
            trackTitleView = (TextView)container.findViewById(R.id.track_title);
        }
    }
}
