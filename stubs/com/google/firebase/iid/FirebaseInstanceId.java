// Stand-in for Firebase instance IDs (their servers can't be had here): every request has already
// failed, so a completion listener is called at once with isSuccessful() false.
package com.google.firebase.iid;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return new FailedTask();
    }

    private static class FailedTask extends Task<InstanceIdResult> {

        @Override
        public boolean isSuccessful() {
            return false;
        }

        @Override
        public Task<InstanceIdResult> addOnCompleteListener(
                OnCompleteListener<InstanceIdResult> listener) {
            listener.onComplete(this);
            return this;
        }
    }
}
