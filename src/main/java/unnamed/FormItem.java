/*
 * Lays out, draws and runs one form item, which can show a picture, text, or both. loadAttributes
 * fills the fields from XML attributes, and the "type" value picks a mode that changes how both
 * the picture and the text are drawn. paint places the content at a shared Region cursor and moves
 * region.x, region.y and region.lineHeight past it, so the next item continues from there. While
 * painting it collects the placed rectangles in quads, then copies them to grid, which contains
 * uses for hit tests. Key and fire events reach onActivate or the left and right commands, and
 * these run either through the root's dispatch or its interpreter.
 */
package unnamed;

import engine.Ancient;

import javax.microedition.lcdui.Graphics;

/**
 * Box fields such as innerX, innerWidth, grid, summary, align, color and number come from
 * LayoutNode; paint refills left, top and grid on every call that places something.
 */
public final class FormItem extends LayoutNode
{
	/**
	 * Holds the raw "val" attribute; this class only stores it.
	 */
	public String value;
	/**
	 * Mode from the "type" attribute: 1 menu, 2 cell, 3 but, 4 show, 5 double, 6 num, 7 cr, 8 ran,
	 * 9 move, 10 showl. It stays 0 when the attribute is absent or unrecognised.
	 */
	private byte type;
	/**
	 * Marquee position for align 2. paint lowers it by one each call and resets it to 0 once the
	 * text has scrolled fully out.
	 */
	private int scrollOffset;
	/**
	 * First character of "hk", returned by getMnemonic. Type 1 menu lines show it as a digit, '#'
	 * or '*' mark.
	 */
	private char hotKey;
	/**
	 * A "token:rest" string that onActivate parses. A non-null value also makes the item
	 * focusable.
	 */
	public String command;
	/**
	 * Runs through the interpreter after command on every activation, even when command is null.
	 */
	public String onClickCommand;
	/**
	 * Runs on handleKey action 2; rightCommand below runs on action 3.
	 */
	public String leftCommand;
	public String rightCommand;
	/**
	 * -1 means no picture. Its numeric range chooses the atlas slot in drawPicture and the size in
	 * getWidth and getHeight; ids 999 to 1999 also create the animation.
	 */
	private int pictureId;
	/**
	 * Drawn at the cursor position on entry, before any wrap, when 0 or more. shadowId works the
	 * same way and is drawn over it.
	 */
	private int backgroundId;
	private int shadowId;
	/**
	 * Vertical offset of the type 7 icon. It starts at -36, climbs toward 0 with the time since
	 * the root's selectTime, wraps to -20, and returns to -36 whenever the item is painted
	 * unselected.
	 */
	private int crOffset;
	/**
	 * Created by setPicture only for ids 999 to 1999, otherwise null.
	 */
	private GameObject animation;
	/**
	 * Outline colour for type 5 text, read as hex from "cc".
	 */
	private int accentColor;
	/**
	 * Y offset for digit drawing in types 6 and 8 ("fy", default 6) and for the type 2 picture.
	 * Type 7 stores "sy" here instead. setPicture also passes it to animation.setLayout.
	 */
	private int fieldY;
	/**
	 * Added to x for the type 2 picture ("fx"). For types 6 and 8 it comes from "sy" (default 2)
	 * and is passed as the last argument of the DigitPainter calls.
	 */
	private int shiftY;
	/**
	 * Used only by type 8: the start value of the count-up, read from "ov", or -1 when that
	 * attribute is absent, which switches to Resources.rollUpTo values.
	 */
	private int overlayId;
	/**
	 * MainCanvas.frameCount when a type 8 item was loaded; the count-up runs for 30 frames after
	 * it.
	 */
	private int startTime;
	/**
	 * Scratch list of short[4] rectangles {x1, y1, x2, y2} built during one paint and cleared at
	 * its end.
	 */
	private ObjectList quads;

	/**
	 * The parent must be non-null before paint, which copies its inner box. Colour -1 means no
	 * override, align 0 is the default flow placement, and the -1 picture, background and shadow
	 * ids draw nothing.
	 */
	public FormItem(LayoutNode parent)
	{
		this.value = null;
		this.type = 0;
		this.scrollOffset = 0;
		this.hotKey = 0;
		this.command = null;
		this.onClickCommand = null;
		this.leftCommand = null;
		this.rightCommand = null;
		this.backgroundId = -1;
		this.shadowId = -1;
		this.crOffset = -36;
		this.animation = null;
		this.accentColor = 991540;
		this.fieldY = 0;
		this.shiftY = 0;
		this.overlayId = 0;
		this.startTime = 0;
		super.align = 0;
		super.color = -1;
		this.pictureId = -1;
		this.parent = parent;
	}

