/*
 * Provides the emptiness check used across these util classes, a positional split, and three
 * renderings of a conference's details. The two content builders read their labels from the app's
 * string resources through the application context. They join title, start time, duration, number,
 * password and link: one separates fields with blank CRLF lines, the other with HTML breaks and
 * anchors. The third fills a fixed HTML email template instead of using resource labels. Every
 * rendering shows the link twice, the second time with hedujointo replaced by http.
 */
package com.quatero.hedumeeting.util;

import com.quatero.hedumeeting.PolyHsMeetingApp;
import com.quatero.hedumeeting.R;
import com.quatero.hedumeeting.WebUIEventConfInfo;

public class StringUtility {

    /**
     * Has eight %s slots in order: title, time, number and password, then the link as href and as
     * text, then the web link as href and as text.
     */
    public static final String html_email_body_template =
            "<html><head><meta charset=\"utf-8\"></head>" +
            "<body>" +
            "<p>会议名称:  %s<br><br>会议时间:  %s<br><br>会议号:  %s<br><br>会议密码:  %s" +
            "<br><br>会议链接: <a href=\"%s\">%s</a>  或 Android也可支持 <a href=\"%s\">%s</a>" +
            "</p>" +
            "</body></html>";

    /**
     * Only null and a length of zero count as blank; a whitespace string such as " " does not.
     */
    public static boolean isBlank(final String str) {
        return (str==null||str.isEmpty());
    }

    /**
     * regex is a regular expression as in String.split, and trailing empty pieces are dropped.
     * Returns null for blank input or fewer than pos+1 pieces. Example: ("a:b:c", ":", 1) gives
     * "b".
     */
    public static String split(final String str, final String regex, int pos) {
        if(isBlank(str) || isBlank(regex)) {
            return null;
        }

        String[] strs = str.split(regex);
        int min = (pos > 0) ? pos + 1 : 1;
        if(strs == null || strs.length < min) {
            return null;
        }

        return strs[pos];
    }

    public static String getFormativeConfInfoContent(final WebUIEventConfInfo info) {
        StringBuffer buffer = new StringBuffer();
        // Labels are loaded even when info is null, so the application context must exist before
        // this is called.
        PolyHsMeetingApp context = (PolyHsMeetingApp) PolyHsMeetingApp.getContext();
        String name = context.getString(R.string.ph_conf_name);
        String startTime = context.getString(R.string.ph_conf_start_time);
        String duration = context.getString(R.string.ph_conf_duration);
        String mtUri = context.getString(R.string.ph_conf_uri);
        String password = context.getString(R.string.ph_conf_password);
        String link = context.getString(R.string.ph_conf_link);
        String or = context.getString(R.string.ph_conf_link_or);

         return (info != null ?
            (buffer.append(name + ": ").append(info.getConfTitle()).append("\r\n\r\n")
                    .append(startTime + ": ").append(info.getConfStartTime()).append("\r\n\r\n")
                    .append(duration + ": ").append(info.getConfDurationInfo()).append(" min").append("\r\n\r\n")
                    .append(mtUri + ": ").append(info.getConfURI()).append("\r\n\r\n")
                    .append(password + ": ").append(info.getConfPass()).append("\r\n\r\n")
                    .append(link + ": ").append(info.getConfLinkURI())
                    .append("  " + or + " ").append(info.getConfLinkURI().replace("hedujointo", "http"))
                    .append("\r\n\r\n").toString()
            )
            : "");
    }


    public static String getFormativeConfInfoContentWithHtmlLink(final WebUIEventConfInfo info) {
        StringBuffer buffer = new StringBuffer();
        PolyHsMeetingApp context = (PolyHsMeetingApp) PolyHsMeetingApp.getContext();

        String name = context.getString(R.string.ph_conf_name);
        String startTime = context.getString(R.string.ph_conf_start_time);
        String duration = context.getString(R.string.ph_conf_duration);
        String mtUri = context.getString(R.string.ph_conf_uri);
        String password = context.getString(R.string.ph_conf_password);
        String link = context.getString(R.string.ph_conf_link);
        String or = context.getString(R.string.ph_conf_link_or);

        // Keeps the same field order as the plain-text version, with each link wrapped in an
        // anchor whose href and text are the same URI.
        return (info != null ?
                (buffer.append(name + ": ").append(info.getConfTitle()).append("<br><br>")
                        .append(startTime + ": ").append(info.getConfStartTime()).append("<br><br>")
                        .append(duration + ": ").append(info.getConfDurationInfo()).append(" min").append("<br><br>")
                        .append(mtUri + ": ").append(info.getConfURI()).append("<br><br>")
                        .append(password + ": ").append(info.getConfPass()).append("<br><br>")
                        .append(link + ": ")
                        .append(String.format("<a href=\"%s\">%s</a>", info.getConfLinkURI(), info.getConfLinkURI()))
                        .append("  " + or + " ")
                        .append(String.format("<a href=\"%s\">%s</a>", info.getConfLinkURI().replace("hedujointo", "http"), info.getConfLinkURI().replace("hedujointo", "http")))
                        .append("<br><br>").toString()
                )
                : "");
    }

    /**
     * info must not be null. Unlike the builders above, this omits the duration and uses the
     * template's fixed labels instead of string resources.
     */
    public static String getHtmlFormativeConfInfoContent(final WebUIEventConfInfo info) {
        String confTitle =      info.getConfTitle();
        String confStartTime =  info.getConfStartTime();
        String confURI =        info.getConfURI();
        String confPass =       info.getConfPass();
        String confLinkURI = info.getConfLinkURI();
        String confWebLinkURI = confLinkURI.replace("hedujointo", "http");
        String htmlText = String.format(html_email_body_template,
                confTitle,
                confStartTime,
                confURI,
                confPass,
                confLinkURI,
                confLinkURI,
                confWebLinkURI,
                confWebLinkURI
                );
        return htmlText;
    }


}
