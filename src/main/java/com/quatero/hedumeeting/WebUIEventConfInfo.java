package com.quatero.hedumeeting;

import com.quatero.hedumeeting.util.StringUtility;

/**
 * The conference information carried by a WebUI event
 */
public class WebUIEventConfInfo
{
    /**
     * The conference title
     */
    private String confTitle        = "";
    /**
     * The start time of the conference
     */
    private String confStartTime    = "";
    /**
     * The duration of the conference
     */
    private String confDurationInfo = "";
    /**
     * The conference URI
     */
    private String confURI          = "";
    /**
     * The password of the conference.
     */
    private String confPass         = "";
    /**
     * The conference web link
     */
    private String confLinkURI      = "";

    /**
     * Set the conference title
     * @param confTitle The conference title
     */
    public void setConfTitle(final String confTitle) {
        // Blank values are ignored, so every field here stays "" until a non-blank value is set
        // and cannot be cleared afterwards.
        if (!StringUtility.isBlank(confTitle)) {
            this.confTitle = confTitle;
        }
    }

    /**
     * Get the conference title
     * @return The title
     */
    public String getConfTitle() {
        return this.confTitle;
    }

    /**
     * Set the start time of the conference
     * @param confStartTime The start time
     */
    public void setConfStartTime(final String confStartTime) {
        // Kept as text; no date parsing or format check happens here.
        if (!StringUtility.isBlank(confStartTime)) {
            this.confStartTime = confStartTime;
        }
    }

    /**
     * Get the start time of the conference
     * @return The start time
     */
    public String getConfStartTime() {
        return this.confStartTime;
    }

    /**
     * Set the duration of the conference
     * @param confDurationInfo The duration
     */
    public void setConfDurationInfo(final String confDurationInfo) {
        // A string, unlike the int durations on WebUIEvent; any non-blank text is accepted.
        if (!StringUtility.isBlank(confDurationInfo)) {
            this.confDurationInfo = confDurationInfo;
        }
    }

    /**
     * Get the duration of the conference
     * @return The duration
     */
    public String getConfDurationInfo() {
        return this.confDurationInfo;
    }

    /**
     * Set the conference URI
     * @param confURI The conference URI
     */
    public void setConfURI(final String confURI) {
        // A blank URI keeps the earlier value.
        if (!StringUtility.isBlank(confURI)) {
            this.confURI = confURI;
        }
    }

    /**
     * Get the conference URI
     * @return The conference URI
     */
    public String getConfURI() {
        return this.confURI;
    }

    /**
     * Set the conference password
     * @param confPass The conference password
     */
    public void setConfPass(final String confPass) {
        // A blank password is ignored, so a stored password can be replaced but never removed.
        if (!StringUtility.isBlank(confPass)) {
            this.confPass = confPass;
        }
    }

    /**
     * Get the conference password
     * @return The conference password
     */
    public String getConfPass() {
        return this.confPass;
    }

    /**
     * Set the conference web link
     * @param confLinkURI The conference web link
     */
    public void setConfLinkURI(final String confLinkURI) {
        // A blank link keeps the earlier one; no URL check is made.
        if (!StringUtility.isBlank(confLinkURI)) {
            this.confLinkURI = confLinkURI;
        }
    }

    /**
     * Get the conference web link
     * @return The conference web link
     */
    public String getConfLinkURI() {
        return this.confLinkURI;
    }
}