	/**
	 * Returns the same region object it was given, moved past this item so the caller can pass it
	 * on to the next item. An invisible item, or one with no picture and an empty or null summary,
	 * leaves region untouched.
	 */
	public final Region paint(Graphics g, Region region)
	{
		if (!this.visible)
		{
			return region;
		}
		this.advance();
		if (this.pictureId < 0 && ("".equals(this.summary) || this.summary == null))
		{
			return region;
		}
		// The item copies its parent's box each paint, then records its own start y in top. The
		// trailing gap at the end of paint compares against it.
		this.innerX = this.left = this.parent.innerX;
		this.innerY = this.top = this.parent.innerY;
		this.innerWidth = this.width = this.parent.innerWidth;
		// A fresh list is used on each call, and grid is cleared, so hit rectangles come only from
		// this paint.
		this.quads = new ObjectList();
		this.grid = null;
		this.top = region.y;
		// 1 when the root's selected item is this one. It drives frames, outlines and offsets
		// throughout.
		int selectedHere = this.getRoot().selected == this ? 1 : 0;
		if (this.backgroundId >= 0)
		{
			this.drawPicture(g, this.backgroundId, region.x, region.y);
		}
		if (this.shadowId >= 0)
		{
			this.drawPicture(g, this.shadowId, region.x, region.y);
		}
		if (this.pictureId >= 0)
		{
			// Inside a CellElement parent, the hit rectangle spans the parent's inner width and
			// height instead of the picture size.
			if (this.parent instanceof CellElement)
			{
				if (((CellElement) this.parent).align == 1 && this.summary == null)
				{
					// In an align 1 cell, a picture-only item is centred in the cell. A parent
					// innerHeight still unset leaves y unchanged.
					region.x = (short) (this.innerX + (this.innerWidth >> 1) - (this.getWidth() >> 1));
					if (this.parent.innerHeight != Short.MIN_VALUE)
					{
						region.y = (short) (this.innerY + (this.parent.innerHeight >> 1) - (this.getHeight() >> 1));
					}
				}
				else if (region.x + this.getWidth() > this.innerX + this.innerWidth)
				{
					region.y += region.lineHeight;
					region.x = this.innerX;
				}
				short[] rect = new short[]{region.x, region.y, (short) (region.x + this.parent.innerWidth), (short) (region.y + this.parent.innerHeight)};
				this.quads.add(rect);
			}
			else
			{
				// Wraps to a new line when the picture would pass the right edge. For example,
				// innerX 0, innerWidth 100, x 90 and width 23 give 113 > 100, so y moves down by
				// lineHeight and x returns to 0.
				if (region.x + this.getWidth() > this.innerX + this.innerWidth)
				{
					region.y += region.lineHeight;
					region.x = this.innerX;
				}
				short[] rect = new short[]{region.x, region.y, (short) (region.x + this.getWidth()), (short) (region.y + this.getHeight())};
				this.quads.add(rect);
			}
			// The line grows to the tallest picture on it, so the next wrap moves down far enough.
			if (region.lineHeight < this.getHeight())
			{
				region.lineHeight = (short) this.getHeight();
			}
			// isInView gates only the drawing; wraps, line height and hit rectangles are still
			// updated off-screen.
			if (region.isInView())
			{
				if (super.align == 1)
				{
					// Shift binds looser than minus, so align 1 centres: (width - picture width) >> 1.
					// For example, width 100 and a picture 20 wide give +40. Align 3 right-aligns.
					region.x += this.width - this.getWidth() >> 1;
				}
				else if (super.align == 3)
				{
					region.x += this.width - this.getWidth();
				}
				switch (this.type)
				{
				case 1:
					// A menu item draws a title bar in place of its picture when unselected, and
					// nothing here when selected.
					if (selectedHere == 0)
					{
						BattleController.drawTitleBar(g, region.x, region.y, Region.CJK_WIDTH + 4, Region.FONT_HEIGHT + 2);
					}
					break;
				case 2:
					// The cell picture is inset 1 px plus the fx and fy offsets. When selected it
					// gets a border that alternates between two outer rectangles on frames
					// divisible by 4 and two inner ones on the other frames.
					this.drawPicture(g, this.pictureId, region.x + 1 + this.shiftY, region.y + 1 + this.fieldY);
					if (selectedHere != 0)
					{
						g.setColor(16776960);
						if (MainCanvas.frameCount % 4 == 0)
						{
							g.drawRect(region.x, region.y, this.getWidth(), this.getHeight());
							g.drawRect(region.x - 1, region.y - 1, this.getWidth() + 2, this.getHeight() + 2);
						}
						else
						{
							g.drawRect(region.x + 1, region.y + 1, this.getWidth() - 2, this.getHeight() - 2);
							g.drawRect(region.x, region.y, this.getWidth(), this.getHeight());
						}
					}
					break;
				case 7:
					// The cr picture appears 15 px lower only while selected. Unselected paints
					// reset crOffset, so the icon slides in again from -36 on the next selection.
					if (selectedHere != 0)
					{
						this.drawPicture(g, this.pictureId, region.x, region.y + 15);
					}
					else
					{
						this.crOffset = -36;
					}
					break;
				case 9:
					this.drawPicture(g, this.pictureId, region.x - 27, region.y);
					break;
				default:
					this.drawPicture(g, this.pictureId, region.x, region.y);
					break;
				}
			}
			// A picture-only item adds a second rectangle, 2 px larger, at the position after the
			// alignment shift.
			if (this.summary == null)
			{
				short[] rect = new short[]{region.x, region.y, (short) (region.x + (short) (this.getWidth() + 2)), (short) (region.y + (short) (this.getHeight() + 2))};
				this.quads.add(rect);
			}
			// A 2 px gap separates the picture from the text that follows.
			region.x += (short) (this.getWidth() + 2);
		}
		int extraCount = 0;
		if (this.summary != null)
		{
			if (region.lineHeight < Region.FONT_HEIGHT)
			{
				region.lineHeight = (short) Region.FONT_HEIGHT;
			}
			int length = this.summary.length();
			int textColor;
			// An explicit "c" colour wins. Otherwise the colour stays -1, except type 5, which
			// chooses between two colours by whether command is set.
			if (super.color != -1)
			{
				textColor = super.color;
			}
			else
			{
				textColor = -1;
				if (this.type == 5 && this.command != null)
				{
					textColor = 16777215;
				}
				else if (this.type == 5 && this.command == null)
				{
					textColor = 16761897;
				}
			}
			g.setColor(textColor);
			if (super.align == 3)
			{
				// For a right-aligned button, the frame spans innerWidth and ends at the item's
				// right edge.
				if (this.type == 3)
				{
					short itemWidth = this.innerWidth;
					if (selectedHere != 0)
					{
						BattleController.drawFrame(g, 18, 6003415, region.x + this.width - itemWidth, region.y, itemWidth, Region.FONT_HEIGHT + 2);
					}
					else
					{
						BattleController.drawFrame(g, 18, -1, region.x + this.width - itemWidth, region.y, itemWidth, Region.FONT_HEIGHT + 2);
					}
				}
				int stringWidth = Region.font.stringWidth(this.summary);
				// The hit rectangle covers only the text's own width, measured back from the right
				// edge.
				short[] rect = new short[]{(short) (region.x + this.width - stringWidth), region.y, (short) (region.x + this.width), (short) (region.y + Region.FONT_HEIGHT)};
				this.quads.add(rect);
				if (region.isInView())
				{
					if (this.type == 5)
					{
						// Text ends 4 px inside the right edge.
						TextPainter.drawOutlinedText(g, region.x + this.width - 4, region.y, this.summary, textColor, this.accentColor, Graphics.TOP | Graphics.RIGHT);
					}
					else
					{
						// A selected item gets a 1 px outline: four copies are drawn in colour 0,
						// shifted one pixel each way, and then the saved colour is restored before
						// the main string.
						if (selectedHere != 0)
						{
							int color = g.getColor();
							g.setColor(0);
							g.drawString(this.summary, region.x + this.width - 4 + 1, region.y, Graphics.TOP | Graphics.RIGHT);
							g.drawString(this.summary, region.x + this.width - 4 - 1, region.y, Graphics.TOP | Graphics.RIGHT);
							g.drawString(this.summary, region.x + this.width - 4, region.y + 1, Graphics.TOP | Graphics.RIGHT);
							g.drawString(this.summary, region.x + this.width - 4, region.y - 1, Graphics.TOP | Graphics.RIGHT);
							g.setColor(color);
						}
						g.drawString(this.summary, region.x + this.width - 4, region.y, Graphics.TOP | Graphics.RIGHT);
					}
					// The cursor moves by the item width only inside the isInView branch, so an
					// off-screen right-aligned item leaves region.x as it was.
					region.x += this.width;
				}
			}
			else if (super.align == 2)
			{
				// Marquee: for a string 60 px wide the drawn offsets run -1 through -60, then -61
				// falls below -60 and resets to 0. This branch adds no hit rectangle and does not
				// move the cursor.
				--this.scrollOffset;
				if (this.scrollOffset < -Region.font.stringWidth(this.summary))
				{
					this.scrollOffset = 0;
				}
				if (region.isInView())
				{
					if (this.type == 5)
					{
						TextPainter.drawOutlinedText(g, region.x + this.scrollOffset, region.y, this.summary, textColor, this.accentColor, 0);
					}
					else
					{
						g.drawString(this.summary, region.x + this.scrollOffset, region.y, Graphics.TOP | Graphics.HCENTER);
					}
				}
			}
			else if (super.align == 1)
			{
				if (this.type == 3)
				{
					short panelWidth = this.width;
					if (selectedHere != 0)
					{
						BattleController.drawFrame(g, 18, 6003415, region.x, region.y, panelWidth, Region.FONT_HEIGHT + 2);
					}
					else
					{
						BattleController.drawFrame(g, 18, -1, region.x, region.y, panelWidth, Region.FONT_HEIGHT + 2);
					}
				}
				// Splits the summary into lines that fit this.width. The first line's rectangle is
				// added here and each later line adds its own below.
				String[] lines = LayoutNode.wrapText(this.summary, this.width, Region.font);
				short[] rect = new short[]{region.x, region.y, (short) (region.x + this.width), (short) (region.y + Region.FONT_HEIGHT)};
				this.quads.add(rect);
				// Starts at 0 on each paint and takes the elapsed frame count after a type 8 draw,
				// so each elapsed value draws once per paint.
				int lastTick = 0;
				int lineIndex = 0;
				while (lineIndex < lines.length)
				{
					// Off-screen lines of multi-line text still move y by the line height plus
					// paragraphGap, which keeps the following content in place.
					if (!region.isInView())
					{
						if (lines.length > 1)
						{
							region.y += region.lineHeight;
							region.lineHeight = (short) Region.FONT_HEIGHT;
							region.y += Region.paragraphGap;
						}
					}
					else
					{
						switch (this.type)
						{
						case 1:
						{
							// Estimates 15 px per character for the frame on smaller fonts. For
							// example, 4 characters give 60, and the frame is 72 wide.
							int textWidth = lines[lineIndex].length() * 15;
							// With fonts 22 px or taller, the frame spans the whole item width and
							// the mnemonic sits 2 px after the right end of the centred text.
							if (Region.FONT_HEIGHT >= 22)
							{
								if (selectedHere != 0)
								{
									BattleController.drawFrame(g, 22, 0, region.x - 2, region.y, this.width, Region.FONT_HEIGHT + 2);
								}
								else
								{
									BattleController.drawFrame(g, 21, 0, region.x - 2, region.y, this.width, Region.FONT_HEIGHT + 2);
								}
								TextPainter.drawTextAt(g, region.x + (this.width >> 1), region.y, lines[lineIndex], 16761897, Graphics.TOP | Graphics.HCENTER);
								if (this.getMnemonic() > '\0')
								{
									char mnemonic;
									// A digit mnemonic is drawn as that digit's value; '#' and '*'
									// are drawn as marks 1 and 0. Other characters draw nothing.
									if ((mnemonic = this.getMnemonic()) >= '0' && mnemonic <= '9')
									{
										DigitPainter.drawDigit(g, Resources.getImage(3), mnemonic - '0', region.x + (this.width >> 1) + (g.getFont().stringWidth(lines[lineIndex]) >> 1) + 2, region.y, 3);
									}
									else if (mnemonic == '#')
									{
										DigitPainter.drawMark(g, region.x + (this.width >> 1) + (g.getFont().stringWidth(lines[lineIndex]) >> 1) + 2, region.y, 1);
									}
									else if (mnemonic == '*')
									{
										DigitPainter.drawMark(g, region.x + (this.width >> 1) + (g.getFont().stringWidth(lines[lineIndex]) >> 1) + 2, region.y, 0);
									}
								}
							}
							else
							{
								if (selectedHere != 0)
								{
									BattleController.drawFrame(g, 22, 0, region.x, region.y, textWidth + 12, Region.FONT_HEIGHT + 2);
								}
								else
								{
									BattleController.drawFrame(g, 21, 0, region.x, region.y, textWidth + 12, Region.FONT_HEIGHT + 2);
								}
								TextPainter.drawTextAt(g, region.x + (this.width >> 1), region.y, lines[lineIndex], 16761897, Graphics.TOP | Graphics.HCENTER);
								if (this.getMnemonic() > '\0')
								{
									char mnemonic;
									if ((mnemonic = this.getMnemonic()) >= '0' && mnemonic <= '9')
									{
										DigitPainter.drawDigit(g, Resources.getImage(3), mnemonic - '0', region.x + textWidth + 8, region.y, 3);
									}
									else if (mnemonic == '#')
									{
										DigitPainter.drawMark(g, region.x + textWidth + 8, region.y, 1);
									}
									else if (mnemonic == '*')
									{
										DigitPainter.drawMark(g, region.x + textWidth + 8, region.y, 0);
									}
								}
							}
							break;
						}
						case 3:
						{
							// A selected button uses the text colour with a colour 0 outline; an
							// unselected one is drawn plain in a fixed colour.
							int lineColor = (selectedHere != 0) ? textColor : 16777215;
							if (selectedHere != 0)
							{
								TextPainter.drawOutlinedText(g, region.x + (this.width >> 1), region.y, lines[lineIndex], lineColor, 0, Graphics.TOP | Graphics.HCENTER);
								break;
							}
							TextPainter.drawTextAt(g, region.x + (this.width >> 1), region.y, lines[lineIndex], lineColor, Graphics.TOP | Graphics.HCENTER);
							break;
						}
						case 5:
							TextPainter.drawOutlinedText(g, region.x + (this.width >> 1), region.y, lines[lineIndex], textColor, this.accentColor, Graphics.TOP | Graphics.HCENTER);
							break;
						case 6:
						{
							// Draws each character as a digit or a slash glyph, stepping 6 px per
							// character from a base 30 px left of the centre.
							char[] chars = lines[lineIndex].toCharArray();
							int charIndex = -1;
							while (++charIndex < chars.length)
							{
								if (chars[charIndex] == '/')
								{
									DigitPainter.drawSlashStyled(g, region.x + (this.width >> 1) - 30, region.y + this.fieldY, this.shiftY);
								}
								else
								{
									try
									{
										DigitPainter.drawDigit(g, Resources.getImage(3), chars[charIndex] - '0', region.x + (this.width >> 1) - 30, region.y + this.fieldY, this.shiftY);
									}
									catch (Exception ex)
									{
									}
								}
								region.x += 6;
							}
							break;
						}
						case 8:
						{
							// Count-up over 30 frames from overlayId to the line's value. For
							// example, ov 10, line "40" and elapsed 15 give 10 + 30 * 15 / 30 =
							// 25. Afterwards each digit of the line is drawn at 6 px steps. The
							// text must parse as an int.
							int elapsed;
							if ((elapsed = MainCanvas.frameCount - this.startTime) < 30)
							{
								if (elapsed != lastTick)
								{
									lastTick = elapsed;
									int digitValue = (this.overlayId == -1) ? Resources.rollUpTo(Integer.parseInt(this.summary)) : (this.overlayId + (Integer.parseInt(lines[lineIndex]) - this.overlayId) * elapsed / 30);
									DigitPainter.drawDigit(g, Resources.getImage(3), digitValue, region.x + (this.width >> 1) - lines[lineIndex].length() * 6, region.y + this.fieldY, this.shiftY);
								}
								break;
							}
							char[] chars = lines[lineIndex].toCharArray();
							int digitIndex = -1;
							while (++digitIndex < chars.length)
							{
								DigitPainter.drawDigit(g, Resources.getImage(3), chars[digitIndex] - '0', region.x + (this.width >> 1) - lines[lineIndex].length() * 6, region.y + this.fieldY, this.shiftY);
								region.x += 6;
							}
							break;
						}
						default:
							if (selectedHere != 0)
							{
								TextPainter.drawOutlinedText(g, region.x + (this.width >> 1), region.y, lines[lineIndex], textColor, 0, Graphics.TOP | Graphics.HCENTER);
							}
							TextPainter.drawTextAt(g, region.x + (this.width >> 1), region.y, lines[lineIndex], textColor, Graphics.TOP | Graphics.HCENTER);
							break;
						}
						// y moves only between lines, so after the last line the cursor stays on
						// it and the following content continues from there.
						if (lineIndex < lines.length - 1)
						{
							region.y += region.lineHeight;
							region.lineHeight = (short) Region.FONT_HEIGHT;
							short[] rect2 = new short[]{region.x, region.y, (short) (region.x + this.width), (short) (region.y + Region.FONT_HEIGHT)};
							this.quads.add(rect2);
						}
					}
					++lineIndex;
				}
			}
			else if (this.type == 9)
			{
				// The type 9 bar is 6 CJK widths plus 4 px wide, starting 28 px right of the
				// cursor and moved back 4 px when selected or 14 px otherwise. The branch saves
				// and restores the colour, adds no hit rectangle and does not move the cursor.
				int barX = region.x + 28;
				int barWidth = 6 * Region.CJK_WIDTH;
				if (selectedHere != 0)
				{
					barX -= 4;
					BattleController.drawFrame(g, 27, 0, barX, region.y, barWidth + 4, Region.FONT_HEIGHT + 2);
				}
				else
				{
					barX -= 14;
					BattleController.drawFrame(g, 28, 0, barX, region.y, barWidth + 4, Region.FONT_HEIGHT + 2);
				}
				int color = g.getColor();
				if (selectedHere != 0)
				{
					TextPainter.drawTextAt(g, barX + 4, region.y, this.summary, 16630828, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					TextPainter.drawTextAt(g, barX + 4, region.y, this.summary, 9276813, Graphics.TOP | Graphics.LEFT);
				}
				g.setColor(color);
			}
			else
			{
				int lastTick = 0;
				// Open hit rectangle for the current line. It starts at the first drawn character
				// and is closed on a wrap, with x2 set to the x where the line ended and y2 to the
				// new line's y.
				short[] run = null;
				if (this.type == 3)
				{
					short panelWidth = this.width;
					if (selectedHere != 0)
					{
						BattleController.drawFrame(g, 18, 6003415, region.x, region.y, panelWidth, Region.FONT_HEIGHT + 2);
					}
					else
					{
						BattleController.drawFrame(g, 18, -1, region.x, region.y, panelWidth, Region.FONT_HEIGHT + 2);
					}
				}
				// Adds 4 px of left padding when the text starts at the line start.
				if (region.x == this.innerX)
				{
					region.x += 4;
				}
				// Set to 1 after a valid colour tag. A later '#' followed by a character outside
				// '0'..'f' closes the tag back to the text colour.
				int colorOpen = 0;
			nextChar:
				for (int charPos = 0; charPos < length; ++charPos)
				{
					char ch = this.summary.charAt(charPos);
					int ok = 1;
					// '#' reads up to six following characters into hexBuffer. Six in the '0'..'f'
					// range set the colour and are skipped. If the string ends first, the colour
					// resets and the '#' is dropped. A bad character with no tag open lets the '#'
					// be drawn as text.
					if (ch == '#')
					{
						int tagValue = 0;
						Resources.hexBuffer.setLength(0);
						for (int offset = 1; offset < 7; ++offset)
						{
							if (charPos + offset >= length)
							{
								g.setColor(textColor);
								continue nextChar;
							}
							char next;
							if ((next = this.summary.charAt(charPos + offset)) < '0' || next > 'f')
							{
								if (colorOpen != 0)
								{
									colorOpen = ((colorOpen == 0) ? 1 : 0);
									g.setColor(textColor);
									continue nextChar;
								}
								ok = 0;
							}
							Resources.hexBuffer.append(next);
						}
						if (ok != 0)
						{
							charPos += 6;
							colorOpen = 1;
							g.setColor(Resources.parseColor(Resources.hexBuffer.toString(), textColor));
							Resources.hexBuffer.delete(0, Resources.hexBuffer.length());
							continue;
						}
					}
					else if (ch == '^')
					{
						// '^' followed by two decimal digits selects an inline icon; only 0 to 8
						// are accepted. For example, "^03" draws the 15x14 cell at source x 45
						// from image 10 and skips both digits. Any other '^' is drawn as text.
						int number = 0;
						int valid = 1;
						for (int digit = 1; digit <= 2; ++digit)
						{
							if (charPos + digit >= length)
							{
								valid = 0;
								break;
							}
							char next;
							if ((next = this.summary.charAt(charPos + digit)) < '0' || next > '9')
							{
								valid = 0;
								break;
							}
							number += (next - '0') * ((digit == 1) ? 10 : 1);
						}
						if (valid != 0 && number >= 0 && number < 9)
						{
							// The icon wraps to a new line when its 15 px would pass the right
							// edge.
							if (region.x + 15 > this.innerX + this.width)
							{
								region.y += region.lineHeight;
								region.x = this.innerX;
								region.x += 4;
							}
							TileMap.drawTransformedImage(g, Resources.getImage(10), region.x, region.y, number * 15, 0, 15, 14, 0);
							region.x += 15;
							charPos += 2;
							continue;
						}
					}
					if (this.type == 6)
					{
						// Type 6 wraps on a 7 px estimate and the other types on CJK_WIDTH. '`'
						// forces a line break and is itself not drawn.
						if (region.x + 7 > this.innerX + this.width || ch == '`')
						{
							region.y += region.lineHeight;
							if (run != null)
							{
								run[2] = region.x;
								run[3] = region.y;
								this.quads.add(run);
								run = null;
							}
							region.x = this.innerX;
							region.x += 4;
							region.lineHeight = (short) Region.FONT_HEIGHT;
							if (ch == '`')
							{
								continue;
							}
						}
					}
					else if (region.x + Region.CJK_WIDTH > this.innerX + this.width || ch == '`')
					{
						region.y += region.lineHeight;
						if (run != null)
						{
							run[2] = region.x;
							run[3] = region.y;
							this.quads.add(run);
							run = null;
						}
						region.x = this.innerX;
						region.x += 4;
						region.lineHeight = (short) Region.FONT_HEIGHT;
						if (ch == '`')
						{
							continue;
						}
					}
					// '~' adds 2 px of space without drawing or opening a hit rectangle.
					if (ch == '~')
					{
						region.x += 2;
					}
					else
					{
						if (run == null)
						{
							run = new short[]
							{
								region.x, region.y, 0, 0
							};
						}
						if (region.isInView())
						{
							switch (this.type)
							{
							case 5:
								TextPainter.drawOutlinedText(g, region.x, region.y, String.valueOf(ch), textColor, this.accentColor, Graphics.TOP | Graphics.HCENTER);
								break;
							case 6:
								if (ch == '/')
								{
									DigitPainter.drawSlashStyled(g, region.x, region.y + this.fieldY, this.shiftY);
								}
								else
								{
									try
									{
										DigitPainter.drawDigit(g, Resources.getImage(3), ch - '0', region.x, region.y + this.fieldY, this.shiftY);
									}
									catch (Exception ex2)
									{
									}
								}
								break;
							case 8:
							{
								int elapsed;
								// During the count-up, each character position draws the whole
								// animated value once per new elapsed frame; afterwards the real
								// digit is drawn.
								if ((elapsed = MainCanvas.frameCount - this.startTime) < 30)
								{
									if (elapsed != lastTick)
									{
										lastTick = elapsed;
										int digitValue = (this.overlayId == -1) ? Resources.rollUpTo(Integer.parseInt(this.summary)) : (this.overlayId + (Integer.parseInt(this.summary) - this.overlayId) * elapsed / 30);
										DigitPainter.drawDigit(g, Resources.getImage(3), digitValue, region.x, region.y + this.fieldY, this.shiftY);
									}
									break;
								}
								DigitPainter.drawDigit(g, Resources.getImage(3), ch - '0', region.x, region.y + this.fieldY, this.shiftY);
								break;
							}
							default:
								if (selectedHere != 0)
								{
									int color = g.getColor();
									g.setColor(0);
									g.drawChar(ch, region.x + 1, region.y, Graphics.TOP | Graphics.LEFT);
									g.drawChar(ch, region.x - 1, region.y, Graphics.TOP | Graphics.LEFT);
									g.drawChar(ch, region.x, region.y + 1, Graphics.TOP | Graphics.LEFT);
									g.drawChar(ch, region.x, region.y - 1, Graphics.TOP | Graphics.LEFT);
									g.setColor(color);
								}
								g.drawChar(ch, region.x, region.y, Graphics.TOP | Graphics.LEFT);
								break;
							}
						}
						if (this.type != 6 && this.type != 8)
						{
							if (ch < '\u00ff')
							{
								region.x += Region.font.charWidth(ch);
							}
							else
							{
								region.x += Region.CJK_WIDTH;
							}
						}
						else
						{
							region.x += 6;
						}
					}
				}
				// The final rectangle closes at the cursor, with its bottom at y plus lineHeight.
				if (run != null)
				{
					run[2] = region.x;
					run[3] = (short) (region.y + region.lineHeight);
					this.quads.add(run);
				}
			}
		}
		// The rectangles are copied into grid, and left/top become the top-left of the first one.
		if (this.grid == null && this.quads.getSize() > 0)
		{
			this.grid = new short[this.quads.getSize()][4];
			this.quads.copyTo(this.grid);
			this.left = this.grid[0][0];
			this.top = this.grid[0][1];
		}
		// For example, a one-line item gets 3 px of extra spacing after it, while one that wrapped
		// does not.
		if (this.top == region.y)
		{
			region.x += 3;
		}
		this.retreat();
		// quads is emptied so the next paint starts empty, while grid keeps its copy.
		this.quads.clear();
		return region;
	}

	/**
	 * Tests the strict interior of each rectangle from the last paint, so points on an edge miss.
	 * A null grid, before any paint or when nothing was placed, gives false.
	 */
	public final boolean contains(int x, int y)
	{
		if (this.grid != null)
		{
			for (int index = 0; index < this.grid.length; ++index)
			{
				if (x > this.grid[index][0] && y > this.grid[index][1] && x < this.grid[index][2] && y < this.grid[index][3])
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only items with a command take focus. isClickable also accepts onClickCommand alone.
	 */
	public final boolean isFocusable()
	{
		if (this.command != null)
		{
			return true;
		}
		return false;
	}

	public final boolean isClickable()
	{
		if (this.command == null && this.onClickCommand == null)
		{
			return false;
		}
		return true;
	}

	/**
	 * number is drawn beside pictures 50 to 99 and 510 to 512 when it is 0 or more, and is
	 * forwarded to the animation's layout.
	 */
	public final void setNumber(int number)
	{
		super.number = number;
		if (this.animation != null)
		{
			this.animation.setLayout(number);
		}
	}

	/**
	 * Acts only when the root has a display. Action 4 activates, and actions 2 and 3 run the left
	 * or right command when set. A repaint is requested for any action code, even one that does
	 * nothing.
	 */
	public final void handleKey(int action)
	{
		Widget root;
		if ((root = this.getRoot()).display != null)
		{
			if (action == 4)
			{
				this.onActivate();
			}
			else if (action == 2 && this.leftCommand != null)
			{
				root.getInterpreter().run(this.leftCommand);
			}
			else if (action == 3 && this.rightCommand != null)
			{
				root.getInterpreter().run(this.rightCommand);
			}
			Display.requestRepaint();
		}
	}

	/**
	 * The coordinates are ignored: a fire anywhere on the item activates it.
	 */
	public final void onFire(int x, int y)
	{
		this.onActivate();
	}

	public final void loadAttributes(XmlReader reader)
	{
		this.readName(reader);
		String typeAttr;
		if ((typeAttr = reader.attribute("type")) != null)
		{
			// The cell, num, cr and ran types read fy, fx or sy before "pic", so setPicture's
			// setLayout call below sees the final fieldY.
			if (typeAttr.equals("menu"))
			{
				this.type = 1;
			}
			else if (typeAttr.equals("cell"))
			{
				this.type = 2;
				if (reader.attribute("fy") != null)
				{
					this.fieldY = Integer.parseInt(reader.attribute("fy"));
				}
				if (reader.attribute("fx") != null)
				{
					this.shiftY = Integer.parseInt(reader.attribute("fx"));
				}
			}
			else if (typeAttr.equals("but"))
			{
				this.type = 3;
			}
			else if (typeAttr.equals("show"))
			{
				this.type = 4;
			}
			else if (typeAttr.equals("double"))
			{
				this.type = 5;
			}
			else if (typeAttr.equals("num"))
			{
				this.type = 6;
				if (reader.attribute("fy") != null)
				{
					this.fieldY = Integer.parseInt(reader.attribute("fy"));
				}
				else
				{
					this.fieldY = 6;
				}
				if (reader.attribute("sy") != null)
				{
					this.shiftY = Integer.parseInt(reader.attribute("sy"));
				}
				else
				{
					this.shiftY = 2;
				}
			}
			else if (typeAttr.equals("cr"))
			{
				this.type = 7;
				// The "cr" type needs an "sy" attribute; without it Integer.parseInt(null) throws
				// NumberFormatException.
				this.fieldY = Integer.parseInt(reader.attribute("sy"));
			}
			else if (typeAttr.equals("ran"))
			{
				this.type = 8;
				if (reader.attribute("fy") != null)
				{
					this.fieldY = Integer.parseInt(reader.attribute("fy"));
				}
				else
				{
					this.fieldY = 6;
				}
				if (reader.attribute("sy") != null)
				{
					this.shiftY = Integer.parseInt(reader.attribute("sy"));
				}
				else
				{
					this.shiftY = 2;
				}
				if (reader.attribute("ov") != null)
				{
					this.overlayId = Integer.parseInt(reader.attribute("ov"));
				}
				else
				{
					this.overlayId = -1;
				}
				// Stamping the frame here starts the 30-frame count-up when the form is read, not
				// when it first appears.
				this.startTime = MainCanvas.frameCount;
			}
			else if (typeAttr.equals("move"))
			{
				this.type = 9;
			}
			else if (typeAttr.equals("showl"))
			{
				this.type = 10;
			}
		}
		String picAttr;
		if ((picAttr = reader.attribute("pic")) != null)
		{
			this.setPicture(Integer.parseInt(picAttr));
		}
		String bgAttr;
		if ((bgAttr = reader.attribute("bg")) != null)
		{
			this.backgroundId = Integer.parseInt(bgAttr);
		}
		String shadowAttr;
		if ((shadowAttr = reader.attribute("shadow")) != null)
		{
			this.shadowId = Integer.parseInt(shadowAttr);
		}
		String colorAttr;
		// "c" and "cc" are parsed as hex and ignored when empty; the other numeric attributes are
		// parsed as decimal.
		if ((colorAttr = reader.attribute("c")) != null && !colorAttr.equals(""))
		{
			super.color = Integer.parseInt(colorAttr, 16);
		}
		String accentAttr;
		if ((accentAttr = reader.attribute("cc")) != null && !accentAttr.equals(""))
		{
			this.accentColor = Integer.parseInt(accentAttr, 16);
		}
		String plAttr;
		if ((plAttr = reader.attribute("pl")) != null)
		{
			if (plAttr.equals("min"))
			{
				super.align = 1;
			}
			else if (plAttr.equals("s"))
			{
				super.align = 2;
			}
			else if (plAttr.equals("r"))
			{
				super.align = 3;
			}
		}
		this.command = reader.attribute("cmd");
		this.text = reader.attribute("tip");
		String hkAttr;
		if ((hkAttr = reader.attribute("hk")) != null && hkAttr.length() > 0)
		{
			this.hotKey = hkAttr.charAt(0);
		}
		this.onClickCommand = reader.attribute("oc");
		this.label = reader.attribute("of");
		this.value = reader.attribute("val");
		this.leftCommand = reader.attribute("ol");
		this.rightCommand = reader.attribute("or");
		reader.attribute("isa");
		String numAttr;
		// Handled after "pic" so that setNumber can forward the number to an animation created
		// by setPicture.
		if ((numAttr = reader.attribute("num")) != null)
		{
			this.setNumber(Integer.parseInt(numAttr));
		}
		String body;
		// A body that is empty or only whitespace leaves the existing summary in place.
		if ((body = reader.readText()).trim().length() != 0)
		{
			this.summary = body;
		}
		LayoutNode.seekTag(reader, "a");
	}

	public final void onActivate()
	{
		// Picture 11 disables activation entirely, including onClickCommand.
		if (this.pictureId == 11)
		{
			return;
		}
		Widget root = this.getRoot();
		if (this.command != null)
		{
			StringBuffer buffer;
			String token;
			// The first token, up to ':', chooses the action. For "g", "c", "s" and "send" the
			// string is rebuilt as token:rest and passed to root.dispatch, so a bare "g" is
			// dispatched as "g:".
			if (!(token = readToken(buffer = new StringBuffer(this.command))).equals("g") && !token.equals("c") && !token.equals("s") && !token.equals("send"))
			{
				if (token.equals("b"))
				{
					// The text after "b:" goes to the MIDlet's platformRequest, and
					// MainCanvas.stopRunning is called only if that returns without throwing.
					String url = buffer.toString();
					try
					{
						Ancient.instance.platformRequest(url);
						MainCanvas.stopRunning();
					}
					catch (Exception ex)
					{
					}
				}
				else if (token.endsWith("exp"))
				{
					// A token ending in "exp" toggles the parent's flipped state, so the parent
					// must be a Panel or the cast throws.
					Panel panel = (Panel) this.parent;
					panel.setFlipped(!panel.flipped);
				}
				else if (token.equals("o"))
				{
					// "o:rest" runs rest through the root's interpreter.
					root.getInterpreter().run(buffer.toString());
				}
				else if (token.equals("k"))
				{
					Integer.parseInt(buffer.toString());
				}
			}
			else
			{
				buffer.insert(0, ':');
				buffer.insert(0, token);
				root.dispatch(buffer.toString());
			}
		}
		if (this.onClickCommand != null)
		{
			root.getInterpreter().run(this.onClickCommand);
		}
	}

	/**
	 * Removes characters from the front of buffer up to and including the first ':' and returns
	 * those before it. For "o:abc" it returns "o" and leaves "abc". With no colon it returns
	 * everything and leaves buffer empty.
	 */
	public static String readToken(StringBuffer buffer)
	{
		StringBuffer result = new StringBuffer();
		while (buffer.length() > 0)
		{
			char ch = buffer.charAt(0);
			buffer.deleteCharAt(0);
			if (ch == ':')
			{
				break;
			}
			result.append(ch);
		}
		return result.toString();
	}

	/**
	 * Each call with an id from 999 to 1999 makes a new GameObject. Id 999 takes the player's
	 * variant, or 0 without a player; others use the id minus 1000, so 1002 gives 2. Any other id
	 * drops the animation.
	 */
	public final void setPicture(int pictureId)
	{
		this.pictureId = pictureId;
		if (pictureId >= 999 && pictureId < 2000)
		{
			this.animation = new GameObject();
			if (pictureId == 999)
			{
				if (Resources.player != null)
				{
					this.animation.setType(Resources.player.variant);
				}
				else
				{
					this.animation.setType(0);
				}
				this.animation.variant = ((Resources.player != null) ? Resources.player.variant : 0);
			}
			else
			{
				this.animation.setType(pictureId - 1000);
				this.animation.variant = pictureId - 1000;
			}
			this.animation.setLayout(this.fieldY);
			return;
		}
		if (this.animation != null)
		{
			this.animation = null;
		}
	}

	public final int getPicture()
	{
		return this.pictureId;
	}

	/**
	 * Sizes follow the ranges in drawPicture and must change with them. The check order decides
	 * gaps: 11 and 256 to 499 reach the final else and give 20, while 12 to 19, most ids of 2000
	 * or more, and negative ids other than -1 give 12.
	 */
	private int getWidth()
	{
		if (this.pictureId == -1)
		{
			return 0;
		}
		if (this.pictureId >= 999 && this.pictureId < 2000)
		{
			return 50;
		}
		if (this.pictureId >= 50 && this.pictureId < 100)
		{
			return 13;
		}
		if (this.pictureId >= 100 && this.pictureId < 256)
		{
			return 23;
		}
		if ((this.pictureId != 11 && this.pictureId < 50) || this.pictureId >= 500)
		{
			if (this.pictureId >= 0 && this.pictureId < 11)
			{
				return 11;
			}
			if (this.pictureId > 19 && this.pictureId < 50)
			{
				return 18;
			}
			if (this.pictureId >= 500 && this.pictureId < 510)
			{
				return 46;
			}
			if (this.pictureId == 513)
			{
				return 1;
			}
			if (this.pictureId >= 523 && this.pictureId <= 524)
			{
				return 16;
			}
			if (this.pictureId == 525)
			{
				return 10;
			}
			if (this.pictureId >= 3000 && this.pictureId < 3009)
			{
				return 16;
			}
			return 12;
		}
		else
		{
			return 20;
		}
	}

	/**
	 * Mirrors getWidth with heights that differ for some ranges: ids 500 to 509 are 46 wide but 77
	 * tall, and id 525 is 10 wide but 20 tall.
	 */
	private int getHeight()
	{
		if (this.pictureId == -1)
		{
			return 0;
		}
		if (this.pictureId >= 999 && this.pictureId < 2000)
		{
			return 40;
		}
		if (this.pictureId >= 50 && this.pictureId < 100)
		{
			return 12;
		}
		if (this.pictureId >= 100 && this.pictureId < 256)
		{
			return 24;
		}
		if ((this.pictureId != 11 && this.pictureId < 50) || this.pictureId >= 500)
		{
			if (this.pictureId >= 0 && this.pictureId < 11)
			{
				return 11;
			}
			if (this.pictureId > 19 && this.pictureId < 50)
			{
				return 18;
			}
			if (this.pictureId >= 500 && this.pictureId < 510)
			{
				return 77;
			}
			if (this.pictureId == 513)
			{
				return 1;
			}
			if (this.pictureId >= 523 && this.pictureId <= 525)
			{
				return 20;
			}
			if (this.pictureId >= 3000 && this.pictureId < 3009)
			{
				return 15;
			}
			return 12;
		}
		else
		{
			return 20;
		}
	}

	private void drawPicture(Graphics g, int pic, int x, int y)
	{
		if (pic == -1)
		{
			return;
		}
		if (pic >= 0 && pic < 11)
		{
			// Cells are 11x11 in one row of image 9 and drawn 4 px lower; for example, pic 3 reads
			// source x 33.
			TileMap.drawTransformedImage(g, Resources.getImage(9), x, y + 4, pic * 11, 0, 11, 11, 0);
			return;
		}
		if (pic > 19 && pic < 50)
		{
			TileMap.drawTransformedImage(g, Resources.getImage(10), x, y, (pic - 20) * 15, 0, 15, 14, 0);
			return;
		}
		if (pic >= 50 && pic < 100)
		{
			if (super.number >= 0)
			{
				DigitPainter.drawSymbolStyled(g, x + 2, y + 2, pic - 50);
				DigitPainter.drawDigit(g, Resources.getImage(3), super.number, x + 17, y + 7, this.shiftY);
				return;
			}
			DigitPainter.drawSymbolStyled(g, x + 2, y + 2, pic - 50);
			return;
		}
		else if (pic >= 100 && pic < 256)
		{
			g.setColor(9147026);
			// The 100 to 255 range uses a grid 7 cells wide of 18 px cells. For example, pic 110
			// is index 10: column 3, row 1, source (54, 18). The 256 to 499 range below uses the
			// same layout on image 4.
			TileMap.drawTransformedImage(g, Resources.getImage(11), x, y, (pic - 100) % 7 * 18, (pic - 100) / 7 * 18, 18, 18, 0);
			return;
		}
		else if (pic >= 256 && pic < 500)
		{
			TileMap.drawTransformedImage(g, Resources.getImage(4), x, y + 2, (pic - 256) % 7 * 18, (pic - 256) / 7 * 18, 18, 18, 0);
			return;
		}
		else if (pic >= 500 && pic < 510)
		{
			// Drawn only on screens wider than 176 px, with an extra 8 px x shift above 240; a
			// selected item sits 20 px higher.
			if (MainCanvas.screenWidth > 176)
			{
				int baseY = y + 70;
				int itemY = (this.getRoot().selected == this) ? (baseY - 20) : baseY;
				if (MainCanvas.screenWidth > 240)
				{
					TileMap.drawTransformedImage(g, Resources.getImage(34), x + 8, itemY, (pic - 500) * 62, 0, 62, 40, 0);
					return;
				}
				TileMap.drawTransformedImage(g, Resources.getImage(34), x, itemY, (pic - 500) * 62, 0, 62, 40, 0);
				return;
			}
		}
		else if (pic >= 510 && pic < 550)
		{
			switch (pic)
			{
			case 510:
				if (super.number >= 0)
				{
					DigitPainter.drawSymbol(g, x - 7, y);
					DigitPainter.drawDigit(g, Resources.getImage(3), super.number, x + 7, y, 6);
					return;
				}
				DigitPainter.drawSymbol(g, x, y);
				return;
			case 511:
				if (super.number >= 0)
				{
					DigitPainter.drawSymbolStyled(g, x + 10, y, 3);
					DigitPainter.drawDigit(g, Resources.getImage(3), super.number, x + 10 + 20, y + 8, 5);
					// Places the slash after the digits at 6 px per digit, e.g. number 42 has two
					// digits and gives +12.
					DigitPainter.drawSlash(g, x + 10 + 20 + ((super.number < 10) ? 1 : ((super.number < 100) ? 2 : ((super.number < 1000) ? 3 : 4))) * 6, y + 8);
					return;
				}
				DigitPainter.drawSymbolStyled(g, x, y, 3);
				return;
			case 512:
				DigitPainter.drawSlash(g, x, y);
				if (super.number >= 0)
				{
					DigitPainter.drawDigit(g, Resources.getImage(3), super.number, x, y, 6);
					return;
				}
				break;
			case 513:
				DigitPainter.drawSlashStyled(g, x - 2, y + 6, 2);
				return;
			case 514:
			case 515:
			case 516:
			case 517:
				TileMap.drawTransformedImage(g, Resources.getImage(0), x, y + 3, 48 + (pic - 514) * 18, 0, 18, 12, 0);
				return;
			case 518:
			case 519:
			case 520:
			case 521:
			case 522:
				TileMap.drawTransformedImage(g, Resources.getImage(0), x, y, (pic - 518) * 10 + 120, 0, 10, 11, 0);
				return;
			case 523:
			case 524:
				// Shift binds looser than minus, so this is (pic - 523) * 16; pic 524 reads source
				// x 16.
				TileMap.drawTransformedImage(g, Resources.getImage(0), x, y, 0 + (pic - 523 << 4), 0, 16, 20, 0);
				return;
			case 525:
				TileMap.drawTransformedImage(g, Resources.getImage(0), x, y, 38, 0, 10, 20, 0);
				return;
			}
		}
		else if (pic >= 999 && pic < 2000)
		{
			if (this.animation != null)
			{
				if (this.type == 10)
				{
					if (MainCanvas.screenHeight >= 240)
					{
						int dx = 0;
						int dy = 24;
						switch (pic - 1000)
						{
						case 0:
							dy -= 2;
							break;
						case 1:
							dx += 6;
							break;
						case 2:
							dx += 4;
							break;
						case 3:
							dx += 4;
							dy -= 4;
							break;
						}
						if (MainCanvas.screenWidth > 176)
						{
							TileMap.drawTransformedImage(g, Resources.getImage(34), x - dx - 10, y + dy, (pic - 1000) * 62, 0, 62, 40, 0);
						}
						else
						{
							TileMap.drawTransformedImage(g, Resources.getImage(34), x - dx, y + dy, (pic - 1000) * 62, 0, 62, 40, 0);
						}
					}
					if (MainCanvas.screenWidth > 176)
					{
						this.animation.sprite.paint(g, x + 20, y + 40, this.animation.params);
					}
					else
					{
						this.animation.sprite.paint(g, x + 30, y + 40, this.animation.params);
					}
					this.animation.sprite.advance(0);
					// selectTime belongs to the root, so all animated items under one root share
					// this 2-second timer for replaying an animation.
					if (Display.currentTime - this.getRoot().selectTime >= 2000L)
					{
						this.getRoot().selectTime = Display.currentTime;
						this.animation.applyAnimation(13, 1, 0);
					}
				}
				else if (this.type == 4)
				{
					this.animation.sprite.paint(g, x + 20, y + 40, this.animation.params);
					this.animation.sprite.advance(0);
					if (Display.currentTime - this.getRoot().selectTime >= 2000L)
					{
						this.getRoot().selectTime = Display.currentTime;
						this.animation.applyAnimation(3, 1, 0);
					}
				}
				else if (this.type == 7)
				{
					int textDx = 10;
					int iconDx = 10;
					int textDy = 56;
					switch (pic - 1000)
					{
					case 0:
						iconDx = 16;
						textDx += 30;
						break;
					case 1:
						iconDx = 20;
						textDx += 35;
						break;
					case 2:
						iconDx = 16;
						textDx += 32;
						break;
					case 3:
						iconDx = 20;
						textDx += 32;
						textDy += 4;
						break;
					}
					if (MainCanvas.screenWidth < 220)
					{
						iconDx = 2;
					}
					if (MainCanvas.screenWidth > 230 && MainCanvas.screenWidth < 250)
					{
						iconDx -= 6;
					}
					TileMap.drawTransformedImage(g, Resources.getImage(33), x + iconDx, y + this.crOffset, (pic - 1000) * 45, 0, 45, 36, 0);
					if (MainCanvas.screenWidth < 220)
					{
						textDx = 24;
						textDy = 68;
					}
					if (MainCanvas.screenWidth > 230 && MainCanvas.screenWidth < 250)
					{
						textDx -= 10;
					}
					this.animation.sprite.paint(g, x + textDx, y + textDy, this.animation.params);
					this.animation.sprite.advance(0);
					if (this.crOffset <= 0)
					{
						// The icon slides down by a quarter of the milliseconds since selectTime.
						// For example, -36 after 40 ms becomes -26; reaching 0 or more snaps it to
						// -20.
						this.crOffset = (int) (this.crOffset + (Display.currentTime - this.getRoot().selectTime) / 4L);
						if (this.crOffset >= 0)
						{
							this.crOffset = -20;
						}
					}
					if (Display.currentTime - this.getRoot().selectTime >= 2000L)
					{
						this.getRoot().selectTime = Display.currentTime;
						this.animation.applyAnimation(13, 1, 0);
					}
				}
				else
				{
					this.animation.sprite.paint(g, x + 25, y + 40, this.animation.params);
					this.animation.applyAnimation(0, 1, 0);
				}
				if (pic == 999 && Resources.player != null)
				{
					return;
				}
			}
		}
		else if (pic >= 2011 && pic < 2015)
		{
			// These four pictures are drawn only while the item is not selected, at offsets that
			// depend on the screen width.
			if (this.getRoot().selected != this)
			{
				int dx = 10;
				int dy = 52;
				switch (pic - 2011)
				{
				case 0:
					dx += 10;
					break;
				case 1:
					dx += 20;
					break;
				case 2:
					dx += 12;
					break;
				case 3:
					dx += 16;
					dy += 4;
					break;
				}
				if (MainCanvas.screenWidth < 220)
				{
					dx = 4;
					dy = 68;
				}
				if (MainCanvas.screenWidth > 230 && MainCanvas.screenWidth < 250)
				{
					dx -= 10;
				}
				TileMap.drawTransformedImage(g, Resources.getImage(30), x + dx, y + dy, (pic - 2011) * 30, 0, 30, 36, 0);
			}
		}
		else
		{
			if (pic >= 2100 && pic < 2200)
			{
				int px = x;
				// A selected item shifts 10 px right. The icon cell is chosen from pictureId, 13
				// px per step from source x 65.
				if (this.getRoot().selected == this)
				{
					px += 10;
				}
				TileMap.drawTransformedImage(g, Resources.getImage(33), px + 28, y, 204, 0, 25, 25, 0);
				TileMap.drawTransformedImage(g, Resources.getImage(2), px + 6 + 28, y + 6, 65 + (this.pictureId - 2100) * 13, 0, 13, 12, 0);
				return;
			}
			if (pic == 2200)
			{
				int px = x;
				if (this.getRoot().selected == this)
				{
					px += 10;
				}
				TileMap.drawTransformedImage(g, Resources.getImage(33), px + 28, y, 179, 0, 25, 25, 0);
				return;
			}
			if (pic >= 3000 && pic < 3009)
			{
				TileMap.drawTransformedImage(g, Resources.getImage(10), x, y, (pic - 3000) * 15, 0, 15, 14, 0);
			}
		}
	}

	/**
	 * Returns 0 when no "hk" attribute was read, and paint treats only values above '\0' as
	 * present.
	 */
	public final char getMnemonic()
	{
		return this.hotKey;
	}
}
