package rpm.sdk.data;

/**
 * One directory entry of the SDK's directory query answer.
 */
public class DirectoryParamWithChild {
}
