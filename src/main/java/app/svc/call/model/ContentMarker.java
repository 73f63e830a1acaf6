/*
 * Empty marker interface with no methods.
 */
package app.svc.call.model;

public interface ContentMarker {
}
