/*
 * Carries the outcome of an API call: a code, a message and an optional JSON body.
 */
package unnamed;

import com.google.gson.JsonObject;

public class ApiResult {
    public int code;
    public String message;
    public JsonObject body;

    public ApiResult(int code, String message, JsonObject body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    /**
     * Errors carry no body, so getBody returns null for them.
     */
    public static ApiResult error(int code, String message) {
        return new ApiResult(code, message, null);
    }

    /**
     * Success is code 0 with an empty message.
     */
    public static ApiResult success(JsonObject body) {
        return new ApiResult(0, "", body);
    }

    public String getMessage() {
        return this.message;
    }

    public JsonObject getBody() {
        return this.body;
    }

    public int getCode() {
        return this.code;
    }
}
