/*
 * Abstract listener that receives tip-change notifications and holds an optional Refresh callback
 * that implementers can invoke.
 */
package com.privavo.cloud.ui.chat;

public abstract class ChatListener {
public static abstract class Refresh{
	public abstract void refresh();
}
public Refresh refresh;


public Refresh getRefresh() {
	return refresh;
}
public void  setRefresh(Refresh refresh) {
	this.refresh = refresh;
}

public abstract void onTipChanged();
}
