package com.qualalia.android.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.qualalia.android.R;

/**
 * A grid cell holding a banner ad (layout native_ads_item).
 */
public class AdViewHolder extends RecyclerView.ViewHolder {
    public AdView adView;

    public AdViewHolder(View itemView) {
        super(itemView);
        adView = itemView.findViewById(R.id.adView);
    }
}
