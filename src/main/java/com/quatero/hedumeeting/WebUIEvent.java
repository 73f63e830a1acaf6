package com.quatero.hedumeeting;

import com.alibaba.fastjson.JSONObject;
import com.quatero.hedumeeting.util.JsonUtility;
import com.quatero.hedumeeting.util.StringUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * The WebUIEvent contains all the event information between JS & native code
 */
public class WebUIEvent
{
    /**
     * The WebUI event type string
     */
    private String eventType = "";
    /**
     * The version string
     */
    private String versionString = "";
    /**
     * The Device UUID
     */
    private String deviceID = "";
    /**
     * The Event result(true of false)
     */
    private boolean eventResult = true;

    // Start UI state, Login UI state
    /**
     * The login username
     */
    private String loginUser = "";
    /**
     * The login password
     */
    private String loginPass = "";
    /**
     * Whether to keep the login authorization
     */
    private boolean loginAuthKeep = false; //default: unkeep
    /**
     * The login server
     */
    private String loginServer = "";
    /**
     * The login token to sign user for credential
     */
    private String loginToken = "";
    /**
     * The User UUID
     */
    private String userUUID = "";


    // Profile UI state
    /**
     * The user display name
     */
    private String userDisplayName = "";
    /**
     * The user portrait URL
     */
    private String userPortraitUrl = "";
    /**
     * The user Department
     */
    private String userDepartment = "";
    /**
     * The user phone number
     */
    private String userPhone = "";
    /**
     * The user email
     */
    private String userEmail = "";
    /**
     * The user role
     */
    private String userRole = "";

    // Conference booking UI state
    /**
     * The conference URI
     */
    private String confURI = "";
    /**
     * The conference id
     */
    private String confId = "";
    /**
     * The conference display name
     */
    private String confDisplayName = "";
    /**
     * The conference join password
     */
    private String confJoinPass = "";
    /**
     * The attendee role in the conference
     */
    private String confRole = "";
    /**
     * The MIC muted state during joining the conference, true or false
     */
    private boolean confMicMuted = true;
    /**
     * The camera muted state during joining the conference
     */
    private boolean confCameraMuted = true;
    /**
     * The conference booking duration
     */
    private int confBookDuration = 0;
    /**
     * The conference current duration
     */
    private int confCurDuration = 0;
    /**
     * The conference share link URI
     */
    private String confLinkURI = "";
    /**
     * The conference information
     */
    private JSONObject confInfo = new JSONObject();
    /**
     * The conference proxy server
     */
    private String confProxyServer = "";
    /**
     * The conference register URI
     */
    private String confRegURI = "";
    /**
     * The conference register username
     */
    private String confRegAuthName = "";
    /**
     * The conference register password
     */
    private String confRegAuthPass = "";
    /**
     * The conference register status
     */
    private String confRegStatus = "";

    // Meeting settings UI state
    /**
     * Conference and message reminder enable
     */
    private boolean settingsConfRemindEn = true;
    /**
     * Real-time conference information display enable
     */
    private boolean settingsConfDisplayRealTimeEn = true;
    /**
     * Conference quit alert enable
     */
    private boolean settingsConfQuitAlertEn = true;
    /**
     * Mute MIC in the meeting
     */
    private boolean settingsJoinConfMicMuted = true;
    /**
     * Mute Camera in the meeting
     */
    private boolean settingsJoinConfCameraMuted = true;
    /**
     * Mute local video in the meeting
     */
    private boolean settingsJoinConfLocalVideoMuted = true;

    //Https Ajax properties
    /**
     * Http header
     */
    private Map<String, String> httpHeaders = new HashMap<>();
    /**
     * Http request params
     */
    private Map<String, String> httpRequestParams = new HashMap<>();
    /**
     * Http URL
     */
    private String httpUrl = "";
    /**
     * Http method
     */
    private String httpMethod = "";
    /**
     * Http post body
     */
    private JSONObject httpPostBody = new JSONObject();
    /**
     * Http respond body
     */
    private JSONObject httpRespondBody = new JSONObject();
    /**
     * Http state code
     */
    private int httpCode = 0;

    // page info
    /**
     * The page name
     */
    private String webPageName = "";

    // error info
    /**
     * Error code
     */
    private String errorCode = "";

