/*
 * Abstract base for nodes in a tree of on-screen elements: each node keeps a parent link, a layout
 * box that starts unset, and default hooks for drawing, keys, focus and pictures that subclasses
 * override. Static helpers build a node from an XML stream, choosing the subclass by the first
 * tag's name and letting it read its own attributes, and wrap text to a pixel width with a given
 * font. advance and retreat shift the parent's inner box and must be called in pairs. getRoot and
 * locate walk up the parent chain.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class LayoutNode {
	public String label = null;
	public byte borderType = 0;
	public int color = -1;
	public int number = -1;
	public byte align = -1;

	/**
	 * Five rows of ten colour values, each no larger than 0xFFFFFF.
	 */
	public static final int[][] PALETTE = {
		{ 15109601, 9381250, 9276813, 15100382, 3147832, 16777215, 13500897,
			12539291, 16777215, 11744422 },
		{ 14333035, 10315041, 5111295, 15504158, 5846820, 2424832, 16747520,
			16753924, 6952704, 10637312 },
		{ 8249855, 884159, 16777214, 962047, 11617, 466746,
			3970283, 5607615, 343937, 32193 },
		{ 8225169, 3883345, 16777214, 5923964, 2434841, 2236962,
			4605510, 8424596, 16753944, 4605510 },
		{ 13051685, 5706772, 16777215, 13051685, 6115133, 0,
			14992896, 13553358, 16753944, 5706772 } };

	public String name = null;
	public LayoutNode parent = null;
	public String summary = null;
	public boolean visible = false;
	public String text = null;
	public short indentHeight;
	public short indentY;
	public short[][] grid = null;

	public short innerWidth;
	public short innerX;
	public short marginX;
	public short innerHeight;
	public short innerY;
	public short left;
	public short width;
	public short top;
	public short height;

	/**
	 * Defaults for a node that shows no picture, takes no keys or taps and cannot be focused;
	 * subclasses override whichever they support.
	 */
	public int getPicture() {
		return -1;
	}

	public void handleKey(int key) {
	}

	public boolean contains(int x, int y) {
		return false;
	}

	public void onFire(int x, int y) {
	}

	public boolean isFocusable() {
		return false;
	}

	public boolean isClickable() {
		return false;
	}

	public void setPicture(int pictureId) {
	}

	final public void setText(String s) {
		text = s;
	}

	final public void setVisible(boolean visible) {
		this.visible = visible;
	}

	final public boolean isVisible() {
		return visible;
	}

	/**
	 * All geometry except indentHeight and indentY starts at Short.MIN_VALUE rather than 0.
	 * visible ends up true here, which overrides its field initializer.
	 */
	public LayoutNode() {
		innerWidth = innerX = marginX = left = top = Short.MIN_VALUE;
		innerY = height = innerHeight = width = Short.MIN_VALUE;
		visible = true;
		name = null;
		parent = null;
		summary = null;
		text = null;
	}

	public abstract Region paint(Graphics g, Region region);

	/**
	 * Adds this node's indents to the parent's inner box. A root node is left unchanged.
	 */
	final public void advance() {
		if (parent == null)
			return;
		parent.innerHeight += indentHeight;
		parent.innerY += indentY;
	}

	/**
	 * Reverses advance(). Callers must pair them so the parent's inner box returns to its starting
	 * values.
	 */
	final public void retreat() {
		if (parent == null)
			return;
		parent.innerHeight -= indentHeight;
		parent.innerY -= indentY;
	}

	/**
	 * Only this node is checked; a null val never matches, so the result is then null.
	 */
	public LayoutNode findByName(String val) {
		LayoutNode obj = null;
		if (name != null && name.equals(val))
			return this;
		return obj;
	}

	/**
	 * The cast throws ClassCastException if the topmost ancestor is not a Widget.
	 */
	final public Widget getRoot() {
		LayoutNode widget = this;
		while (widget.parent != null)
			widget = widget.parent;
		return (Widget) widget;
	}

	/**
	 * Passes the request up unchanged, so the root decides; a root that does not override this
	 * returns null.
	 */
	public LayoutNode locate(LayoutNode from, byte direction) {
		if (parent != null)
			return parent.locate(from, direction);
		return null;
	}

	/**
	 * Calls next until the reader is at event type 3 with this tag name; tag must not be null.
	 */
	public static void seekTag(XmlReader parser, String tag) {
		while (!tag.equals(parser.tagName) || parser.eventType != 3) {
			parser.next();
		}
	}

	public void loadAttributes(XmlReader reader) {
	}

	final public void readName(XmlReader parser) {
		this.name = parser.attribute("nm");
	}

	/**
	 * Finds event 2 for tag, lets the subclass read attributes there, then skips to event 3 for
	 * the same tag. Any exception is swallowed after closing the stream, so attributes may be only
	 * partly loaded.
	 */
	final public void load(InputStream s, String tag) {
		try {
			XmlReader parser = new XmlReader();
			parser.setInput(s, "UTF-8");
			parser.next();
			parser.seekTo(2, tag);
			this.loadAttributes(parser);
			parser.seekTo(3, tag);
			parser.next();
			parser.seekTo(1, null);
			s.close();
		} catch (Exception e) {
			try {
				s.close();
			} catch (Exception ee) {
			}
		}
	}

	/**
	 * Unknown tags yield null, but the stream is still read on and closed. If parsing fails after
	 * the node was created, that node is still returned.
	 */
	public static LayoutNode readElement(InputStream s, LayoutNode parent) {
		LayoutNode result = null;
		try {
			XmlReader parser = new XmlReader();
			parser.setInput(s, "UTF-8");
			parser.next();
			String tag = parser.tagName;
			if ("tb".equals(tag)) {
				result = new GameContext(parent);
			} else if ("tr".equals(tag)) {
				result = new TableRow(parent);
			} else if ("td".equals(tag)) {
				result = new CellElement(parent);
			} else if ("a".equals(tag)) {
				result = new FormItem(parent);
			} else if ("i".equals(tag)) {
				result = new InputItem(parent);
			} else if ("br".equals(tag)) {
				result = new BreakElement(parent);
			} else if ("ddl".equals(tag)) {
				result = new DropDownElement(parent);
			} else if ("exp".equals(tag)) {
				result = new Panel(parent);
			}
			if (result != null)
				result.loadAttributes(parser);
			parser.next();
			parser.seekTo(1, null);
			s.close();
		} catch (Exception e) {
			try {
				s.close();
			} catch (Exception ee) {
			}
		}
		return result;
	}

	/**
	 * Null or empty input gives one empty line.
	 */
	public static String[] wrapText(String str, int maxWidth, Font f) {
		if (str != null && !"".equals(str)) {
			ObjectList lines = new ObjectList();
			int head = 0;
			int strLen = str.length();
			String line = null;
			int pos;
			// Each pass of the outer loop builds one line starting at head; the inner loop adds
			// one segment at a time.
			do {
				pos = head;
				// '`' marks a forced line break.
				int newLine = str.indexOf('`', pos);
				do {
					int segStart = pos;
					String prevLine = line;
					int stopChar;
					if (!isCjk(str.charAt(pos))) {
						// Skip space.
						int space;
						for (; (space = str.indexOf(' ', pos)) == 0; pos++) {
						}
						// A Latin word keeps its trailing space in the segment, and stops early if
						// a CJK character follows it.
						int wordEnd = space;
						if (space == -1) {
							wordEnd = str.length();
						} else {
							wordEnd++;
						}
						pos++;
						while (true) {
							if (pos >= wordEnd) {
								stopChar = wordEnd;
								break;
							}
							if (isCjk(str.charAt(pos))) {
								stopChar = pos;
								break;
							}
							pos++;
						}
					} else {
						stopChar = pos + 1;
					}
					pos = stopChar;
					if (newLine >= 0 && newLine < pos) {
						pos = newLine;
					}
					line = str.substring(head, pos).trim();
					// Example: if "ab" fits but "ab cd" does not, the second segment started at 3,
					// not head 0, so pos goes back to 3. The line stays "ab" and the next line
					// begins at "cd".
					if (f.stringWidth(line) > maxWidth) {
						if (segStart == head) {
							// A single segment is too wide: pick the longest
							// prefix that fits
							int len = line.length() - 1;
							while (true) {
								if (len <= 0) {
									break;
								}
								String subLine = line.substring(0, len);
								// The test is strict, so a prefix exactly maxWidth wide is
								// rejected. If no prefix fits, len reaches 0 and the whole
								// too-wide segment is kept as the line.
								if (f.stringWidth(subLine) < maxWidth) {
									pos = segStart + len;
									line = subLine;
									break;
								}
								len--;
							}
							break;
						}
						pos = segStart;
						line = prevLine;
						break;
					}
					// pos++ steps over the '`' so it never starts the next line.
					if (pos == newLine) {
						pos++;
						break;
					}
				} while (pos < strLen);
				lines.add(line);
				head = pos;
			} while (pos < strLen);

			String result[] = new String[lines.size];
			lines.copyTo(result);
			return result;
		}
		return new String[] { "" };
	}

	// CJK and full-width characters may be wrapped after any character.
	private static boolean isCjk(int unicode) {
		// Ranges are 0x2E80 to 0xABFF, 0xF900 to 0xFAFF and 0xFF00 to 0xFFDF.
		if (unicode >= 0x2E80 && unicode < 0xAC00
				|| (unicode >= 0xF900 && unicode < 0xFB00)
				|| (unicode >= 0xFF00 && unicode < 0xFFE0)) {
			return true;
		}

		return false;
	}

	/**
	 * 0 is returned by default.
	 */
	public char getMnemonic() {
		return 0;
	}

	/**
	 * No-op by default; subclasses may override it.
	 */
	public void onActivate() {
	}

}
