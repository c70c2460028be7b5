/*
 * Stand-in for the AndDown Markdown library (native code, not served): turns the common Markdown
 * forms into HTML (headings, paragraphs, line breaks, lists, bold, italics, inline code and links).
 */
package com.commonsware.cwac.anddown;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndDown {

	private static final Pattern HEADING = Pattern.compile("^(#{1,6})\\s+(.*?)\\s*#*$");
	private static final Pattern ITEM = Pattern.compile("^\\s*[-*+]\\s+(.*)$");

	public String markdownToHtml(String markdown) {
		if (markdown == null) {
			return "";
		}
		StringBuilder html = new StringBuilder();
		StringBuilder paragraph = new StringBuilder();
		boolean inList = false;
		for (String line : markdown.replace("\r\n", "\n").split("\n", -1)) {
			Matcher heading = HEADING.matcher(line);
			Matcher item = ITEM.matcher(line);
			// Numbered lists, block quotes and code blocks become paragraph text here, unlike in
			// the native renderer.
			if (line.trim().isEmpty() || heading.matches() || item.matches()) {
				flushParagraph(html, paragraph);
			}
			if (!item.matches() && inList) {
				html.append("</ul>\n");
				inList = false;
			}
			if (heading.matches()) {
				int level = heading.group(1).length();
				html.append("<h").append(level).append('>').append(inline(heading.group(2))).append("</h").append(level).append(">\n");
			} else if (item.matches()) {
				if (!inList) {
					html.append("<ul>\n");
					inList = true;
				}
				html.append("<li>").append(inline(item.group(1))).append("</li>\n");
			} else if (!line.trim().isEmpty()) {
				if (paragraph.length() > 0) {
					paragraph.append(line.endsWith("  ") ? "<br>\n" : "\n");
				}
				paragraph.append(inline(line.trim()));
			}
		}
		flushParagraph(html, paragraph);
		if (inList) {
			html.append("</ul>\n");
		}
		return html.toString();
	}

	private static void flushParagraph(StringBuilder html, StringBuilder paragraph) {
		if (paragraph.length() > 0) {
			html.append("<p>").append(paragraph).append("</p>\n");
			paragraph.setLength(0);
		}
	}

	private static String inline(String text) {
		// Raw HTML is escaped to text here, whereas the native renderer passes it through by
		// default.
		String s = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		s = s.replaceAll("`([^`]+)`", "<code>$1</code>");
		s = s.replaceAll("\\[([^\\]]+)\\]\\(([^)\\s]+)\\)", "<a href=\"$2\">$1</a>");
		s = s.replaceAll("(\\*\\*|__)(.+?)\\1", "<strong>$2</strong>");
		s = s.replaceAll("(\\*|_)(.+?)\\1", "<em>$2</em>");
		return s;
	}
}
