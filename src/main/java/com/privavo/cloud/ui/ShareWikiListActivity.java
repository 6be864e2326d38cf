/*
 * Lists wiki entries of the SHARE type, reusing WikiListActivity and only choosing the type.
 */
package com.privavo.cloud.ui;

import com.privavo.cloud.models.WikiType;

/**
 * 分享列表
 */
public class ShareWikiListActivity extends WikiListActivity {
	@Override
	public WikiType getWikiType() {
		return WikiType.SHARE;
	}
}
