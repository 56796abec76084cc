// Stand-in for RxFingerPrinter's FPerException (zwh.com.lib, not served): why a fingerprint check failed.
package zwh.com.lib;

public class FPerException extends RuntimeException {

    private final int code;

    public FPerException(int code, String displayMessage) {
        super(displayMessage);
        this.code = code;
    }

    /**
     * 1 system error, 2 no permission, 3 no hardware, 4 no screen lock, 5 no finger enrolled,
     * 6 too many attempts, 7 finger not recognised.
     */
    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return getMessage();
    }
}
