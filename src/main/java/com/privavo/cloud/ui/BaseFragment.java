/*
 * Base fragment that gives subclasses a root view field, the shared session manager and a reload
 * hook that does nothing unless overridden.
 */
package com.privavo.cloud.ui;

import android.view.View;

import com.privavo.cloud.CloudBaseFragment;
import com.privavo.cloud.util.SessionManager;

public class BaseFragment extends CloudBaseFragment {
	protected View rootView;
	protected SessionManager settings = SessionManager.getInstance();
	
	/**
	 * 默认为空，子类可覆写
	 */
	public void reload() {}	
}
