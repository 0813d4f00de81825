package jaltezo.facebook.lite.service;

import android.app.IntentService;
import android.content.Intent;

import jaltezo.facebook.lite.FacebookLightApplication;
import jaltezo.facebook.lite.custome.Utils;
import nl.almelor.saxrssreader.Client;

/**
 * Sends the quick-reply text (extra Utils.EXTRA_MSG, from MyDialog) to the open chat,
 * FacebookLightApplication.currentThreadId, through Client.
 */
public class ChatHeadService extends IntentService {

    public ChatHeadService() {
        super("ChatHeadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService can hand over a null intent; that, an empty message or no open chat sends
        // nothing.
        String message = intent == null ? null : intent.getStringExtra(Utils.EXTRA_MSG);
        // The thread is read when the intent is handled, so the text goes to whichever chat is
        // open then.
        String threadId = FacebookLightApplication.currentThreadId;
        if (Utils.isEmpty(message) || Utils.isEmpty(threadId)) {
            return;
        }
        try {
            Client client = FacebookLightApplication.getFbApiClient(getApplicationContext());
            if (client != null) {
                client.send(threadId, message, false, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
