package com.velmenix.pulse;

public class AdError {
  public String component;
  public int code;
  public String message;

  /**
   * Errors built from a message alone get USER_COMPONENT and code 0.
   */
  public AdError(String message) {
    this.component = ErrorComponent.USER_COMPONENT;
    this.code = 0;
    this.message = message;
  }

  public AdError(String component, int code, String message) {
    this.component = component;
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  public String getComponent() {
    return component;
  }

  public String getMessage() {
    return message;
  }

  @Override
  public String toString() {
    // e.g. component "Core", code 17 and message "bad" give "(Core:17) bad"; a null component
    // prints as "null".
    return String.format("(%s:%d) %s", component, code, message);
  }

  /**
   * Names of the components an error can come from. The component is the first part of
   * {@link #toString()}.
   */
  public static class ErrorComponent {
    public static String CORE_COMPONENT = "Core";
    public static String REQUEST_COMPONENT = "Request";
    public static String USER_COMPONENT = "User";
  }

  /**
   * Error codes. The code follows the component in {@link #toString()}.
   */
  public static class ErrorCodes {
    public static int CODE_1 = 1;
    public static int CODE_2 = 2;
    public static int CODE_3 = 3;
    public static int CODE_4 = 4;
    public static int CODE_5 = 5;
    public static int CODE_6 = 6;
    public static int CODE_7 = 7;
    public static int CODE_8 = 8;
    public static int CODE_9 = 9;
    public static int CODE_10 = 10;
    public static int CODE_12 = 12;
    public static int CODE_13 = 13;
    public static int CODE_14 = 14;
    public static int CODE_15 = 15;
    public static int CODE_16 = 16;
    /** Used when request settings or content metadata fail validation. */
    public static int CODE_17 = 17;
    public static int CODE_20 = 20;
    public static int CODE_22 = 22;
    public static int CODE_30 = 30;
    /** Errors of the SDK's own request and passback rules (values of their own, above the VAST-based ones). */
    public static int INVALID_STATE = 31;
    public static int UNSUPPORTED_ERROR_TYPE = 32;
    public static int NOT_READY = 33;
    public static int ERROR_ALREADY_REPORTED = 34;
    public static int NO_PASSBACK = 35;
    public static int POSITIONS_EXCLUDED = 36;
    public static int INSERTION_POINTS_EXCLUDED = 37;
  }

  /**
   * Generic error codes.
   */
  public static class GeneralErrorCodes {
    /**
     * All negative, so they never equal any value in ErrorCodes, which are all positive.
     */
    public static int GENERIC_ERROR = -1;
    public static int TIMEOUT_ERROR = -1001;
    public static int INTERNAL_ERROR = -2001;
  }
}
