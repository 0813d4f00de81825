/*
 * Fills gridview_photos_item cells with BgrPhotoItem thumbnails, a formatted download count and a
 * play badge. Binding picks the thumbnail image and loads it with Picasso using one drawable for
 * both loading and error. It formats the count with Utils.formatDownloadCount, shows the play icon
 * only when the item has a live screen, and always hides the news badge. The holder looks up its
 * child views once, when it is created.
 */
package com.qualalia.android.adapter;

import android.app.Activity;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualalia.android.R;
import jaltezo.facebook.lite.custome.Utils;
import com.qualalia.android.model.BgrPhotoItem;
import com.qualalia.android.model.Images;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PopularPhotoAdapter extends RecyclerView.Adapter<PopularPhotoAdapter.PhotoListViewHolder> {

    List<BgrPhotoItem> bgrPhotoItems;
    Activity activity;
    LayoutInflater inflater;

    public PopularPhotoAdapter(List<BgrPhotoItem> bgrPhotoItems, Activity activity) {
        this.bgrPhotoItems= bgrPhotoItems;
        this.activity = activity;

        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return bgrPhotoItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Item IDs are the positions themselves, so an ID follows the slot, not the photo.
        return position;
    }

    @Override
    public void onBindViewHolder(PhotoListViewHolder holder, int position) {

        BgrPhotoItem item = bgrPhotoItems.get(position);

        // A null entry skips binding, so a recycled holder keeps the image, count and badges of
        // its previous item.
        if(item != null) {

            // Uses the "thumbnail" image when present and otherwise the first image from
            // getImages().
            Images images = item.getImagesHashMap().get("thumbnail");
            if(images == null) {
                images = item.getImages().get(0);
            }

            // The same drawable serves as both placeholder and error image, so a failed load
            // leaves the placeholder in view.
            Picasso.with(activity).load(images.getUrl())
                    .placeholder(R.drawable.blue_2_drawable)
                    .error(R.drawable.blue_2_drawable).into(holder.photo);

            holder.count.setText(Utils.formatDownloadCount(item.getDownloads_count()));

            // Both badges are set on every bind because holders are recycled; leaving one
            // untouched would carry over the previous item's state.
            holder.play.setVisibility(item.getLiveScreen() == null ? View.GONE : View.VISIBLE);
            holder.news.setVisibility(View.GONE);
        }
    }

    @Override
    public PhotoListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.gridview_photos_item, parent, false);

        PhotoListViewHolder holder = new PhotoListViewHolder(convertView);

        return holder;
    }

    public static class PhotoListViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        ImageView photo;
        TextView count;
        ImageView play, news;
        View itemView;


        /**
         * Finds the four child views once, so binds do not repeat the lookups.
         */
        public PhotoListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            photo = itemView.findViewById(R.id.photo);
            count = itemView.findViewById(R.id.count);
            play = itemView.findViewById(R.id.play);
            news = itemView.findViewById(R.id.news);
        }


        @Override
        public void onClick(View v) {
        }
    }
}
