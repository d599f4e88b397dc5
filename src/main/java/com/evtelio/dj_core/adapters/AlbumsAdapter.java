/*
 * Binds the Album items held by BasicArrayAdapter to square tiles that reuse the track-tile
 * layout. Each inflated row keeps its two views in a ViewHolder stored as the row's tag, so a
 * recycled row is bound without looking them up again. Covers and the fallback icon both go
 * through the ImageLoader handed in by the owning fragment.
 */
package com.evtelio.dj_core.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelio.dj_core.R;
import com.evtelio.dj_core.models.Album;
import com.xtremelabs.imageutils.ImageLoader;

/**
 * Square album tiles showing the cover photo and the album name.
 */
public class AlbumsAdapter extends BasicArrayAdapter<Album> {

    /**
     * The one loader every getView call uses; the fragment passes it in when it builds the
     * adapter.
     */
    private ImageLoader loader;

    public AlbumsAdapter(ImageLoader loader){
        this.loader = loader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;
        // Passing the parent with false takes the parent's layout params without attaching the
        // row; the list attaches the returned view itself.
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.list_item_track_square, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            // A recycled row always carries the holder that was set when the row was first
            // inflated.
            holder = (ViewHolder)convertView.getTag();
        }

        Album album = getItem(position);
        holder.albumNameView.setText(album.getName());
        // An album without photos shows the launcher icon.
        String[] photoUrls = album.getPhotos() == null ? null : album.getPhotos().getImageUrls();
        if(photoUrls != null){
            // The first photo is the cover.
            loader.loadImage(holder.albumCoverView, photoUrls[0]);
        }
        else{
            loader.loadImageFromResource(holder.albumCoverView, R.mipmap.ic_launcher);
        }

        return convertView;
    }

    /**
     * Looks up the cover and name views once per inflated row, by the track tile's ids.
     */
    private static class ViewHolder{

        private ImageView albumCoverView;
        private TextView albumNameView;

        public ViewHolder(View view){
            albumCoverView = (ImageView)view.findViewById(R.id.track_art);
            albumNameView = (TextView)view.findViewById(R.id.track_title);
        }
    }
}
