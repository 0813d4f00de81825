package com.qualalia.android;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qualalia.android.model.BgrPhotoItem;
import com.qualalia.android.model.Images;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen, zoomable wallpapers: the list that the caller handed in bgrPhotoItems (or only the
 * intent's item), from the extra "position".
 */
public class PhotoViewerActivity extends AppCompatActivity {
    public static ArrayList<BgrPhotoItem> bgrPhotoItems;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        BgrPhotoItem item = getIntent().getParcelableExtra("bgr.photo.item.index");
        if (item == null) {
            finish();
            return;
        }
        final List<BgrPhotoItem> items = bgrPhotoItems != null ? bgrPhotoItems : Collections.singletonList(item);
        bgrPhotoItems = null; // handed over once, by the caller that set it just before
        pager = new ViewPager(this);
        pager.setId(R.id.pager);
        pager.setBackgroundColor(getResources().getColor(R.color.black));
        setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photo = new PhotoView(container.getContext());
                Images images = items.get(position).getImagesHashMap().get("image");
                if (images == null) images = items.get(position).getImagesHashMap().get("max");
                if (images == null) images = items.get(position).getImagesHashMap().get("preview");
                if (images != null) Picasso.with(PhotoViewerActivity.this).load(images.getUrl()).into(photo);
                container.addView(photo);
                return photo;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
