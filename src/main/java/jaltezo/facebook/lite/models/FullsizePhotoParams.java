package jaltezo.facebook.lite.models;

/**
 * The "data" parameter (as JSON, through Gson) of the photo viewer request for one photo.
 */
public class FullsizePhotoParams {
    /**
     * Gson writes this field by name, so the key is fbid.
     */
    private String fbid;

    public FullsizePhotoParams(String photoId) {
        this.fbid = photoId;
    }
}
