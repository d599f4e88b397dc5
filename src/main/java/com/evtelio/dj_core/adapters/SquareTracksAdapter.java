/*
 * Builds StandardTrack rows from the square track layout, each showing the track name and artwork.
 * Views are recycled through a static ViewHolder kept in the row tag. Artwork is requested from
 * the ImageLoader with the launcher icon as placeholder, or loaded straight from that icon when
 * the track has no image URL. Two constructors allow starting empty or with an initial array
 * handed to the base adapter.
 */
package com.evtelio.dj_core.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelio.dj_core.R;
import com.evtelio.dj_core.models.StandardTrack;
import com.xtremelabs.imageutils.ImageLoader;

public class SquareTracksAdapter extends BasicArrayAdapter<StandardTrack> {

    private ImageLoader loader;

    public SquareTracksAdapter(ImageLoader loader){
        this.loader = loader;
    }

    public SquareTracksAdapter(StandardTrack[] data, ImageLoader loader){
        super(data);
        this.loader = loader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.list_item_track_square, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }

        StandardTrack track = getItem(position);

        holder.trackTitleView.setText(track.getName());
        String imageUrl = track.getImageUrl();
        if(imageUrl != null && !imageUrl.isEmpty()){
            // The placeholder shows while the remote image loads, so a recycled row does not keep
            // the previous track's art in the meantime.
            ImageLoader.Options opts = new ImageLoader.Options();
            opts.placeholderImageResourceId = R.mipmap.ic_launcher;
            loader.loadImage(holder.trackArtView, imageUrl, opts);
        }
        else {
            // An empty URL is treated like null, so both fall back to the icon.
            loader.loadImageFromResource(holder.trackArtView, R.mipmap.ic_launcher);
        }

        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    private static class ViewHolder{

        private ImageView trackArtView;
        private TextView trackTitleView;

        public ViewHolder(View view){
            trackArtView = (ImageView)view.findViewById(R.id.track_art);
            trackTitleView = (TextView)view.findViewById(R.id.track_title);
        }

    }
}
