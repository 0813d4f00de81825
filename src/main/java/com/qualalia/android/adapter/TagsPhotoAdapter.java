/*
 * Fills tags_photos_item cells with BgrPhotoItem thumbnails loaded by Picasso, with no placeholder
 * or error image. Binding sets only the photo view, and item IDs are the positions themselves.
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
import com.qualalia.android.model.BgrPhotoItem;
import com.qualalia.android.model.Images;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TagsPhotoAdapter extends RecyclerView.Adapter<TagsPhotoAdapter.TagsPhotoListViewHolder> {

    List<BgrPhotoItem> bgrPhotoItems;
    Activity activity;
    LayoutInflater inflater;

    public TagsPhotoAdapter(List<BgrPhotoItem> bgrPhotoItems, Activity activity) {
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
    public void onBindViewHolder(TagsPhotoListViewHolder holder, int position) {

        BgrPhotoItem item = bgrPhotoItems.get(position);

        // A null entry skips binding, so a recycled holder keeps the image of its previous item.
        if(item != null) {

            // Uses the "thumbnail" image when present and otherwise the first image from
            // getImages().
            Images images = item.getImagesHashMap().get("thumbnail");
            if(images == null) {
                images = item.getImages().get(0);
            }

            // Picasso ties each request to its ImageView, so binding a recycled holder again
            // replaces that view's earlier pending load.
            Picasso.with(activity).load(images.getUrl()).into(holder.photo);
        }
    }

    @Override
    public TagsPhotoListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.tags_photos_item, parent, false);

        TagsPhotoListViewHolder holder = new TagsPhotoListViewHolder(convertView);

        return holder;
    }

    public static class TagsPhotoListViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        ImageView photo;
        TextView count;
        View itemView;

        /**
         * Finds the photo and count views once, when the holder is created, so binds do not repeat
         * the lookups.
         */
        public TagsPhotoListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            photo = itemView.findViewById(R.id.photo);
            count = itemView.findViewById(R.id.count);

        }


        @Override
        public void onClick(View v) {
        }
    }

}
