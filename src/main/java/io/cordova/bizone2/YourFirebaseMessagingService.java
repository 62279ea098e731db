/*
 * Receives Firebase Cloud Messaging payloads; the empty onMessageReceived body leaves every
 * incoming message unhandled.
 */
package io.cordova.bizone2;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class YourFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived( RemoteMessage message) {

    }
}
