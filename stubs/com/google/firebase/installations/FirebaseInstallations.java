// Stand-in for Firebase Installations (com.google.firebase:firebase-installations): the
// installation id is a random id made once per process run.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstallations {
    private static FirebaseInstallations instance;
    private final String id;

    private FirebaseInstallations() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder("f");
        for (byte b : bytes) sb.append(String.format("%02x", b));
        // 16 bytes give 32 hex digits after the "f", cut to 22 characters; the real id is kept
        // across runs and uses base64 characters.
        id = sb.substring(0, 22);
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) instance = new FirebaseInstallations();
        return instance;
    }

    public Task<String> getId() {
        return Tasks.forResult(id);
    }
}
