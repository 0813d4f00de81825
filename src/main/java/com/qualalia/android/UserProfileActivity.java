package com.qualalia.android;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualalia.android.model.BgrApi;
import com.qualalia.android.model.BgrPhotoRecents;
import com.qualalia.android.model.User;
import com.squareup.picasso.Picasso;

import retrofit2.Call;

/**
 * A wallpaper author (extra "index.user"): name, avatar, homepage, description, location, and
 * their wallpapers in the tag screen's grid.
 */
public class UserProfileActivity extends TagsActivity {

    @Override
    int getLayout() {
        return R.layout.activity_user_profile;
    }

    @Override
    boolean readIntent() {
        User user = getIntent().getParcelableExtra("index.user");
        if (user == null) return false;
        name = user.getName();
        setTitle(name);
        ((TextView) findViewById(R.id.user_name)).setText(name);
        ((TextView) findViewById(R.id.user_homepage)).setText(user.getHomepage());
        ((TextView) findViewById(R.id.user_description)).setText(user.getDescription());
        TextView location = findViewById(R.id.user_location);
        location.setText(String.format("Location: %s", user.getLocation()));
        location.setVisibility(TextUtils.isEmpty(user.getLocation()) ? View.GONE : View.VISIBLE);
        if (user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar().getUrl())) {
            Picasso.with(this).load(user.getAvatar().getUrl()).transform(new CircleTransform())
                    .into((ImageView) findViewById(R.id.avatar));
        }
        return true;
    }

    @Override
    Call<? extends BgrPhotoRecents> firstPage() {
        return BgrApi.getBgrService().listPhotoByUsers(name);
    }

    @Override
    Call<? extends BgrPhotoRecents> nextPage(String lastPos) {
        return BgrApi.getBgrService().listNextPhotoByUsers(name, lastPos);
    }
}
