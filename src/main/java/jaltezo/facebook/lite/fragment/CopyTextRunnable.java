/*
 * Runnable that hands the listener's text to the host activity's copyToClipboard;
 * ShareChoiceListener posts it to the UI thread.
 */
package jaltezo.facebook.lite.fragment;

final class CopyTextRunnable implements Runnable {
    final ShareChoiceListener listener;

    CopyTextRunnable(ShareChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.jsInterface.fragment.hostActivity.copyToClipboard(this.listener.text);
    }
}
