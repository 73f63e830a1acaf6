package rpm.sdk.data;

/**
 * Provisioning state reported by the SDK, by constant name.
 */
public enum ProvisionState {
    PROVISION_STATE_IDLE
}
