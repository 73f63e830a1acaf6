/*
 * Holds server and user details, meeting and call preferences, and a map of passwords. Each field
 * has a plain getter and setter, except the map, which is reached only through get, add and clear
 * by key.
 */
package com.quatero.hedumeeting.ui.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own settings. CustomSettings reads and writes it as JSON with Gson (asset custom.cfg),
 * so it keeps plain fields and a no-arg constructor.
 */
public class CustomConfig {

    /**
     * Text fields start non-null, so a key missing from the JSON keeps that value after Gson
     * builds the object through the no-arg constructor. An explicit JSON null still overwrites it
     * with null.
     */
    private String server = "";
    private String userName = "";
    private String userToken = "";
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    private String deviceName = "";
    private String meetingID = "";
    /**
     * Call rate in kbps, kept as a decimal string (one of the call_rate_value entries).
     */
    private String callRate = "";
    /**
     * Audio and camera default to on, and the other flags to off, whenever the JSON leaves them
     * out.
     */
    private boolean audioOn = true;
    private boolean cameraOn = true;
    private boolean audioCall = false;
    private boolean rememberName = false;
    private boolean rememberPwd = false;
    /**
     * Encrypted passwords, keyed by server + user name.
     */
    private Map<String, String> userPwd = new HashMap<>();

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMeetingID() {
        return meetingID;
    }

    public void setMeetingID(String meetingID) {
        this.meetingID = meetingID;
    }

    public String getCallRate() {
        return callRate;
    }

    public void setCallRate(String callRate) {
        this.callRate = callRate;
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public void setAudioOn(boolean audioOn) {
        this.audioOn = audioOn;
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    public void setCameraOn(boolean cameraOn) {
        this.cameraOn = cameraOn;
    }

    public boolean isAudioCall() {
        return audioCall;
    }

    public void setAudioCall(boolean audioCall) {
        this.audioCall = audioCall;
    }

    public boolean isRememberName() {
        return rememberName;
    }

    public void setRememberName(boolean rememberName) {
        this.rememberName = rememberName;
    }

    public boolean isRememberPwd() {
        return rememberPwd;
    }

    public void setRememberPwd(boolean rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    /**
     * Returns null both when no entry exists for the key and when the map itself is null. Gson
     * sets the map to null if the JSON holds "userPwd": null.
     */
    public String getUserPwd(String key) {
        return (userPwd != null) ? userPwd.get(key) : null;
    }

    /**
     * Creates the map on first use, since it may have been read as null. A second add with the
     * same key replaces the earlier password.
     */
    public void addUserPwd(String key, String encPwd) {
        if (userPwd == null) {
            userPwd = new HashMap<>();
        }
        userPwd.put(key, encPwd);
    }

    /**
     * Empties the existing map in place and leaves a null map as null, so getUserPwd returns null
     * for every key afterwards.
     */
    public void clearUserPwd() {
        if (userPwd != null) {
            userPwd.clear();
        }
    }
}
