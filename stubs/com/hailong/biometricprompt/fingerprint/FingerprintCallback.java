// Stand-in for the BiometricPrompt helper's FingerprintCallback (com.hailong.biometricprompt, not served).
package com.hailong.biometricprompt.fingerprint;

public interface FingerprintCallback {

    /** The user chose to unlock another way. */
    void onUsepwd();

    void onSucceeded();

    void onNoneEnrolled();

    /** One finger was not recognised, or too many tries. */
    void onFailed();

    void onHwUnavailable();

    void onCancel();
}
