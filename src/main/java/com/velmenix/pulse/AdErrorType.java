/*
 * Classifies ad and creative failures and turns them into numeric VAST error codes, according to
 * which trackable object failed. toVastError checks the runtime type of the context first, in the
 * order Ad, MediaConfig, NonLinearCreative, and only then the error constant. This lets one
 * creative error yield a linear or a non-linear code depending on the context. InternalErrorCode
 * and VastErrorCode pair names with numbers held in a public code field; they share many numbers
 * but are separate types.
 */
package com.velmenix.pulse;

import adsdk.internal.core.NonLinearCreative;
import adsdk.internal.core.Trackable;

public enum AdErrorType {
    AD_TYPE_NOT_SUPPORTED, // Unsupported creative type error
    AD_NO_AD, // No Ad Returned error
    AD_GENERAL_ERROR, // General linear error
    CREATIVE_MEDIA_FILE_NOT_FOUND, // Media file not found
    CREATIVE_MEDIA_FILE_TIMEOUT, // Timeout requesting media file
    CREATIVE_NO_SUPPORTED_MEDIA_FILE_FOUND, // No supported media file found
    CREATIVE_MEDIA_FILE_DISPLAY_ERROR; // Media file display error

    /**
     * Numbers for the SDK's own failure reports: 1 and 2 cover start-ad and passback timeouts, and
     * every other constant carries the same number as the VastErrorCode of the same name.
     */
    public enum InternalErrorCode {
        START_AD_TIMEOUT_ERROR(1),
        PASSBACK_TIMEOUT_ERROR(2),
        XML_PARSING_ERROR(100),
        VAST_VALIDATION_ERROR(101),
        VAST_RESPONSE_ERROR(102),
        AD_TYPE_NOT_SUPPORTED_ERROR(200),
        AD_LINEARITY_ERROR(201),
        WRAPPER_ERROR(300),
        WRAPPER_TIMEOUT_ERROR(301),
        NO_VAST_RESPONSE_ERROR(303),
        GENERAL_LINEAR_ERROR(400),
        LINEAR_MEDIA_FILE_NOT_FOUND_ERROR(401),
        MEDIA_FILE_TIMEOUT_ERROR(402),
        NO_SUPPORTED_MEDIA_FILE_FOUND_ERROR(403),
        MEDIA_FILE_DISPLAY_ERROR(405),
        UNDEFINED_ERROR(900);

        /**
         * The reported number, assigned once from the constructor argument.
         */
        public int code;

        InternalErrorCode(int code) {
            this.code = code;
        }
    }

    /**
     * INVALID_ERROR (0) is the fallback toVastError returns when no mapping applies.
     */
    public enum VastErrorCode {
        INVALID_ERROR(0),
        XML_PARSING_ERROR(100),
        VAST_VALIDATION_ERROR(101),
        VAST_RESPONSE_ERROR(102),
        AD_TYPE_NOT_SUPPORTED(200),
        AD_LINEARITY_ERROR(201),
        AD_DURATION_ERROR(202),
        AD_SIZE_ERROR(203),
        AD_CATEGORY_MISSING_ERROR(204),
        WRAPPER_ERROR(300),
        WRAPPER_TIMEOUT_ERROR(301),
        WRAPPER_LIMIT_REACHED_ERROR(302),
        NO_VAST_RESPONSE_ERROR(303),
        INLINE_AD_DISPLAY_TIMEOUT(304),
        GENERAL_LINEAR_ERROR(400),
        LINEAR_MEDIA_FILE_NOT_FOUND_ERROR(401),
        MEDIA_FILE_TIMEOUT_ERROR(402),
        NO_SUPPORTED_MEDIA_FILE_FOUND_ERROR(403),
        MEDIA_FILE_DISPLAY_ERROR(405),
        CONDITIONAL_AD_REJECTED_ERROR(408),
        INTERACTIVE_UNIT_NOT_EXECUTED_ERROR(409),
        VERIFICATION_UNIT_NOT_EXECUTED_ERROR(410),
        GENERAL_NON_LINEAR_ERROR(500),
        NON_LINEAR_MEDIA_FILE_NOT_FOUND_ERROR(502),
        NO_SUPPORTED_NON_LINEAR_RESOURCE_FOUND_ERROR(503),
        UNDEFINED_ERROR(900);

        public int code;

        VastErrorCode(int code) {
            this.code = code;
        }
    }

    /**
     * Example: CREATIVE_MEDIA_FILE_NOT_FOUND gives LINEAR_MEDIA_FILE_NOT_FOUND_ERROR (401) for a
     * MediaConfig context and NON_LINEAR_MEDIA_FILE_NOT_FOUND_ERROR (502) for a NonLinearCreative;
     * a null context fails every instanceof test.
     */
    public VastErrorCode toVastError(Trackable context) {
        // Ad contexts map only the three AD_ constants; a creative constant falls out of the
        // switch and ends at INVALID_ERROR.
        if (context instanceof Ad) {
            switch (this) {
                case AD_TYPE_NOT_SUPPORTED:
                    return VastErrorCode.AD_TYPE_NOT_SUPPORTED;
                case AD_NO_AD:
                    return VastErrorCode.NO_VAST_RESPONSE_ERROR;
                case AD_GENERAL_ERROR:
                    return VastErrorCode.GENERAL_LINEAR_ERROR;
            }
        } else if (context instanceof MediaConfig) {
            switch (this) {
                case CREATIVE_MEDIA_FILE_NOT_FOUND:
                    return VastErrorCode.LINEAR_MEDIA_FILE_NOT_FOUND_ERROR;
                case CREATIVE_MEDIA_FILE_TIMEOUT:
                    return VastErrorCode.MEDIA_FILE_TIMEOUT_ERROR;
                case CREATIVE_NO_SUPPORTED_MEDIA_FILE_FOUND:
                    return VastErrorCode.NO_SUPPORTED_MEDIA_FILE_FOUND_ERROR;
                case CREATIVE_MEDIA_FILE_DISPLAY_ERROR:
                    return VastErrorCode.MEDIA_FILE_DISPLAY_ERROR;
            }
        } else if (context instanceof NonLinearCreative) {
            switch (this) {
                case CREATIVE_MEDIA_FILE_NOT_FOUND:
                    return VastErrorCode.NON_LINEAR_MEDIA_FILE_NOT_FOUND_ERROR;
                case CREATIVE_MEDIA_FILE_TIMEOUT:
                    return VastErrorCode.MEDIA_FILE_TIMEOUT_ERROR;
                case CREATIVE_NO_SUPPORTED_MEDIA_FILE_FOUND:
                    return VastErrorCode.NO_SUPPORTED_NON_LINEAR_RESOURCE_FOUND_ERROR;
                case CREATIVE_MEDIA_FILE_DISPLAY_ERROR:
                    return VastErrorCode.MEDIA_FILE_DISPLAY_ERROR;
            }
        }

        // Reached for a null or unrecognised context, or a constant the matched branch does not
        // handle, such as AD_NO_AD with a MediaConfig.
        return VastErrorCode.INVALID_ERROR;
    }
}
