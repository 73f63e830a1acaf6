/*
 * Holds no state or behavior; MainFragment obtains it scoped to its own lifecycle.
 */
package com.quatero.hedumeeting.ui.main;

import android.arch.lifecycle.ViewModel;

public class MainViewModel extends ViewModel {
}
