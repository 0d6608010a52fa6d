package com.privenix.stockdata.google;

import com.google.api.client.util.Key;

import java.util.List;

// Field names are the JSON keys of the news feed.
public class GNewsItem {
	@Key  public int nrel;
	@Key  public int idx;
	@Key  public String id;
	@Key  public String lead_story_url;
	@Key  public String lead_story_doc_id;
	/**
	 * Absent keys leave this list null and the int fields zero.
	 */
	@Key  public List<GNewsDetail> a;
}
