/*
 * Keeps one shared error report for the process. Setters fill in device, app, user and request
 * details, and toString renders them as multi-line text. The DRM getters read key-value lines out
 * of the details text through parseValue. reset clears only the per-request fields, so device,
 * user, disk, IP and details carry over to the next report. setContext must run before
 * copyToClipboard.
 */
package com.seltetor.now.android.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import org.threeten.bp.ZoneOffset;

public class ErrorReport {
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built object.
     */
    private static volatile ErrorReport instance;
    private Context context;
    private String errorCode;
    private String error;
    private String timestamp;
    private String requestUrl;
    private String details;
    private String responseCode;
    private String responseDuration;
    private String deviceModel;
    private String deviceId;
    private String appVersion;
    private String osVersion;
    private String userId;
    private String diskTotal;
    private String freeDiskSpace;
    private String ipAddress;

    private ErrorReport() {
    }

    /**
     * Double-checked locking: the outer check avoids taking the lock once the instance exists, and
     * the inner check stops two racing threads from each creating one.
     */
    public static ErrorReport getInstance() {
        if (instance == null) {
            synchronized (ErrorReport.class) {
                if (instance == null)
                    instance = new ErrorReport();
            }
        }

        return instance;
    }

    /**
     * Empty strings rather than nulls, so that toString prints blanks for these fields instead of
     * "null".
     */
    public void reset() {
        this.responseCode = "";
        this.timestamp = "";
        this.requestUrl = "";
        this.responseDuration = "";
        this.errorCode = "";
        this.error = "";
    }

    public void copyToClipboard(String label, String text) {
        // Needs a context from setContext; with none set, this throws a NullPointerException.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Converts epoch milliseconds to an ISO-8601 UTC text; for example, 0 gives
     * "1970-01-01T00:00Z".
     */
    public String formatTimestamp(long timestamp) {
        return org.threeten.bp.Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.UTC).toString();
    }

    public String getHdcpLevel() {
        return parseValue("hdcpLevel");
    }

    public String getMaxHdcpLevel() {
        return parseValue("maxHdcpLevel");
    }

    public String getSecurityLevel() {
        return parseValue("securityLevel");
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getDetails() {
        return details;
    }

    /**
     * Compares without regard to case; when details has no securityLevel line, the value is "" and
     * the result is false.
     */
    public boolean isWidevineL3() {
        return getSecurityLevel().equalsIgnoreCase("L3");
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setFreeDiskSpace(String freeDiskSpace) {
        this.freeDiskSpace = freeDiskSpace;
    }

    public void setIpAddress(String ipAddress) {
        // Null or empty input is stored as "N/A", so the report never shows a blank address.
        if (ipAddress == null || ipAddress.isEmpty()) {
            this.ipAddress = "N/A";
        } else {
            this.ipAddress = ipAddress;
        }
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String toString() {
        // The response code appears twice, and disk space is shown as free/total. Details come
        // last with no trailing newline, and any field never set prints as "null".
        return "Error Code: " + errorCode + " " + responseCode + "\n" +
                "Error: " + error + "\n" +
                "Timestamp: " + timestamp + "\n" +
                "Request URL: " + requestUrl + "\n" +
                "Response Code: " + responseCode + "\n" +
                "Response duration: " + responseDuration + "\n" +
                "App version: " + appVersion + "\n" +
                "Device model: " + deviceModel + "\n" +
                "OS version: " + osVersion + "\n" +
                "User ID: " + userId + "\n" +
                "Device ID: " + deviceId + "\n" +
                "Free disk space available: " + freeDiskSpace + "/" + diskTotal + "\n" +
                "IP address: " + ipAddress + "\n" +
                details;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setDiskTotal(String diskTotal) {
        this.diskTotal = diskTotal;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    // Returns the text after the colon of the last details line that mentions the key
    private String parseValue(String key) {
        // Value is taken from after the first colon. A line with no colon gives indexOf -1, so the
        // whole line is used. Example: details "securityLevel: L3\nhdcpLevel: 1" gives "L3" for
        // securityLevel. The key match is case-sensitive. Null or empty details give "".
        String value = "";
        if (!TextUtils.isEmpty(details)) {
            try {
                for (String line : details.split("\n")) {
                    String lineValue = line.substring(line.indexOf(":") + 1).trim();
                    if (line.contains(key))
                        value = lineValue;
                }
            } catch (Exception e) {
                // Logs the failure and returns whatever value had been found before it.
                timber.log.Timber.e(e);
            }
        }
        return value;
    }
}
