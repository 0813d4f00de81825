// Stands in for com.google.firebase.iid.FirebaseInstanceIdService of Firebase Instance ID, which
// no registry serves here. Plain stand-in base class: nothing refreshes tokens; a run calls
// onTokenRefresh as the push service would.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
