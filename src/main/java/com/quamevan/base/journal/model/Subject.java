/*
 * Describes one news section and builds its feed URL from a base URL and a channel suffix. Both
 * are held in static fields shared by every Subject, so setNewsurl and setChannel must run before
 * getUrl gives a usable URL.
 */
package com.quamevan.base.journal.model;

import android.content.Context;

public class Subject {
	
	private int id;
	private String name;
	private boolean hilights = false;
	private boolean all = false;
	private static String newsurl;
	private static String channel;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Highlights take priority over all. Highlights adds &highlight=1, all adds nothing, and
	 * otherwise the id goes in &sectid=, so id 7 yields base + &sectid=7 + channel.
	 */
	public String getUrl(Context c) {
		String url;
		if (hilights) {
			url = getNewsurl()+"&highlight=1"+getChannel();
		} else if (isAll()) {
			url = getNewsurl()+getChannel();
		} else {
			url = getNewsurl()+"&sectid="+id+getChannel();
		}
		return url;
	}

	public boolean isHilights() {
		return hilights;
	}

	public void setHilights(boolean hilights) {
		this.hilights = hilights;
	}

	public boolean isAll() {
		return all;
	}

	public void setAll(boolean all) {
		this.all = all;
	}
	
	public static String getNewsurl() {
		return newsurl;
	}

	public static void setNewsurl(String newsurl) {
		Subject.newsurl = newsurl;
	}
	
	public static String getChannel() {
		return channel;
	}

	public static void setChannel(String channel) {
		Subject.channel = channel;
	}
	

}
