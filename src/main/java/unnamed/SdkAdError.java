/*
 * Subclass of AdError with its own set of constants. It also has a constructor that copies the
 * code and message from any ErrorInfo.
 */
package unnamed;

/**
 * Same codes and messages as AdError, passed to it as the superclass.
 */
public class SdkAdError extends AdError {
    public static final SdkAdError TIMEOUT = new SdkAdError(5001, "Ad timeout");
    public static final SdkAdError INVALID_AD = new SdkAdError(5002, "Ad invalid");
    public static final SdkAdError NO_FILL = new SdkAdError(5003, "Not fill");
    public static final SdkAdError NOT_INITIALIZED = new SdkAdError(5010, "sdk is not initialize finished");
    public static final SdkAdError INVALID_UNIT_ID = new SdkAdError(5011, "Invalid UnitId");

    public SdkAdError(int code, String message) {
        super(code, message);
    }

    public SdkAdError(ErrorInfo error) {
        // Copies the two values instead of keeping a reference to the source error.
        this(error.getCode(), error.getMessage());
    }
}