    /**
     * Set WebUI event type
     * @param eventType The event type
     */
    public void setEventType(final String eventType) {
        // Blank input is ignored and the previous value kept, so this setter can never reset the
        // type to its "" default. Every String setter here guarded by isBlank works the same way.
        if (!StringUtility.isBlank(eventType)) {
            this.eventType = eventType;
        }
    }

    /**
     * Get WebUI event type
     * @return The event type
     */
    public String getEventType() {
        return this.eventType;
    }

    /**
     * Set version string
     * @param versionString The version string
     */
    public void setVersionString(final String versionString) {
        // A blank version is dropped; the field stays "" until a non-blank value arrives.
        if (!StringUtility.isBlank(versionString)) {
            this.versionString = versionString;
        }
    }

    /**
     * Get version string
     * @return The version string
     */
    public String getVersionString() {
        return this.versionString;
    }

    /**
     * Set device UUID
     * @param deviceID The device UUID
     */
    public void setDeviceID(final String deviceID) {
        // A blank device ID leaves the current one in place.
        if (!StringUtility.isBlank(deviceID)) {
            this.deviceID = deviceID;
        }
    }

    /**
     * Get device UUID
     * @return The device UUID
     */
    public String getDeviceID() {
        return this.deviceID;
    }

    /**
     * Set the state of event result(return values)
     * @param result The result, true or false
     */
    public void setEventResult(final boolean result) {
        // Booleans have no guard: any value replaces the old one. The default is true, so an event
        // never given a result reads as successful.
        this.eventResult = result;
    }

    /**
     * The state of event result(return values)
     * @return True or false
     */
    public boolean getEventResult() {
        return this.eventResult;
    }

    /**
     * Set user display name
     * @param userDisplayName The user display name
     */
    public void setUserDisplayName(final String userDisplayName) {
        // A blank name keeps the earlier name rather than clearing it.
        if (!StringUtility.isBlank(userDisplayName)) {
            this.userDisplayName = userDisplayName;
        }
    }

    /**
     * Get user display name
     * @return The user display name
     */
    public String getUserDisplayName() {
        return this.userDisplayName;
    }

    /**
     * Set user portrait URL
     * @param userPortraitUrl The user portrait URL
     */
    public void setUserPortraitUrl(final String userPortraitUrl) {
        // A blank URL is ignored; no format check is made on a non-blank one.
        if (!StringUtility.isBlank(userPortraitUrl)) {
            this.userPortraitUrl = userPortraitUrl;
        }
    }

    /**
     * Get user portrait URL
     * @return The user portrait URL
     */
    public String getUserPortraitUrl() {
        return this.userPortraitUrl;
    }

    /**
     * Set the user department
     * @param userDepartment The user department
     */
    public void setUserDepartment(final String userDepartment) {
        // A blank department keeps the earlier value.
        if (!StringUtility.isBlank(userDepartment)) {
            this.userDepartment = userDepartment;
        }
    }

    /**
     * Get the user department
     * @return The user department
     */
    public String getUserDepartment() {
        return this.userDepartment;
    }

    /**
     * Set the user phone number
     * @param userPhone The phone number
     */
    public void setUserPhone(final String userPhone) {
        // Blank is ignored; any other text is stored as given, with no check on digits or format.
        if (!StringUtility.isBlank(userPhone)) {
            this.userPhone = userPhone;
        }
    }

    /**
     * Get the user phone number
     * @return The phone number
     */
    public String getUserPhone() {
        return this.userPhone;
    }

    /**
     * Set the user email
     * @param userEmail The user email
     */
    public void setUserEmail(final String userEmail) {
        // Blank is ignored; the address is stored without any format check.
        if (!StringUtility.isBlank(userEmail)) {
            this.userEmail = userEmail;
        }
    }

    /**
     * Get the user email
     * @return The email
     */
    public String getUserEmail() {
        return this.userEmail;
    }

    /**
     * Set the user role
     * @param userRole The user role
     */
    public void setUserRole(final String userRole) {
        // Unlike setConfRole, any non-blank role is accepted here.
        if (!StringUtility.isBlank(userRole)) {
            this.userRole = userRole;
        }
    }

    /**
     * Get the user role
     * @return The user role
     */
    public String getUserRole() {
        return this.userRole;
    }

    /**
     * Set the login username
     * @param loginUser The username
     */
    public void setLoginUser(final String loginUser) {
        // A blank username keeps the earlier one.
        if (!StringUtility.isBlank(loginUser)) {
            this.loginUser = loginUser;
        }
    }

