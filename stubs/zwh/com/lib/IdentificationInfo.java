// Stand-in for RxFingerPrinter's IdentificationInfo (zwh.com.lib, not served): one fingerprint check result.
package zwh.com.lib;

public class IdentificationInfo {

    private final boolean successful;
    private final FPerException exception;

    public IdentificationInfo(boolean successful, FPerException exception) {
        this.successful = successful;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public FPerException getException() {
        return exception;
    }
}
