package com.zentaria.util.markup;

/**
 * A text style of doc/docformat.xml. tag is the name it is looked up by; htmlTag is the element
 * written for it, set by a StyleMap for one format.
 */
public class MarkupStyle {

	private String id;
	private String tag;
	private String left;
	private String right;
	private String pattern;
	private String replacement;
	private String description;
	private String icon;
	private String htmlTag;

	public MarkupStyle(String id, String tag, String left, String right, String pattern, String replacement,
			String description, String icon, String htmlTag) {
		this.id = id;
		this.tag = tag;
		this.left = left;
		this.right = right;
		this.pattern = pattern;
		this.replacement = replacement;
		this.description = description;
		this.icon = icon;
		this.htmlTag = htmlTag;
	}

	/**
	 * A format mapping: the style id and the element written for it.
	 */
	public MarkupStyle(String id, String htmlTag) {
		this(id, null, null, null, null, null, null, null, htmlTag);
	}

	public String getId() {
		return id;
	}

	public String getTag() {
		return tag;
	}

	public String getHtmlTag() {
		return htmlTag;
	}

	/**
	 * Fills only fields that are still null, so this style's own values win. The id is never
	 * merged.
	 */
	public void mergeFrom(MarkupStyle base) {
		if (tag == null) {
			tag = base.tag;
		}
		if (left == null) {
			left = base.left;
		}
		if (right == null) {
			right = base.right;
		}
		if (pattern == null) {
			pattern = base.pattern;
		}
		if (replacement == null) {
			replacement = base.replacement;
		}
		if (description == null) {
			description = base.description;
		}
		if (icon == null) {
			icon = base.icon;
		}
		if (htmlTag == null) {
			htmlTag = base.htmlTag;
		}
	}

}
