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

    boolean checkReadExternalPermission(Context context);

    void askReadExternalPermission();

    String getActionBarTitle();

    void setTitle(String title);

    void setSubtitle(String subtitle);

    void setToolbarColor(int color);

    void setUpNavigationButton();

    void handleShareToMessages(String sharingCaption);

    List<String> getImagePaths();

    String getVideoPath();

    /**
     * The flag marks whether a call can be started from the current screen.
     */
    void setCallReady(boolean callReady);

    void hideActionBar();

    void displayDialogMessage(String message);

    void showCommentAttachmentDialog(String url, String message, String link, String imageUrl, String title, String caption);

    void showActionBar();

    void showMessageAttachmentDialog(String commentLink, String type, String commentsNumber, String imgUrl);

    void setCurrentChatLink(String link);

    /**
     * images holds remote URLs and paths holds local files. imageUris and videoUploads are content
     * URIs to attach. imageUrl, title, caption and desc describe the link's preview.
     */
    void showPostFbDialog(String message, String link, List<String> images, List<String> paths, List<Uri> imageUris, List<Uri> videoUploads, String imageUrl, String title, String caption, String desc);

    /**
     * Sends the picked or shared files (uploadAction) to the chat with the partner, a "user" or a
     * "group" (type).
     */
    void sendImages2MyServer(String uploadAction, String type, String partnerId);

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
