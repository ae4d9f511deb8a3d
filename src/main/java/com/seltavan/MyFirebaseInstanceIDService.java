package com.seltavan;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.seltavan.models.SharedPreference;

/*
 * Called when a new token is generated; stores it and marks it
 * as not yet sent to the server
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    SharedPreference sharedPreference;
    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sharedPreference = new SharedPreference();
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        sharedPreference.setFCMToken(this, token);
        // Clearing the flag makes Categories send the new token the next time it is created. The
        // token itself is only stored here.
        sharedPreference.setFcmUpdatedOnServer(this, false);

    }
}