    /**
     * Get the login username
     * @return The username
     */
    public String getLoginUser() {
        return this.loginUser;
    }

    /**
     * Set the login password
     * @param loginPass The password
     */
    public void setLoginPass(final String loginPass) {
        // Once set, the password can only be replaced by another non-blank value, never cleared
        // through this setter.
        if (!StringUtility.isBlank(loginPass)) {
            this.loginPass = loginPass;
        }
    }

    /**
     * Get the login password
     * @return The password
     */
    public String getLoginPass() {
        return this.loginPass;
    }

    /**
     * Set whether to keep the login authorization
     * @param loginAuthKeep The keep state
     */
    public void setLoginAuthKeep(final boolean loginAuthKeep) {
        // Defaults to false, so the authorization is not kept unless a caller sets true.
        this.loginAuthKeep = loginAuthKeep;
    }

    /**
     * Whether to keep the login authorization
     * @return The state
     */
    public boolean getLoginAuthKeep() {
        return this.loginAuthKeep;
    }

    /**
     * Set the login server
     * @param loginServer The login server
     */
    public void setLoginServer(final String loginServer) {
        // A blank server keeps the earlier value; the text is not parsed here.
        if (!StringUtility.isBlank(loginServer)) {
            this.loginServer = loginServer;
        }
    }

    /**
     * Get the login server
     * @return The login server
     */
    public String getLoginServer() {
        return this.loginServer;
    }

    /**
     * Set the login token
     * @param loginToken The login token
     */
    public void setLoginToken(final String loginToken) {
        // A blank token is ignored, so a token cannot be cleared through this setter.
        if (!StringUtility.isBlank(loginToken)) {
            this.loginToken = loginToken;
        }
    }

    /**
     * Get the login token
     * @return The login token
     */
    public String getLoginToken() {
        return this.loginToken;
    }

    /**
     * Set user UUID
     * @param userUUID The user UUID
     */
    public void setUserUUID(final String userUUID) {
        // A blank UUID keeps the earlier one; the text is not checked for UUID format.
        if (!StringUtility.isBlank(userUUID)) {
            this.userUUID = userUUID;
        }
    }

    /**
     * Get user UUID
     * @return The user UUID
     */
    public String getUserUUID() {
        return this.userUUID;
    }

    /**
     * Set conference URI
     * @param confURI The conference URI
     */
    public void setConfURI(final String confURI) {
        // Blank is ignored; the URI is stored as text with no parsing.
        if (!StringUtility.isBlank(confURI)) {
            this.confURI = confURI;
        }
    }

    /**
     * Get conference URI
     * @return The conference URI
     */
    public String getConfURI() {
        return this.confURI;
    }

    /**
     * Set conference id
     * @param confId The conference id
     */
    public void setConfId(final String confId) {
        // A blank id keeps the earlier one.
        if (!StringUtility.isBlank(confId)) {
            this.confId = confId;
        }
    }

    /**
     * Get conference id
     * @return The conference id
     */
    public String getConfId() {
        return this.confId;
    }

    /**
     * Set conference display name
     * @param confDisplayName The conference display name
     */
    public void setConfDisplayName(final String confDisplayName) {
        // A blank display name keeps the earlier value.
        if (!StringUtility.isBlank(confDisplayName)) {
            this.confDisplayName = confDisplayName;
        }
    }

    /**
     * Get conference display name
     * @return The conference display name
     */
    public String getConfDisplayName() {
        return this.confDisplayName;
    }

    /**
     * Set conference password
     * @param confJoinPass The conference password
     */
    public void setConfJoinPass(final String confJoinPass) {
        // As with the login password, this can only be replaced, never cleared, through the
        // setter.
        if (!StringUtility.isBlank(confJoinPass)) {
            this.confJoinPass = confJoinPass;
        }
    }

    /**
     * Get conference password
     * @return The conference password
     */
    public String getConfJoinPass() {
        return this.confJoinPass;
    }

    /**
     * Set attendee role in the conference
     * @param confRole The role, host or attendee
     */
    public void setConfRole(final String confRole) {
        if (!StringUtility.isBlank(confRole)) {
            // Only the exact, case-sensitive strings "host" and "attendee" are kept; "Host" or
            // "guest" is dropped silently and the earlier role stays.
            if (confRole.contentEquals("host") || confRole.contentEquals("attendee")) {
                this.confRole = confRole;
            }
        }
    }

