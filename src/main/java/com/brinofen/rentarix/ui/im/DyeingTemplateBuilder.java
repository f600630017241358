/*
 * Plain holder with public fields for an item's id, title, digest, type, cover, URLs, time and
 * template id.
 */
package com.brinofen.rentarix.ui.im;

public class DyeingTemplateBuilder {
	public String tweetid;
	public String title;
	public String digest;
	public int type;
	public String cover;
	public String shorturl;
	public String longurl;
	public String url;
	public long time;
	public String templateId;
}
