/*
 * Marker interface for callbacks that registerCallback sends as binders.
 */
package app.ntp;

import android.os.IInterface;

public interface NtpCallback extends IInterface {

}
