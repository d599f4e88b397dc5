/*
 * Builds StandardTrack rows from the standard track layout with the track name and artwork,
 * recycling views through a ViewHolder stored in each row's tag. Artwork is requested from the
 * ImageLoader with the launch logo as placeholder while it loads. The same logo is loaded from
 * resources when a track has no usable image URL. It is created with only an image loader.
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

public class TracksAdapter extends BasicArrayAdapter<StandardTrack> {

    private final ImageLoader loader;

    public TracksAdapter(ImageLoader loader){
        this.loader = loader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.list_item_track, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }
        StandardTrack track = getItem(position);

        holder.trackTitleView.setText(track.getName());
        String imageUrl = track.getImageUrl();
        // Both null and empty URLs skip the network request and use the logo.
        if(imageUrl != null && !imageUrl.isEmpty()){
            ImageLoader.Options options = new ImageLoader.Options();
            // Shown until the download finishes, covering any art left on a recycled row.
            options.placeholderImageResourceId = R.drawable.app_launch_logo;
            loader.loadImage(holder.trackArtView, imageUrl, options);
        }
        else {
            loader.loadImageFromResource(holder.trackArtView, R.drawable.app_launch_logo);
        }

        return convertView;
    }

    private static class ViewHolder{

        private ImageView trackArtView;
        private TextView trackTitleView;

        public ViewHolder(View view){
            trackArtView = (ImageView)view.findViewById(R.id.track_art);
            trackTitleView = (TextView)view.findViewById(R.id.track_title);
        }

    }
}
