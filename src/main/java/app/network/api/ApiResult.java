/*
 * Parses a staff API reply, with defaults that let callers read every field without null checks.
 */
package app.network.api;

import org.json.JSONObject;

/**
 * One reply of the staff API: {"success": true|false, "message": "...", "error": "...",
 * "data": {...}}. A missing data object reads as an empty one.
 */
public class ApiResult {
    public boolean success;
    public String message = "";
    public String error = "";
    public JSONObject data = new JSONObject();

    public static ApiResult fromJson(JSONObject json) {
        ApiResult result = new ApiResult();
        // A missing success reads as false, so a reply without it counts as a failed one.
        result.success = json.optBoolean("success", false);
        result.message = json.optString("message", "");
        result.error = json.optString("error", "");
        // A data value that is not a JSON object is ignored and the empty default stays.
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            result.data = data;
        }
        return result;
    }
}
