package rpm.sdk.data;

/**
 * IPv6 settings for the system settings service.
 */
public class IPv6Params {
}
