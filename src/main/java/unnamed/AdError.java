/*
 * Describes an ad failure as a numeric code plus a message and exposes both through ErrorInfo.
 * Shared constants cover timeout, invalid ad, no fill, unfinished initialization and a bad unit
 * id.
 */
package unnamed;

public class AdError implements ErrorInfo {
    public static final AdError TIMEOUT = new AdError(5001, "Ad timeout");
    public static final AdError INVALID_AD = new AdError(5002, "Ad invalid");
    public static final AdError NO_FILL = new AdError(5003, "Not fill");
    public static final AdError NOT_INITIALIZED = new AdError(5010, "sdk is not initialize finished");
    public static final AdError INVALID_UNIT_ID = new AdError(5011, "Invalid UnitId");
    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    @Override
    public int getCode() {
        return this.code;
    }

    @Override
    public String toString() {
        // For NO_FILL this yields "code: 5003, message: Not fill".
        return "code: " + this.code + ", message: " + this.message;
    }
}
