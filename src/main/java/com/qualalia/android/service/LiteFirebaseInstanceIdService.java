/*
 * Registers an instance-ID token-refresh hook whose handler ignores the new token.
 */
package com.qualalia.android.service;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class LiteFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
    }
}
