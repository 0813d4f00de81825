// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common), which no registry here serves.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