    /**
     * Get attendee role in the conference
     * @return The role
     */
    public String getConfRole() {
        return this.confRole;
    }

    /**
     * Set MIC muted state during joining the conference
     * @param confMicMuted True of false
     */
    public void setConfMicMuted(final boolean confMicMuted) {
        // Defaults to true, so an event that never sets this joins with the MIC muted.
        this.confMicMuted = confMicMuted;
    }

    /**
     * Get MIC muted state during joining the conference
     * @return True or false
     */
    public boolean getConfMicMuted() {
        return this.confMicMuted;
    }

    /**
     * Set camera muted state during joining the conference
     * @param confCameraMuted True of false
     */
    public void setConfCameraMuted(final boolean confCameraMuted) {
        // Defaults to true, so the camera is muted unless a caller sets false.
        this.confCameraMuted = confCameraMuted;
    }

    /**
     * Get camera muted state during joining the conference
     * @return True or false
     */
    public boolean getConfCameraMuted() {
        return this.confCameraMuted;
    }

    /**
     * Set the conference booking duration, ignored unless positive
     * @param confBookDuration The conference booking duration
     */
    public void setConfBookDuration(final int confBookDuration) {
        // Zero and negative values are ignored: if 30 was stored, setConfBookDuration(0) leaves
        // 30. A getter result of 0 only means no positive value was ever set.
        if (confBookDuration > 0) {
            this.confBookDuration = confBookDuration;
        }
    }

    /**
     * Get the conference booking duration
     * @return The conference booking duration
     */
    public int getConfBookDuration() {
        return this.confBookDuration;
    }

    /**
     * Set the conference current duration
     * @param confCurDuration The conference current duration
     */
    public void setConfCurDuration(final int confCurDuration) {
        // No range check, unlike the booking duration: zero and negative values are stored.
        this.confCurDuration = confCurDuration;
    }

    /**
     * Get the conference current duration
     * @return The conference current duration
     */
    public int getConfCurDuration() {
        return this.confCurDuration;
    }

    /**
     * Set the conference share link
     * @param confLinkURI The conference share link
     */
    public void setConfLinkURI(final String confLinkURI) {
        // A blank link keeps the earlier one.
        if (!StringUtility.isBlank(confLinkURI)) {
            this.confLinkURI = confLinkURI;
        }
    }

    /**
     * Get the conference share link
     * @return The conference share link
     */
    public String getConfLinkURI() {
        return this.confLinkURI;
    }

    /**
     * Set the conference information
     * @param confInfo The information
     */
    public void setConfInfo(final JSONObject confInfo) {
        // The reference is stored as given, null included, replacing the empty default;
        // decode2ConfInfo copes with null.
        this.confInfo = confInfo;
    }

    /**
     * Get conference information
     * @return The information
     */
    public JSONObject getConfInfo() {
        // Returns the stored object itself, so changes through it affect this event; it may be
        // null if null was set.
        return this.confInfo;
    }

    /**
     * Set the conference proxy server
     * @param confProxyServer The conference proxy server
     */
    public void setConfProxyServer(final String confProxyServer) {
        // A blank proxy is ignored.
        if (!StringUtility.isBlank(confProxyServer)) {
            this.confProxyServer = confProxyServer;
        }
    }

    /**
     * Get the conference proxy server
     * @return The conference proxy server
     */
    public String getConfProxyServer() {
        return this.confProxyServer;
    }

    /**
     * Set the conference register URI
     * @param confRegURI The conference register URI
     */
    public void setConfRegURI(final String confRegURI) {
        // A blank register URI keeps the earlier one.
        if (!StringUtility.isBlank(confRegURI)) {
            this.confRegURI = confRegURI;
        }
    }

    /**
     * Get the conference register URI
     * @return The conference register URI
     */
    public String getConfRegURI() {
        return this.confRegURI;
    }

    /**
     * Set the username to register the conference
     * @param confRegAuthName The conference register username
     */
    public void setConfRegAuthName(final String confRegAuthName) {
        // A blank register username is ignored.
        if (!StringUtility.isBlank(confRegAuthName)) {
            this.confRegAuthName = confRegAuthName;
        }
    }

    /**
     * Get the conference register username
     * @return The conference register username
     */
    public String getConfRegAuthName() {
        return this.confRegAuthName;
    }

