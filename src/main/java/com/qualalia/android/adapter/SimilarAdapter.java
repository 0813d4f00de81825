/*
 * Fills similar_item cells with similar BgrPhotoItems, loading each thumbnail with Picasso. Each
 * bind installs a callback on the holder. The holder is registered as its own view's click
 * listener and forwards each tap with its adapter position at that moment. The callback puts the
 * whole list in PhotoItemActivity's static field and then starts that activity with the tapped
 * item and its index as extras.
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

public class SimilarAdapter extends RecyclerView.Adapter<SimilarAdapter.PhotoSimilarViewHolder> {
    ArrayList<BgrPhotoItem> bgrPhotoItems;
    Activity activity;
    LayoutInflater inflater;

    public SimilarAdapter(ArrayList<BgrPhotoItem> bgrPhotoItems, Activity activity) {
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
        // Item IDs are the positions themselves, so an ID follows the slot, not the photo.
        return position;
    }

    @Override
    public void onBindViewHolder(PhotoSimilarViewHolder holder, int position) {

        BgrPhotoItem item = bgrPhotoItems.get(position);

        // A null entry skips binding, so a recycled holder keeps the previous item's image and
        // callback.
        if(item != null) {

            // Uses the "thumbnail" image when present and otherwise the first image from
            // getImages().
            Images images = item.getImagesHashMap().get("thumbnail");
            if(images == null) {
                images = item.getImages().get(0);
            }

            Picasso.with(activity).load(images.getUrl()).into(holder.photo);

            holder.setOnClickListener(new PhotoSimilarViewHolder.PhotoListClickListener() {
                @Override
                public void onWholePhotoClicked(int pos) {
                    // pos is the holder's adapter position when the tap happens, which can differ
                    // from the position this bind received if items have moved since.
                    BgrPhotoItem qhdPhotoItem =  bgrPhotoItems.get(pos);
                    // The full list goes to PhotoItemActivity through its static field, set before
                    // the activity starts; the intent carries only the tapped item and its index.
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
    public PhotoSimilarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.similar_item, parent, false);

        PhotoSimilarViewHolder holder = new PhotoSimilarViewHolder(convertView);

        return holder;
    }

    public static class PhotoSimilarViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        public interface PhotoListClickListener {

            public void onWholePhotoClicked(int pos);
        }

        ImageView photo;
        View itemView;
        PhotoListClickListener mClickListener;

        public PhotoSimilarViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The holder listens to its own view once, here; setOnClickListener only changes the
            // callback it forwards to.
            this.itemView.setOnClickListener(this);
            photo = itemView.findViewById(R.id.photo);
        }

        public void setOnClickListener(PhotoListClickListener clickListener) {

            this.mClickListener = clickListener;
        }

        @Override
        public void onClick(View v) {

            // Taps that arrive before any callback is set are dropped.
            if (mClickListener != null) {
                int pos = getAdapterPosition();
                mClickListener.onWholePhotoClicked(pos);

            }
        }

    }
}
