package com.im;

public interface UnreadCountListener {
	/**
	 * unreadCount is the number of unread chat messages over all conversations.
	 */
	public void onUnreadCountChanged(int unreadCount);
}
