package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stands for Firebase's instance id service (Google's servers can't be had): the push token is
 * made on the device and kept until deleteInstanceId.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null)
            token = UUID.randomUUID().toString();
        return Tasks.forResult(new InstanceIdResult(token));
    }

    public synchronized void deleteInstanceId() {
        token = null;
    }
}
