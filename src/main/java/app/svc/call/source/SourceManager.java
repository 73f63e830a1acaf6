/*
 * Classifies video sources by the prefix of their id and routes removals to a SourceListener.
 * Remote people and content sources are also tracked in two concurrent maps keyed by id.
 * removeSource clears the matching map entry before notifying the listener. Local previews are not
 * kept in either map, so for them only the listener is told.
 */
package app.svc.call.source;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rpm.thunder.app.svc.call.source.SvcSourceType;

public class SourceManager {
	public static final String sourceTag = "d";
	public Map<String, SourceInfo> peopleSources = new ConcurrentHashMap<String, SourceInfo>();
	public Map<String, SourceInfo> contentSources = new ConcurrentHashMap<String, SourceInfo>();
	public SourceListener listener;


	public SourceManager(Context context, SourceListener listener) {
	    this.listener = listener;
	}

	/**
	 * Prefixes are checked in a fixed order, e.g. "call-7" gives REMOTE_PEOPLE, "People1" gives
	 * LOCAL_PREVIEW and an unmatched id gives UNKNOWN; a null id throws NullPointerException.
	 */
	public SvcSourceType getSourceType(String id) {
		if (id.startsWith("C_R_")) {
			return SvcSourceType.REMOTE_CONTENT;
		} else if (id.startsWith("C_T_")) {
			return SvcSourceType.HDMI_IN_CONTENT;
		} else if (id.startsWith("C_RT_")) {
		    return SvcSourceType.CONTENT_APP_CONTENT;
		} else if(id.startsWith("People")){
			return SvcSourceType.LOCAL_PREVIEW; 
		} else if(id.startsWith("call-")) {
			return SvcSourceType.REMOTE_PEOPLE;
		} 
	    return SvcSourceType.UNKNOWN;
	}

	/**
	 * The same three prefixes that getSourceType maps to content types.
	 */
	public boolean isContentSource(String sourceId) {
	    return sourceId.startsWith("C_R_")
	    		 || sourceId.startsWith("C_T_")
	    		 || sourceId.startsWith("C_RT_");
	}

	/**
	 * Does nothing without a listener or for UNKNOWN ids.
	 */
	public void removeSource(String sourceId) {
		if(listener != null) {
			SvcSourceType sourceType = getSourceType(sourceId);
			if(SvcSourceType.LOCAL_PREVIEW.equals(sourceType)) {
				listener.removeLocalPreview(sourceId);
			} else if (SvcSourceType.REMOTE_PEOPLE.equals(sourceType)) {
				peopleSources.remove(sourceId);
				listener.removePeople(sourceId);
			} else if (SvcSourceType.REMOTE_CONTENT.equals(sourceType) || SvcSourceType.HDMI_IN_CONTENT.equals(sourceType)|| SvcSourceType.CONTENT_APP_CONTENT.equals(sourceType)) {
				contentSources.remove(sourceId);
				listener.removeContent(sourceId);
			}
		}
	}
}
