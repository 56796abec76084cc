// Stand-in for RxFingerPrinter (zwh.com.lib, not served): fingerprint checks through the platform's
// android.hardware.fingerprint.FingerprintManager, delivered as an Rx stream of IdentificationInfo.
package zwh.com.lib;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.observers.DisposableObserver;

public class RxFingerPrinter {

    private static final String TAG = "RxFingerPrinter";

    private final Activity activity;
    private boolean logging;
    private CancellationSignal signal;

    public RxFingerPrinter(Activity activity) {
        this.activity = activity;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /**
     * Ends a check still listening, so the next subscribe starts a fresh one.
     */
    public void begin() {
        if (signal != null) {
            signal.cancel();
            signal = null;
        }
    }

    public void subscribe(DisposableObserver<IdentificationInfo> observer) {
        Observable.create(this::listen).subscribe(observer);
    }

    private void listen(final ObservableEmitter<IdentificationInfo> emitter) {
        FingerprintManager manager = (FingerprintManager) activity.getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE);
        KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            fail(emitter, 2, "没有指纹识别权限");
        } else if (manager == null || !manager.isHardwareDetected()) {
            fail(emitter, 3, "当前设备不支持指纹");
        } else if (keyguard == null || !keyguard.isKeyguardSecure()) {
            fail(emitter, 4, "当前设备未设置锁屏密码");
        } else if (!manager.hasEnrolledFingerprints()) {
            fail(emitter, 5, "当前设备未录入指纹");
        } else {
            final CancellationSignal current = new CancellationSignal();
            signal = current;
            emitter.setCancellable(current::cancel);
            manager.authenticate(null, current, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    log("succeeded");
                    emitter.onNext(new IdentificationInfo(true, null));
                }

                @Override
                public void onAuthenticationFailed() {
                    fail(emitter, 7, "指纹不匹配，请重试");
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        return;
                    }
                    boolean lockout = errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                            || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
                    fail(emitter, lockout ? 6 : 1, String.valueOf(errString));
                }
            }, null);
        }
    }

    private void fail(ObservableEmitter<IdentificationInfo> emitter, int code, String message) {
        log("failed " + code + ": " + message);
        emitter.onNext(new IdentificationInfo(false, new FPerException(code, message)));
    }

    private void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }
}
