/*
 * Builds list rows for Event items, showing the name, a date formatted as month, day and year, and
 * a cover photo loaded through the ImageLoader. The list appears in reverse order of the stored
 * array, because getItem is overridden and getView reads each event through it, so the last stored
 * event appears first. Views are recycled with a ViewHolder stored in each row's tag.
 */
package com.evtelio.dj_core.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelio.dj_core.R;
import com.evtelio.dj_core.models.Event;
import com.xtremelabs.imageutils.ImageLoader;

import java.text.ParseException;

public class EventsAdapter extends BasicArrayAdapter<Event> {

    private ImageLoader imageLoader;
    public EventsAdapter(ImageLoader imageLoader){
        this.imageLoader = imageLoader;
    }

    public EventsAdapter(Event[] data, ImageLoader imageLoader){
        super(data);
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        ViewHolder holder = null;
        if (convertView == null) {
            // inflate the appropriate layout
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.list_item_event, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }

        Event event = getItem(position);
        holder.eventName.setText(event.getName());

        try {
            holder.eventDate.setText(event.getFormattedDate("MMM dd, yyyy"));
        }
        catch(ParseException e){
            // A date that cannot be parsed leaves the field blank, rather than showing the date
            // left on a recycled row.
            holder.eventDate.setText("");
            e.printStackTrace();
        }

        // Both the cover and its source must be present. Otherwise the launcher icon is loaded,
        // which also replaces any photo a recycled row still shows.
        if(event.getCover() != null && event.getCover().getSource() != null){
            imageLoader.loadImage(holder.eventPhoto, event.getCover().getSource());
        }
        else{
            imageLoader.loadImageFromResource(holder.eventPhoto, R.mipmap.ic_launcher);
        }

        return convertView;
    }

    @Override
    public Event getItem(int position){
        // Maps display positions back to front: with 5 events, position 0 reads index 4 and
        // position 4 reads index 0.
        return super.getItem(getCount() - 1 - position);
    }

    private class ViewHolder{
        public TextView eventName;
        public TextView eventDate;
        public ImageView eventPhoto;

        public ViewHolder(View view){
            eventName = (TextView)view.findViewById(R.id.event_name);
            eventDate = (TextView)view.findViewById(R.id.event_date);
            eventPhoto = (ImageView)view.findViewById(R.id.event_photo);
        }
    }
}
