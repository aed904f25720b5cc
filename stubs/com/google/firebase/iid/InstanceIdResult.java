// Stand-in for Firebase instance IDs (their servers can't be had here): the result type of an
// instance ID request, which never succeeds here.
package com.google.firebase.iid;

public interface InstanceIdResult {
}
