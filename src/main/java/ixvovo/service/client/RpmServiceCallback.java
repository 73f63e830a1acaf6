package ixvovo.service.client;

/**
 * Marks a client that receives the RPM service's replies through its callback Messenger.
 */
public interface RpmServiceCallback {
}