    /**
     * Set the conference register password
     * @param confRegAuthPass The conference register password
     */
    public void setConfRegAuthPass(final String confRegAuthPass) {
        // The register password can be replaced but not cleared through this setter.
        if (!StringUtility.isBlank(confRegAuthPass)) {
            this.confRegAuthPass = confRegAuthPass;
        }
    }

    /**
     * Get the conference register password
     * @return The conference register password
     */
    public String getConfRegAuthPass() {
        return this.confRegAuthPass;
    }

    /**
     * Set the conference register status
     * @param confRegStatus The conference register status, register or unregister
     */
    public void setConfRegStatus(final String confRegStatus) {
        if (!StringUtility.isBlank(confRegStatus)) {
            // Only the exact strings "register" and "unregister" are kept; anything else leaves
            // the earlier status.
            if (confRegStatus.contentEquals("register") || confRegStatus.contentEquals("unregister")) {
                this.confRegStatus = confRegStatus;
            }
        }
    }

    /**
     * Get the conference register status
     * @return The conference register status
     */
    public String getConfRegStatus() {
        return this.confRegStatus;
    }

    /**
     * Set the conference and message reminder enable state
     * @param settingsConfRemindEn True or false
     */
    public void setSettingsConfRemindEn(final boolean settingsConfRemindEn) {
        // Every settings flag defaults to true and is overwritten by any value passed.
        this.settingsConfRemindEn = settingsConfRemindEn;
    }

    /**
     * Get the conference and message reminder enable state
     * @return True or false
     */
    public boolean getSettingsConfRemindEn() {
        return this.settingsConfRemindEn;
    }

    /**
     * Set Real-time conference information display enable state
     * @param settingsConfDisplayRealTimeEn True or false
     */
    public void setSettingsConfDisplayRealTimeEn(final boolean settingsConfDisplayRealTimeEn) {
        this.settingsConfDisplayRealTimeEn = settingsConfDisplayRealTimeEn;
    }

    /**
     * Get Real-time conference information display enable state
     * @return True or false
     */
    public boolean getSettingsConfDisplayRealTimeEn() {
        return this.settingsConfDisplayRealTimeEn;
    }

    /**
     * Set the conference quit alert enable state
     * @param settingsConfQuitAlertEn True or false
     */
    public void setSettingsConfQuitAlertEn(final boolean settingsConfQuitAlertEn) {
        this.settingsConfQuitAlertEn = settingsConfQuitAlertEn;
    }

    /**
     * Get the conference quit alert enable state
     * @return True or false
     */
    public boolean getSettingsConfQuitAlertEn() {
        return this.settingsConfQuitAlertEn;
    }

    /**
     * Set the MIC muted state in the meeting settings during joining a conference
     * @param settingsJoinConfMicMuted The MIC muted state
     */
    public void setSettingsJoinConfMicMuted(final boolean settingsJoinConfMicMuted) {
        // Separate from confMicMuted; the two flags are stored independently and neither sets the
        // other.
        this.settingsJoinConfMicMuted = settingsJoinConfMicMuted;
    }

    /**
     * Get the MIC muted state in the meeting settings during joining a conference
     * @return The MIC muted state
     */
    public boolean getSettingsJoinConfMicMuted() {
        return this.settingsJoinConfMicMuted;
    }

    /**
     * Set the camera muted state in the meeting settings when joining a conference
     * @param settingsJoinConfCameraMuted The camera muted state
     */
    public void setSettingsJoinConfCameraMuted(final boolean settingsJoinConfCameraMuted) {
        this.settingsJoinConfCameraMuted = settingsJoinConfCameraMuted;
    }

    /**
     * Get the camera muted state in the meeting settings when joining a conference
     * @return The camera muted state
     */
    public boolean getSettingsJoinConfCameraMuted() {
        return this.settingsJoinConfCameraMuted;
    }

    /**
     * Set the state of local video in the meeting settings
     * @param settingsJoinConfLocalVideoMuted The state of local video
     */
    public void setSettingsJoinConfLocalVideoMuted(final boolean settingsJoinConfLocalVideoMuted) {
        this.settingsJoinConfLocalVideoMuted = settingsJoinConfLocalVideoMuted;
    }

    /**
     * Get the state of local video in the meeting settings
     * @return The state of local video
     */
    public boolean getSettingsJoinConfLocalVideoMuted() {
        return this.settingsJoinConfLocalVideoMuted;
    }

