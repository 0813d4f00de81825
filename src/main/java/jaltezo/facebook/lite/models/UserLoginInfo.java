package jaltezo.facebook.lite.models;

/**
 * One signed-in account, kept (as JSON, through Gson) in AppPreferences' login map.
 */
public class UserLoginInfo {
    /**
     * Saved as JSON by field name; renaming a field loses it for accounts already saved.
     */
    private String name;
    private String id;
    private String username;
    private String cookie;
    private String userProfilePhoto;
    private String userCoverPhoto;

    /**
     * Only name and id are required; the other fields stay null until set.
     */
    public UserLoginInfo(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setUserProfilePhoto(String userProfilePhoto) {
        this.userProfilePhoto = userProfilePhoto;
    }

    public void setUserCoverPhoto(String userCoverPhoto) {
        this.userCoverPhoto = userCoverPhoto;
    }
}
