// Stand-in for Google Play services tasks (part of Google's closed client libraries, not rebuilt
// here): the result of an asynchronous call; the stand-ins that return one complete it at once.
package com.google.android.gms.tasks;

public abstract class Task<T> {

    public abstract boolean isSuccessful();

    public abstract Task<T> addOnCompleteListener(OnCompleteListener<T> listener);
}