    /**
     * Set Http Ajax header
     * @param httpHeaders Header
     */
    public void setHttpHeaders(final Map<String, String> httpHeaders) {
        // The map is stored by reference, null included, replacing the empty default; later
        // changes to the caller's map show up here.
        this.httpHeaders = httpHeaders;
    }

    /**
     * Get Http Ajax header
     * @return Header
     */
    public Map<String, String> getHttpHeaders() {
        return this.httpHeaders;
    }

    /**
     * Set Http Ajax paramters
     * @param httpRequestParams Parameters
     */
    public void setHttpRequestParams(final Map<String, String> httpRequestParams) {
        // Stored by reference like the headers; null replaces the empty default.
        this.httpRequestParams = httpRequestParams;
    }

    /**
     * Get Http Ajax paramters
     * @return Parameters
     */
    public Map<String, String> getHttpRequestParams() {
        return this.httpRequestParams;
    }

    /**
     * Set Http Ajax URL
     * @param httpUrl Url
     */
    public void setHttpUrl(final String httpUrl) {
        // A blank URL keeps the earlier one; the URL is not parsed here.
        if (!StringUtility.isBlank(httpUrl)) {
            this.httpUrl = httpUrl;
        }
    }

    /**
     * Get Http Ajax URL
     * @return Url
     */
    public String getHttpUrl() {
        return this.httpUrl;
    }

    /**
     * Set Http Ajax method
     * @param httpMethod The method
     */
    public void setHttpMethod(final String httpMethod) {
        // Any non-blank text is accepted; the method name is not checked against known verbs.
        if (!StringUtility.isBlank(httpMethod)) {
            this.httpMethod = httpMethod;
        }
    }

    /**
     * Get Http Ajax method
     * @return The method
     */
    public String getHttpMethod() {
        return this.httpMethod;
    }

    /**
     * Set Http Ajax post body as json object
     * @param httpPostBody The Http Ajax post body
     */
    public void setHttpPostBody(final JSONObject httpPostBody) {
        // Stored by reference; null replaces the empty default object.
        this.httpPostBody = httpPostBody;
    }

    /**
     * Get Http Ajax post body as json object
     * @return The Http Ajax post body
     */
    public JSONObject getHttpPostBody() {
        return this.httpPostBody;
    }

    /**
     * Set Http Ajax respond body as json object
     * @param httpRespondBody The Http Ajax respond body
     */
    public void setHttpRespondBody(final JSONObject httpRespondBody) {
        // Stored by reference; null replaces the empty default object.
        this.httpRespondBody = httpRespondBody;
    }

    /**
     * Get Http Ajax respond body as json object
     * @return The Http Ajax respond body
     */
    public JSONObject getHttpRespondBody() {
        return this.httpRespondBody;
    }

    /**
     * Set Http Ajax code
     * @param httpCode The Http Ajax code
     */
    public void setHttpCode(final int httpCode) {
        // No range check, and 0 is the default, so 0 can mean no code was set.
        this.httpCode = httpCode;
    }

    /**
     * Get Http Ajax code
     * @return The Http Ajax code
     */
    public int getHttpCode() {
        return this.httpCode;
    }

    /**
     * Set web page name
     * @param webPageName The page name
     */
    public void setWebPageName(final String webPageName) {
        // A blank page name keeps the earlier one.
        if (!StringUtility.isBlank(webPageName)) {
            this.webPageName = webPageName;
        }
    }

    /**
     * Get web page name
     * @return The page name
     */
    public String getWebPageName() {
        return this.webPageName;
    }

    /**
     * Set web error code
     * @param errorCode The error code
     */
    public void setErrorCode(final String errorCode) {
        // Stored as text; a blank code keeps the earlier one.
        if (!StringUtility.isBlank(errorCode)) {
            this.errorCode = errorCode;
        }
    }

    /**
     * Get web error code
     * @return The error code
     */
    public String getErrorCode() {
        return this.errorCode;
    }

    /**
     * Decode the JSONObject conference information
     * @return The decoded conference information, or null if there is none
     */
    public WebUIEventConfInfo decode2ConfInfo() {
        JSONObject jsonObject = getConfInfo();
        // Null and empty both give null, so callers must check the result; JsonUtility only ever
        // receives a non-empty object.
        if (jsonObject != null && !jsonObject.isEmpty()) {
            return JsonUtility.decode2ConfInfo(jsonObject);
        }
        return null;
    }
}
