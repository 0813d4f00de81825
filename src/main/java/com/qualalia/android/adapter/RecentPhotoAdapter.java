/*
 * Fills gridview_photos_item cells with recent BgrPhotoItem thumbnails, a play badge and a "new"
 * badge, and defines a second view type for ad rows. getItemViewType returns ITEM for every
 * position, so creation and binding only take the photo branch. In the NATIVE_AD branch,
 * onCreateViewHolder inflates native_ads_item into an AdViewHolder, and onBindViewHolder loads an
 * ad into that holder's adView. The reference time for the "new" badge is captured once, when the
 * adapter is constructed.
 */
package com.qualalia.android.adapter;

import android.app.Activity;
import android.text.format.DateUtils;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.qualalia.android.R;
import com.qualalia.android.adapter.holder.AdViewHolder;
import com.qualalia.android.model.BgrPhotoItem;
import com.qualalia.android.model.Images;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;

public class RecentPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; for any
     * other code onCreateViewHolder returns null.
     */
    private static final int ITEM = 1;
    private static final int NATIVE_AD = 2;

    List<BgrPhotoItem> bgrPhotoItems;
    Activity activity;
    LayoutInflater inflater;
    /**
     * Reference time in epoch milliseconds, fixed at construction; item age is measured against it
     * rather than the time of each bind.
     */
    long currentDate;

    public RecentPhotoAdapter(List<BgrPhotoItem> bgrPhotoItems, Activity activity) {
        this.bgrPhotoItems= bgrPhotoItems;
        this.activity = activity;

        inflater = LayoutInflater.from(activity);
        currentDate = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public int getItemCount() {
        return bgrPhotoItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Switches on the same type that getItemViewType reports, so the cast in each branch
        // matches the holder onCreateViewHolder built for that type.
        switch (getItemViewType(position)) {

            case ITEM: {
                PhotoListViewHolder holder = (PhotoListViewHolder) viewHolder;

                BgrPhotoItem item = bgrPhotoItems.get(position);

                // A null entry skips binding, so a recycled holder keeps the image and badges of
                // its previous item.
                if (item != null) {

                    // Uses the "thumbnail" image when present and otherwise the first image from
                    // getImages().
                    Images images = item.getImagesHashMap().get("thumbnail");
                    if (images == null) {
                        images = item.getImages().get(0);
                    }

                    Picasso.with(activity).load(images.getUrl())
                            .placeholder(R.drawable.blue_2_drawable)
                            .error(R.drawable.blue_2_drawable).into(holder.photo);

                    // The count view is hidden in this list, and all three views are set on each
                    // bind because holders are recycled.
                    holder.count.setVisibility(View.GONE);
                    holder.play.setVisibility(item.getLiveScreen() != null ? View.VISIBLE : View.GONE);
                    // Items published within the last day get the "new" badge
                    holder.news.setVisibility(currentDate - item.getPubdate() > DateUtils.DAY_IN_MILLIS ? View.GONE : View.VISIBLE);
                }
                break;
            }

            case NATIVE_AD: {
                AdViewHolder adHolder = (AdViewHolder) viewHolder;
                // A new AdRequest is built and loaded each time an ad row is bound, including when
                // a recycled holder is bound again.
                AdRequest request = new AdRequest.Builder().build();
                adHolder.adView.loadAd(request);
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {

            case ITEM: {
                v = inflater.inflate(R.layout.gridview_photos_item, parent, false);
                holder = new PhotoListViewHolder(v);
                break;
            }

            case NATIVE_AD: {
                v = inflater.inflate(R.layout.native_ads_item, parent, false);
                holder = new AdViewHolder(v);
                break;
            }
        }


        return holder;
    }

    public static class PhotoListViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        ImageView photo;
        TextView count;
        ImageView play, news;
        View itemView;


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
