package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id result: the app instance's id and push token.
 */
public interface InstanceIdResult {
    String getId();

    String getToken();
}
