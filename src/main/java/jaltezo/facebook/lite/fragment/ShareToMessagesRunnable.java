/*
 * Runnable that passes the listener's text to the host activity's handleShareToMessages;
 * ShareChoiceListener posts it to the UI thread.
 */
package jaltezo.facebook.lite.fragment;

final class ShareToMessagesRunnable implements Runnable {
    final ShareChoiceListener listener;

    ShareToMessagesRunnable(ShareChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.jsInterface.fragment.hostActivity.handleShareToMessages(this.listener.text);
    }
}
