/*
 * Value type for SourceManager's source maps; it declares no fields.
 */
package app.svc.call.source;

import rpm.thunder.app.svc.call.source.SvcSourceType;

public class SourceInfo {

	public SourceInfo(){
	}

	public SourceInfo(SvcSourceType type, String sourceId) {
	}

}
