package ixvovo.service.client;

/**
 * Marks a client that receives the events the RPM service dispatches to its listeners.
 */
public interface RpmServiceEvents {
}
