/*
 * Shows a list of favorite BgrPhotoItems in favorites_item cells, loading each thumbnail with
 * Picasso. Each bind installs a fresh callback on the view holder. The holder is registered as its
 * own view's click listener and forwards each tap with its current adapter position. The callback
 * hands the whole list to PhotoItemActivity through a static field and starts it with the tapped
 * item and its index as extras. The adapter stores the caller's list reference rather than a copy
 * of it.
 */
package com.qualalia.android.adapter;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qualalia.android.PhotoItemActivity;
import com.qualalia.android.R;
import com.qualalia.android.model.BgrPhotoItem;
import com.qualalia.android.model.Images;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoritesPhotoListViewHolder> {
    ArrayList<BgrPhotoItem> bgrPhotoItems;
    Activity activity;
    LayoutInflater inflater;

    public FavoritesAdapter(ArrayList<BgrPhotoItem> bgrPhotoItems, Activity activity) {
        this.bgrPhotoItems = bgrPhotoItems;
        this.activity = activity;

        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getItemCount() {
        return bgrPhotoItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Item IDs are the positions themselves, so an ID identifies a slot rather than a
        // particular photo.
        return position;
    }

    @Override
    public void onBindViewHolder(FavoritesPhotoListViewHolder holder, int position) {

        BgrPhotoItem item = bgrPhotoItems.get(position);

        // A null entry skips binding, so a recycled holder keeps the image and callback from the
        // item it last showed.
        if(item != null) {

            // Uses the "thumbnail" entry of the image map and falls back to the first image from
            // getImages() when that key is absent.
            Images images = item.getImagesHashMap().get("thumbnail");
            if(images == null) {
                images = item.getImages().get(0);
            }

            Picasso.with(activity).load(images.getUrl()).into(holder.photo);

            // The callback is replaced on every bind, and it uses the position passed in at tap
            // time rather than the one bound here.
            holder.setOnClickListener(new FavoritesPhotoListViewHolder.PhotoListClickListener() {
                @Override
                public void onWholePhotoClicked(int pos) {
                    // pos comes from getAdapterPosition, which can be NO_POSITION (-1) during
                    // layout changes; such a tap is ignored.
                    if (pos == RecyclerView.NO_POSITION) return;
                    BgrPhotoItem qhdPhotoItem =  bgrPhotoItems.get(pos);
                    // The full list reaches PhotoItemActivity through its static field rather than
                    // the intent; only the tapped item and its index travel as extras.
                    PhotoItemActivity.bgrPhotoItems= bgrPhotoItems;
                    Intent intent = new Intent(activity, PhotoItemActivity.class);
                    intent.putExtra("bgr.photo.item.index", qhdPhotoItem);
                    intent.putExtra("position", pos);

                    activity.startActivity(intent);
                }
            });
        }
    }

    @Override
    public FavoritesPhotoListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.favorites_item, parent, false);

        FavoritesPhotoListViewHolder holder = new FavoritesPhotoListViewHolder(convertView);

        return holder;
    }

    public static class FavoritesPhotoListViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        public interface PhotoListClickListener {

            public void onWholePhotoClicked(int pos);
        }

        ImageView photo;
        View itemView;
        PhotoListClickListener mClickListener;

        public FavoritesPhotoListViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The holder registers itself as the view's click listener once, here;
            // setOnClickListener later only swaps the callback it forwards to.
            this.itemView.setOnClickListener(this);
            photo = itemView.findViewById(R.id.photo);
        }

        public void setOnClickListener(PhotoListClickListener clickListener) {

            this.mClickListener = clickListener;
        }

        @Override
        public void onClick(View v) {

            // Taps that come before any bind has set a callback are dropped.
            if (mClickListener != null) {
                int pos = getAdapterPosition();
                mClickListener.onWholePhotoClicked(pos);

            }
        }

    }
}
