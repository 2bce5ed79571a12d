/*
 * Models the DRM part of a VOD authorisation response as two optional nested objects: a control
 * object (session, type, expiry, streaming filter, SD flag) and a session object (session id,
 * ticket, expiry). Each can come from JSON or be built in place by setSessionTypeAndExpiry and
 * setSessionIdAndTicket, and both setters replace the whole nested object. The outer getters
 * return null unless the matching validity check passes, so callers get either complete data or
 * nothing. A third nested class holds device and platform fields under snake_case JSON keys, and
 * unknown JSON keys are ignored by every class here.
 */
package com.seltetor.now.android.repository.remote.json.session;

import com.seltetor.now.android.common.StringUtils;
import com.seltetor.now.android.repository.remote.json.VodAuthorisationBaseResponseDto;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DrmSessionDto extends VodAuthorisationBaseResponseDto {

    /**
     * Null until setSessionTypeAndExpiry builds it, and it carries no JSON annotation, unlike the
     * session field below.
     */
    private IrdetoControlDto irdetoControlDto;

    /**
     * Read from the "irdetoSession" JSON key, or replaced wholesale by setSessionIdAndTicket.
     */
    @JsonProperty("irdetoSession")
    private IrdetoSessionDto irdetoSessionDto;

    /**
     * Gives the control expiry only when isValidDrmSession holds, so a control object with an
     * empty session string yields null here even if its expiry is set.
     */
    public String getExpiryDatetime() {
        return isValidDrmSession() ? irdetoControlDto.getExpiry() : null;
    }

    public IrdetoControlDto getIrdetoControlDto() {
        return irdetoControlDto;
    }

    /**
     * This and getTicket both depend on isValidRRMDrmSession, so if either the id or the ticket is
     * empty, both getters return null together.
     */
    public String getSessionId() {
        return isValidRRMDrmSession() ? irdetoSessionDto.getSessionId() : null;
    }

    public String getTicket() {
        return isValidRRMDrmSession() ? irdetoSessionDto.getTicket() : null;
    }

    /**
     * True only when the control object exists and its session, type and expiry are all non-empty
     * per StringUtils.isEmpty; the streaming filter and SD flag play no part.
     */
    public boolean isValidDrmSession() {
        return irdetoControlDto != null && !StringUtils.isEmpty(irdetoControlDto.getSession()) && !StringUtils.isEmpty(irdetoControlDto.getType()) && !StringUtils.isEmpty(irdetoControlDto.getExpiry());
    }

    /**
     * Runs exactly the same test as isValidDrmSession, so the two always agree.
     */
    public boolean isValidIrdetoControlDrmSession() {
        return irdetoControlDto != null && !StringUtils.isEmpty(irdetoControlDto.getSession()) && !StringUtils.isEmpty(irdetoControlDto.getType()) && !StringUtils.isEmpty(irdetoControlDto.getExpiry());
    }

    /**
     * Reads the nested private fields directly, which an enclosing class may do; the session
     * expiry is not required for validity.
     */
    public boolean isValidRRMDrmSession() {
        return irdetoSessionDto != null && !StringUtils.isEmpty(irdetoSessionDto.sessionId) && !StringUtils.isEmpty(irdetoSessionDto.ticket);
    }

    /**
     * Builds a fresh session object rather than changing the current one, so the previous one,
     * whether from JSON or an earlier call, is dropped entirely; sessionDatetime is stored as
     * sessionExpiryDateTime.
     */
    public void setSessionIdAndTicket(String sessionId, String ticket, String sessionDatetime) {
        IrdetoSessionDto irdetoSessionDto = new IrdetoSessionDto();
        irdetoSessionDto.sessionId = sessionId;
        irdetoSessionDto.ticket = ticket;
        irdetoSessionDto.sessionExpiryDateTime = sessionDatetime;
        this.irdetoSessionDto = irdetoSessionDto;
    }

    /**
     * Replaces the control object as a whole, so a streaming filter set earlier through
     * setStreamingFilter is lost unless passed again here; cleanDefinition becomes the session
     * value that isValidDrmSession checks.
     */
    public void setSessionTypeAndExpiry(String cleanDefinition, String sessionType, String expiryDate, String streamingFilter, boolean isSDStream) {
        IrdetoControlDto irdetoControlDto = new IrdetoControlDto();
        irdetoControlDto.session = cleanDefinition;
        irdetoControlDto.type = sessionType;
        irdetoControlDto.expiry = expiryDate;
        irdetoControlDto.streamingFilter = streamingFilter;
        irdetoControlDto.isSDStream = isSDStream;
        this.irdetoControlDto = irdetoControlDto;
    }

    /**
     * Writes into the existing control object, so setSessionTypeAndExpiry must have run first;
     * with a null control object this throws NullPointerException.
     */
    public void setStreamingFilter(String streamingFilter) {
        irdetoControlDto.setStreamingFilter(streamingFilter);
    }

    /**
     * Prints only the control object; the session id and ticket never appear in this output.
     */
    @Override
    public String toString() {
        return "DrmSessionDto{" +
                "irdetoControlDto=" + irdetoControlDto +
                '}';
    }

    /**
     * JSON keys match the field names, and there are only getters, so values arrive through
     * deserialization or through the outer setSessionIdAndTicket.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class IrdetoSessionDto {

        @JsonProperty("ticket")
        private String ticket;

        @JsonProperty("sessionId")
        private String sessionId;

        @JsonProperty("sessionExpiryDateTime")
        private String sessionExpiryDateTime;

        public String getSessionExpiryDateTime() {
            return sessionExpiryDateTime;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getTicket() {
            return ticket;
        }

        @Override
        public String toString() {
            return "IrdetoSessionDto{" +
                    "ticket='" + ticket + '\'' +
                    ", sessionId='" + sessionId + '\'' +
                    ", sessionExpiryDateTime='" + sessionExpiryDateTime + '\'' +
                    '}';
        }
    }

    /**
     * Maps the snake_case JSON keys session_type, expiry_date and streaming_filter onto camelCase
     * fields; the setters change single values without replacing the object.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class IrdetoControlDto {

        @JsonProperty("session")
        private String session;

        @JsonProperty("session_type")
        private String type;

        @JsonProperty("expiry_date")
        private String expiry;

        @JsonProperty("streaming_filter")
        private String streamingFilter;

        /**
         * Has no JSON annotation and no setter, so it stays false unless setSessionTypeAndExpiry
         * passes true.
         */
        private boolean isSDStream = false;

        public String getExpiry() {
            return expiry;
        }

        public String getSession() {
            return session;
        }

        public String getStreamingFilter() {
            return streamingFilter;
        }

        public String getType() {
            return type;
        }

        public boolean isSDStream() {
            return isSDStream;
        }

        public void setExpiry(String expiry) {
            this.expiry = expiry;
        }

        public void setSession(String session) {
            this.session = session;
        }

        public void setStreamingFilter(String streamingFilter) {
            this.streamingFilter = streamingFilter;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "IrdetoControlDto{" +
                    "session='" + session + '\'' +
                    ", type='" + type + '\'' +
                    ", expiry='" + expiry + '\'' +
                    ", streaming_filter='" + streamingFilter + '\'' +
                    '}';
        }
    }

    /**
     * Holds device and platform details as plain strings under the keys given per field, with
     * drmType sent as "drm" and hdcpLevel as "hdcp".
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class IrdetoControlRequestDto {

        @JsonProperty("device_id")
        private String deviceId;
        @JsonProperty("device_type")
        private String deviceType;
        @JsonProperty("session_type")
        private String sessionType;
        @JsonProperty("device_name")
        private String deviceName;
        @JsonProperty("drm")
        private String drmType;
        @JsonProperty("hdcp")
        private String hdcpLevel;
        @JsonProperty("hdcp_max")
        private String maxHdcpLevel;
        @JsonProperty("security_level")
        private String securityLevel;
        @JsonProperty("os")
        private String osType;
        @JsonProperty("os_version")
        private String osVersion;
        @JsonProperty("platform_id")
        private String platformID;

        /**
         * Private, but the JsonProperty annotation on the field still lets Jackson include
         * device_name when serializing.
         */
        private String getDeviceName() {
            return deviceName;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public String getDrmType() {
            return drmType;
        }

        public String getHdcpLevel() {
            return hdcpLevel;
        }

        public String getMaxHdcpLevel() {
            return maxHdcpLevel;
        }

        public String getOsType() {
            return osType;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getPlatformID() {
            return platformID;
        }

        public String getSecurityLevel() {
            return securityLevel;
        }

        public String getSessionType() {
            return sessionType;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setDrmType(String drm) {
            this.drmType = drm;
        }

        public void setHdcpLevel(String hdcpLevel) {
            this.hdcpLevel = hdcpLevel;
        }

        public void setMaxHdcpLevel(String hdcpLevelMax) {
            this.maxHdcpLevel = hdcpLevelMax;
        }

        public void setOsType(String osType) {
            this.osType = osType;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setPlatformID(String platformID) {
            this.platformID = platformID;
        }

        public void setSecurityLevel(String securityLevel) {
            this.securityLevel = securityLevel;
        }

        public void setSessionType(String sessionType) {
            this.sessionType = sessionType;
        }

        /**
         * Uses labels such as "drm", "os" and "platformId", which match neither every field name
         * nor every JSON key.
         */
        @Override
        public String toString() {
            return "IrdetoControlRequestDto{" +
                    "deviceId='" + deviceId + '\'' +
                    ", deviceType='" + deviceType + '\'' +
                    ", sessionType='" + sessionType + '\'' +
                    ", deviceName='" + deviceName + '\'' +
                    ", drm='" + drmType + '\'' +
                    ", hdcpLevel='" + hdcpLevel + '\'' +
                    ", maxHdcpLevel='" + maxHdcpLevel + '\'' +
                    ", securityLevel='" + securityLevel + '\'' +
                    ", os='" + osType + '\'' +
                    ", osVersion='" + osVersion + '\'' +
                    ", platformId='" + platformID + '\'' +
                    '}';
        }
    }
}
