// Plain stand-in for the Facebook SDK (com.facebook): the app creates one and never feeds it
// activity results, so it has no members. No network.
package com.facebook;

public interface CallbackManager {

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
