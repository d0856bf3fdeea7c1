// Stand-in for FirebaseUI's IdpResponse: what a sign-in result intent carries.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    public static IdpResponse fromResultIntent(Intent data) {
        return data == null ? null : new IdpResponse();
    }
}
