/*
 * Handles a choice dialog for one piece of text: it dismisses the dialog, then posts a copy or a
 * share-to-messages runnable to the activity's UI thread, and both runnables read the text back
 * from this listener.
 */
package jaltezo.facebook.lite.fragment;

import android.content.DialogInterface;

final class ShareChoiceListener implements DialogInterface.OnClickListener {
    final WebViewFragment.WebViewJavaScriptInterface jsInterface;
    final String text;

    ShareChoiceListener(WebViewFragment.WebViewJavaScriptInterface jsInterface, String text) {
        this.jsInterface = jsInterface;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Index 0 copies; every other index shares to messages.
        if (which == 0) {
            this.jsInterface.fragment.getActivity().runOnUiThread(new CopyTextRunnable(this));
        } else {
            this.jsInterface.fragment.getActivity().runOnUiThread(new ShareToMessagesRunnable(this));
        }
    }
}
