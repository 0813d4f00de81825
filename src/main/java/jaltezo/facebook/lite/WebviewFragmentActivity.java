package jaltezo.facebook.lite;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import jaltezo.facebook.lite.fragment.WebViewFragment;

import java.util.List;

//implemented by the activity so that WebViewFragment can communicate with it
public interface WebviewFragmentActivity {
    /**
     * The query and setter methods below describe which section the host activity is currently
     * showing.
     */
    boolean isOnMessageScreen();

    void setOnMessageScreen(boolean onMessageScreen);

    void updateMessageCount();

    void copyToClipboard(String inputtext);

    void showSystemUI();

    void hideSystemUI();

    boolean isOnNotificationSections();

    boolean isOnFriendsRequestSections();

    boolean isOnMessageSections();

    void setOnNotificationSections(boolean onNotificationSections);

    void setOnFriendsRequestSections(boolean onFriendsRequestSections);

    void setOnMessageSections(boolean onMessageSections);

    void setOnNewsfeedSections(boolean onNewsfeedSections);

    boolean checkReadExternalPermission(Context activity);

    void askReadExternalPermission();

    String getActionBarTitle();

    void setTitle(String sharingImagePaths);

    void setSubtitle(String sharingImagePaths);

    void setToolbarColor(int color);

    void setUpNavigationButton();

    void handleShareToMessages(String sharingCaption);

    List<String> getImagePaths();

    String getVideoPath();

    /**
     * The flag marks whether a call can be started from the current screen.
     */
    void setCallReady(boolean gCangoNmes);

    void hideActionBar();

    void displayDialogMessage(String message);

    void showCommentAttachmentDialog(String userId, String commentId, String imageUrl, String postId, String groupId, String notifUrl);

    void showActionBar();

    void showMessageAttachmentDialog(String threadId, String senderId, String messengerContext, String userId);

    void setCurrentChatLink(String replaceAll);

    /**
     * images holds remote URLs and paths holds local files. imageUris and videoUploads are content
     * URIs to attach. The ids are used to target a page, post or group.
     */
    void showPostFbDialog(final String uri, String host, List<String> images, List<String> paths, List<Uri> imageUris, List<Uri> videoUploads, String sharePageId, String postId, String groupId, String who_showed);

    /**
     * Sends an image URL along with a thread id and presence data to the app's own server.
     */
    void sendImages2MyServer(String imageUrl, String threadId, String presenceList);

    void hideNewsfeedFAB(boolean hide);

    /**
     * Returns the WebViewFragment that is currently showing.
     */
    WebViewFragment retrieveCurrentFragment();

    /**
     * yesCallback runs only when the positive button is pressed.
     */
    void displayDialogMessageWithCallback(String message, DialogInterface.OnClickListener yesCallback);

    void removeAds();

    String getCurrentChatLink();
}
