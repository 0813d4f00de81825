package com.qualalia.android;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualalia.android.adapter.TagsPhotoAdapter;
import com.qualalia.android.model.BgrApi;
import com.qualalia.android.model.BgrPhotoItem;
import com.qualalia.android.model.BgrPhotoRecents;
import com.qualalia.android.model.Tags;

import java.util.ArrayList;
import java.util.List;

import jaltezo.facebook.lite.custome.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A tag's wallpapers (extra "key.tags") in a grid that fetches the next page near its end.
 */
public class TagsActivity extends AppCompatActivity {
    final ArrayList<BgrPhotoItem> bgrPhotoItems = new ArrayList<>();
    TagsPhotoAdapter adapter;
    String name;
    String lastPos;
    boolean isLoading, isFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        if (!readIntent()) {
            finish();
            return;
        }
        RecyclerView grid = findViewById(R.id.photos);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        grid.setLayoutManager(layoutManager);
        adapter = new TagsPhotoAdapter(bgrPhotoItems, this);
        grid.setAdapter(adapter);
        grid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!isLoading && !isFinished && lastPos != null
                        && layoutManager.findLastVisibleItemPosition() >= bgrPhotoItems.size() - 4) {
                    load(nextPage(lastPos));
                }
            }
        });
        load(firstPage());
    }

    int getLayout() {
        return R.layout.activity_tags;
    }

    boolean readIntent() {
        Tags tag = getIntent().getParcelableExtra("key.tags");
        if (tag == null) return false;
        name = tag.getTag();
        setTitle("#" + name);
        return true;
    }

    Call<? extends BgrPhotoRecents> firstPage() {
        return BgrApi.getBgrService().listPhotoByTags(name);
    }

    Call<? extends BgrPhotoRecents> nextPage(String lastPos) {
        return BgrApi.getBgrService().listNextPhotoByTags(name, lastPos);
    }

    <T extends BgrPhotoRecents> void load(Call<T> call) {
        isLoading = true;
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                isLoading = false;
                T page = response.body();
                if (page == null) {
                    onFailure(call, null);
                    return;
                }
                List<BgrPhotoItem> items = page.getBgrPhotoItems();
                if (items == null || items.isEmpty()) {
                    isFinished = true;
                } else {
                    bgrPhotoItems.addAll(items);
                    adapter.notifyDataSetChanged();
                }
                lastPos = page.getNext() == null ? null : Utils.decodeUrl(page.getNext()).getString("last_pos");
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                isLoading = false;
                Toast.makeText(TagsActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
