/*
 * Stand-in for Firebase Authentication's profile change (not served here): the app sets a display
 * name and a photo, and nothing here reads them back.
 */
package com.google.firebase.auth;

import android.net.Uri;

public class UserProfileChangeRequest {

    public static class Builder {

        public Builder setDisplayName(String displayName) {
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest();
        }
    }
}
