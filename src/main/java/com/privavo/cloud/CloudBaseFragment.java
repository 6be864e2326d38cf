package com.privavo.cloud;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments: a support Fragment.
 */
public class CloudBaseFragment extends Fragment {
}
