// Stand-in for the BiometricPrompt helper's FingerprintVerifyManager (com.hailong.biometricprompt, not
// served): one fingerprint check through the platform's android.hardware.fingerprint.FingerprintManager.
// It shows no dialog of its own; the calling screen is the prompt.
package com.hailong.biometricprompt.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class FingerprintVerifyManager {

    private FingerprintVerifyManager(Builder builder) {
        final FingerprintCallback callback = builder.callback;
        FingerprintManager manager = (FingerprintManager) builder.activity.getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected()) {
            callback.onHwUnavailable();
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            callback.onNoneEnrolled();
            return;
        }
        manager.authenticate(null, new CancellationSignal(), 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callback.onSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onFailed();
                }
            }
        }, null);
    }

    public static class Builder {

        private final Activity activity;
        private FingerprintCallback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Whether the system prompt of Android P may be used; the stand-in always listens in place. */
        public Builder enableAndroidP(boolean enable) {
            return this;
        }

        /** Whether the prompt offers "use password"; the stand-in has no prompt of its own. */
        public Builder usepwdVisible(boolean visible) {
            return this;
        }

        public Builder callback(FingerprintCallback callback) {
            this.callback = callback;
            return this;
        }

        /** Starts the check. */
        public FingerprintVerifyManager build() {
            return new FingerprintVerifyManager(this);
        }
    }
}
