/*
 * Holds one page of wiki list items with its paging numbers: the page, the page size and the page
 * count. wikis stays null until filled.
 */
package com.privavo.cloud.net;

import com.privavo.cloud.models.WikiListItem;

import java.util.List;

public class GetWikiListResponse {

	private long page;

	private long pagesize;
	
	private long numpages;

	public long getPage() {
		return page;
	}

	public long getPagesize() {
		return pagesize;
	}

	public long getNumpages() {
		return numpages;
	}

	private List<WikiListItem> wikis;

	public List<WikiListItem> getWikis() {
		return wikis;
	}

}
