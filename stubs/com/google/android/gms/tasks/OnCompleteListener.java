// Stand-in for Google Play services tasks (part of Google's closed client libraries, not rebuilt
// here): the callback a Task calls when it has completed.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
