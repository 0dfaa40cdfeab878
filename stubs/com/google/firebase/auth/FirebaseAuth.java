// Stand-in for the phone sign-in service (not served): keeps the code of each verification and signs in only with the right one.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String[]> pending = new ConcurrentHashMap<>(); // verification id -> {code, phone}
    private volatile String signedInPhone;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    String newCode(String verificationId, String phone) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        pending.put(verificationId, new String[]{code, phone});
        return code;
    }

    /** Succeeds only when the credential carries the code made for its verification id; that code is then used up. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        String[] sent = credential.verificationId != null ? pending.get(credential.verificationId) : null;
        if (sent != null && sent[0].equals(credential.getSmsCode()) && pending.remove(credential.verificationId, sent)) {
            signedInPhone = sent[1];
            source.setResult(new AuthResult() {
            });
        } else {
            source.setException(new FirebaseAuthInvalidCredentialsException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        return source.getTask();
    }

    public void signOut() {
        signedInPhone = null;
    }
}
