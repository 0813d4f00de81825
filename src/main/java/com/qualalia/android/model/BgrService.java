/*
 * Declares the Retrofit endpoints for the background-photo API. Retrofit builds the
 * implementation, and each method returns an unexecuted Call, so nothing is sent until the caller
 * runs execute or enqueue. Paths are the relative constants in BgrUrl, resolved against the base
 * URL the Retrofit instance is built with. Most listings come in pairs: a first-page call and a
 * "Next" variant that adds a last_pos query parameter to continue the same listing.
 */
package com.qualalia.android.model;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BgrService {
    /***
     * Categories
     */
    @GET(BgrUrl.CATEGORIES_API_URL)
    Call<BgrCategories> lookupBgrCategories();

    /**
     * The argument fills the uuid segment, so "abc" requests categories/abc/backgrounds.
     */
    @GET(BgrUrl.PHOTO_BY_CATEGORIES_API_URL)
    Call<BgrPhotoCategories> listPhotoByCategories(@Path("uuid") String user);

    @GET(BgrUrl.PHOTO_BY_CATEGORIES_API_URL)
    Call<BgrPhotoCategories> listNextPhotoByCategories(@Path("uuid") String category, @Query("last_pos") String last_pos);

    /***
     * Tags
     */
    @GET(BgrUrl.PHOTO_BY_TAGS_API_URL)
    Call<BgrPhotoTags> listPhotoByTags(@Path("tags") String tags);

    /**
     * Path values are URL-encoded by default, so a slash inside tags becomes %2F rather than an
     * extra path level.
     */
    @GET(BgrUrl.PHOTO_BY_TAGS_API_URL)
    Call<BgrPhotoTags> listNextPhotoByTags(@Path("tags") String tags, @Query("last_pos") String last_pos);

    /***
     * Photos
     */
    @GET(BgrUrl.RECENT_API_URL)
    Call<BgrPhotoRecents> listRecentPhotos();

    @GET(BgrUrl.RECENT_API_URL)
    Call<BgrPhotoRecents> listRecentNextPhotos(@Query("last_pos") String last_pos);

    @GET(BgrUrl.POPULAR_DAILY_API_URL)
    Call<BgrPhotoRecents> listPopularDaily();

    @GET(BgrUrl.POPULAR_WEEKLY_API_URL)
    Call<BgrPhotoRecents> listPopularWeekly();

    @GET(BgrUrl.POPULAR_MONTHLY_API_URL)
    Call<BgrPhotoRecents> listPopularMonth();

    @GET(BgrUrl.POPULAR_ALL_API_URL)
    Call<BgrPhotoRecents> listPopularAllTime();

    /**
     * Only the daily popular list has a last_pos variant; the weekly, monthly and all-time lists
     * are fetched as a single call.
     */
    @GET(BgrUrl.POPULAR_DAILY_API_URL)
    Call<BgrPhotoRecents> listNextPopularDaily(@Query("last_pos") String last_pos);

    @GET(BgrUrl.SHUFFLE_API_URL)
    Call<BgrPhotoRecents> listShufflePhotos();

    /***
     * Users
     */
    @GET(BgrUrl.PHOTO_BY_USER_API_URL)
    Call<BgrPhotoUsers> listPhotoByUsers(@Path("username") String username);

    @GET(BgrUrl.PHOTO_BY_USER_API_URL)
    Call<BgrPhotoUsers> listNextPhotoByUsers(@Path("username") String username, @Query("last_pos") String last_pos);

    /**
     * The int id is turned into text for the uuid segment, so 42 requests backgrounds/42/similar.
     */
    @GET(BgrUrl.SIMILAR_API_URL)
    Call<BgrPhotoRecents> listPhotoBySimilar(@Path("uuid") int photo);

    /***
     * Comments
     */
    @GET(BgrUrl.COMMENTS_API_URL)
    Call<BgrPhotoRecents> listCommentByPhoto(@Query("object_id") String object_id);

    /***
     * Featured Sets
     */
    @GET(BgrUrl.FEATURED_SETS_ITEM_API_URL)
    Call<BgrPhotoTags> listFeaturedSetsItem(@Path("uuid") String uuid);
}
