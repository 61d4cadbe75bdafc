/*
 * Queues HUD messages in three lists (a scrolling main line, a scrolling sub line and a timed tip
 * box) and draws the head of each list on every render call. addMessage files text by type and
 * caps each list at 10. render first advances the head messages' scroll positions and timers,
 * dropping finished messages, then draws what remains unless MainCanvas state 12 or 13 suppresses
 * it. Scroll and timer state lives in static fields that both methods share and that belong to
 * whichever message heads each list. Helpers draw markup, outlined, boxed and wrapped text and a
 * spinner.
 */
package unnamed;

import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;

public final class TextPainter
{
    private static ObjectList mainQueue;
    private static ObjectList subQueue;
    private static ObjectList tipQueue;
    /**
     * Main-line position; the message is drawn at screenWidth minus this value, so growing it
     * moves the text left.
     */
    private static short textX;
    /**
     * Frames the head main message has been shown; it is reset to 0 whenever the head changes.
     */
    private static int frameCount;
    private static short textOffset;
    private static byte tipTimer;

    static
    {
        TimeZone.getDefault();
        mainQueue = new ObjectList();
        subQueue = new ObjectList();
        tipQueue = new ObjectList();
        textX = 0;
        frameCount = 0;
        textOffset = 0;
        // The first tip shown lasts 35 frames; after any removal the timer restarts at 100.
        tipTimer = 35;
    }

    /** Fills a rectangular region with the HUD background pattern (tile 15). */
    private static void drawTiledClip(Graphics g, int x, int y, int w, int h)
    {
        int saveX = g.getClipX();
        int saveY = g.getClipY();
        int saveW = g.getClipWidth();
        int saveH = g.getClipHeight();
        // The caller's clip is saved above and restored below, so only this rectangle is painted,
        // with tile 15 repeated every 10 pixels down.
        g.setClip(x, y, w, h);
        for(int i = 0; i < h; i += 10)
            g.drawImage(Resources.getImage(15), x, y + i, 0);
        g.setClip(saveX, saveY, saveW, saveH);
    }

    public static final void render(Graphics g)
    {
        // During the first 10 frames of a main message the other queues are not advanced
        advance:
        {
            // Advance/expire main-queue message scroll
            if(mainQueue.size > 0)
            {
                int textWidth = Region.font.stringWidth((String)mainQueue.get(0));
                // On the first frame a message that fits is centred: a 240 screen and a 100-pixel
                // message give textX 170, so the text starts at x 70. Wider text starts at x 0.
                if(frameCount == 0)
                    if(textWidth <= MainCanvas.screenWidth)
                        textX = (short)((MainCanvas.screenWidth >> 1) + (textWidth >> 1));
                    else
                        textX = (short)MainCanvas.screenWidth;
                if(++frameCount < 10)
                    break advance;
                // Wide text moves 2 pixels left per frame until textX reaches its width plus the
                // screen width, meaning it has left the left edge, and is then dropped. Text that
                // fits stays until frameCount passes 30.
                if(textX < textWidth + MainCanvas.screenWidth && textWidth > MainCanvas.screenWidth)
                    textX += 2;
                else
                if(textWidth > MainCanvas.screenWidth || frameCount > 30)
                {
                    Resources.hudBaseY = (short)MainCanvas.screenHeight;
                    frameCount = 0;
                    mainQueue.remove(0);
                }
            }
            // Advance/expire sub-queue message scroll
            if(subQueue.size > 0)
            {
                int subWidth = Region.font.stringWidth((String)subQueue.get(0));
                // Sub text enters from the right at 4 pixels per frame; a 60-pixel message on a
                // 240 screen passes in 75 frames and is dropped on the next frame.
                if(textOffset < subWidth + MainCanvas.screenWidth)
                    textOffset += 4;
                else
                {
                    Resources.hudBaseY = (short)MainCanvas.screenHeight;
                    textOffset = 0;
                    subQueue.remove(0);
                }
            }
            // Advance/expire tip queue timer
            if(tipQueue.size > 0)
                if(tipTimer > 0)
                {
                    // A tip is drawn once for each count left on the timer, and is removed on the
                    // frame after the timer reaches 0.
                    tipTimer--;
                } else
                {
                    tipTimer = 100;
                    tipQueue.remove(0);
                }
        }
        // Overlay drawing is skipped while state 12 is set, and the message bars below are skipped
        // while state 13 is set.
        if(!MainCanvas.hasState((byte)12))
            Overlay.draw(g);
        if(!MainCanvas.hasState((byte)13))
        {
            // hudBaseY is restored at the end, so it leaves the frame as the advance step set it.
            short savedState = Resources.hudBaseY;
            // The width check skips the final frame of a wide message, when the text has fully
            // left the screen but has not yet been removed.
            if(mainQueue.size > 0 && textX < Region.font.stringWidth((String)mainQueue.get(0)) + MainCanvas.screenWidth)
            {
                int barW = MainCanvas.screenWidth;
                int barH = Region.FONT_HEIGHT + 3 + 3;
                int barX = 0;
                // The main bar sits one font line plus 4 pixels above the sub bar, and each bar's
                // text starts 3 pixels below the bar's top.
                int barY = MainCanvas.screenHeight - 30 - (5 * Region.font.getHeight() + 10);
                drawTiledClip(g, barX, barY, barW, barH);
                drawMarkupText(g, MainCanvas.screenWidth - textX, MainCanvas.screenHeight - 30 - (5 * Region.font.getHeight() + 2 + 5), (String)mainQueue.get(0));
            }
            if(subQueue.size > 0 && textOffset >= 0)
            {
                int barW = MainCanvas.screenWidth;
                int barH = Region.FONT_HEIGHT + 3 + 3;
                int barX = 0;
                int barY = MainCanvas.screenHeight - 30 - (4 * Region.font.getHeight() + 6);
                drawTiledClip(g, barX, barY, barW, barH);
                drawMarkupText(g, MainCanvas.screenWidth - textOffset, MainCanvas.screenHeight - 30 - (4 * Region.font.getHeight() + 3), (String)subQueue.get(0));
            }
            if(tipQueue.size > 0 && tipTimer >= 0)
            {
                String tipText = (String)tipQueue.get(0);
                int tipW = 108;
                // The 108-pixel tip box is centred, so a 240 screen gives x 66. Its height is one
                // font line plus 1 pixel for each wrapped line.
                int tipX = MainCanvas.screenWidth - tipW >> 1;
                int tipY = 30;
                String[] lines = LayoutNode.wrapText(tipText, tipW, Region.font);
                int tipH = lines.length * (Region.font.getHeight() + 1);
                drawTiledClip(g, tipX, tipY, tipW, tipH);
                for(int i = -1; ++i < lines.length;)
                    drawTextAt(g, tipX + 1, tipY + i * (Region.font.getHeight() + 1), lines[i], 0xfdf680, Graphics.TOP | Graphics.LEFT);

            }
            Resources.hudBaseY = savedState;
        }
    }

    /** Clears all three message queues. */
    public static void clearAll()
    {
        mainQueue.clear();
        subQueue.clear();
        tipQueue.clear();
    }

    /**
     * Enqueues a text message for the appropriate display area.
     *
     * @param text    message text
     * @param msgType 1=sub, 5/6=main, 7=tip
     */
    public static void addMessage(String text, int msgType)
    {
        // Null or empty text is ignored, and so is any type other than 1, 5, 6 or 7.
        if(text == null || text.length() <= 0)
            return;
        if(msgType == 5 || msgType == 6)
        {
            mainQueue.add(text);
            // Each queue holds at most 10 messages. The oldest, at the head, is dropped first.
            // Dropping the head mid-scroll restarts the scroll for the next message.
            if(mainQueue.size > 10)
            {
                mainQueue.remove(0);
                frameCount = 0;
            }
            // frameCount is also reset when the queue goes from empty to one message.
            if(mainQueue.size == 1)
                frameCount = 0;
        }
        if(msgType == 1)
        {
            subQueue.add(text);
            if(subQueue.size > 10)
            {
                subQueue.remove(0);
                textOffset = 0;
            }
            return;
        }
        if(msgType == 7)
        {
            // Adding past 10 drops the oldest tip without touching tipTimer, so the new head
            // inherits the running countdown.
            tipQueue.add(text);
            if(tipQueue.size > 10)
                tipQueue.remove(0);
        }
    }

    /** Draws text with inline ^NN icon markers and #RRGGBB colour switches. */
    private static void drawMarkupText(Graphics g, int x, int y, String text)
    {
        // Icons and characters are placed one at a time: x grows by 15 for each icon and by each
        // character's width otherwise.
        y += Region.baseline;
        g.setColor(0xfdf680);
        int textLen = text.length();
        boolean overrideColor = false;
        boolean isColorCode = true;
        chars:
        for(int i = -1; ++i < textLen;)
        {
            char ch = text.charAt(i);
            if(ch == '^')
            {
                int iconIdx = 0;
                boolean valid = true;
                // The two digits after '^' form the index: "^03" gives 3 and draws from source
                // column 45. With "^12" the index is out of range, so the '^' falls through and is
                // drawn as a plain character.
                for(int digit = 0; ++digit <= 2;)
                {
                    if(i + digit >= textLen)
                    {
                        valid = false;
                        break;
                    }
                    char dc = text.charAt(i + digit);
                    if(dc < '0' || dc > '9')
                    {
                        valid = false;
                        break;
                    }
                    iconIdx += (dc - '0') * (digit == 1 ? 10 : 1);
                }

                if(valid && iconIdx >= 0 && iconIdx < 9)
                {
                    // The 14-pixel-high icon is centred vertically on the font height.
                    TileMap.drawTransformedImage(g, Resources.getImage(10), x, y + (Region.FONT_HEIGHT - 14 >> 1), iconIdx * 15, 0, 15, 14, 0);
                    x += 15;
                    i += 2;
                    continue;
                }
            }
            if(ch == '#')
            {
                isColorCode = true;
                Resources.hexBuffer.setLength(0);
                // Reads up to six characters after '#'. If the text ends first, the '#' is dropped
                // and the default colour is set.
                for(int ci = 0; ++ci < 7;)
                {
                    if(i + ci >= textLen)
                    {
                        g.setColor(0xfdf680);
                        continue chars;
                    }
                    char h = text.charAt(i + ci);
                    // A character outside the code range '0' to 'f' ends an active colour: the '#'
                    // is dropped and the default colour returns, so '#' followed by a space closes
                    // a coloured run. With no colour active, the '#' is drawn as text.
                    if(h < '0' || h > 'f')
                    {
                        if(overrideColor)
                        {
                            overrideColor = !overrideColor;
                            g.setColor(0xfdf680);
                            continue chars;
                        }
                        isColorCode = false;
                    }
                    Resources.hexBuffer.append(h);
                }

                // The six characters are parsed by Resources.parseColor, falling back to the default
                // colour 0xfdf680.
                if(isColorCode)
                {
                    i += 6;
                    overrideColor = true;
                    g.setColor(Resources.parseColor(Resources.hexBuffer.toString(), 0xfdf680));
                    Resources.hexBuffer.delete(0, Resources.hexBuffer.length());
                    continue;
                }
            }
            g.drawChar(ch, x, y, 0);
            x += g.getFont().charWidth(ch);
        }

    }

    /** Simple single-line text drawat baseline. */
    public static void drawTextAt(Graphics g, int x, int y, String text, int color, int anchor)
    {
        // y is shifted down by Region.baseline before drawing with the given anchor.
        y += Region.baseline;
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /** Draws outlined (stroked) text. */
    public static void drawOutlinedText(Graphics g, int x, int y, String text, int fillColor, int outlineColor, int anchor)
    {
        // The outline is the text drawn four times, one pixel left, right, up and down, with the
        // fill colour drawn last on top.
        g.setColor(outlineColor);
        y += Region.baseline;
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(fillColor);
        g.drawString(text, x, y, anchor);
    }

    /** Draws a filled text box with wrapped, centred lines. */
    public static void drawTextBox(Graphics g, int x, int y, String text, int maxWidth)
    {
        String[] lines = LayoutNode.wrapText(text, maxWidth, Region.font);
        int totalH = lines.length * Region.FONT_HEIGHT;
        g.setColor(7498083);
        // The background starts one pixel below y, while the text rows start at y, each
        // FONT_HEIGHT tall.
        g.fillRect(x, y + 1, maxWidth, totalH);
        // Centring example: a 60-pixel line in a 100-pixel box starts 20 pixels in.
        g.setColor(-1);
        // Each line is centred within maxWidth.
        for(int i = 0; i < lines.length; i++)
            g.drawString(lines[i], x + (maxWidth - Region.font.stringWidth(lines[i]) >> 1), y + i * Region.FONT_HEIGHT, Graphics.TOP | Graphics.LEFT);

    }

    /** Draws a simple spinner (animated loading icon). */
    public static void drawStatusIcon(Graphics g, int x, int y)
    {
        // Cycles over 10 frames: three frames each for source columns 67 and 88, two for 109, then
        // two more for 109 with transform 2. A negative frame count reaches default and draws
        // nothing.
        switch(MainCanvas.frameCount % 10)
        {
        default:
            break;

        case 0:
        case 1:
        case 2:
            TileMap.drawTransformedImage(g, Resources.getImage(7), x, y, 67, 0, 21, 21, 0);
            break;

        case 3:
        case 4:
        case 5:
            TileMap.drawTransformedImage(g, Resources.getImage(7), x, y, 88, 0, 21, 21, 0);
            break;

        case 6:
        case 7:
            TileMap.drawTransformedImage(g, Resources.getImage(7), x, y, 109, 0, 21, 21, 0);
            break;

        case 8:
        case 9:
            TileMap.drawTransformedImage(g, Resources.getImage(7), x, y, 109, 0, 21, 21, 2);
            break;
        }
    }

    /** Draws a centred one-key auto-play notice (press # to cancel) while it is active. */
    public static void drawPauseMessage(Graphics g)
    {
        if(Resources.player.pauseShown)
        {
            String text = "一键挂机中,按#键取消挂机";
            // The box is six font heights plus 2 wide and is centred on both axes; the text sits 2
            // pixels in from its left edge.
            int maxWidth = Region.font.getHeight() * 6 + 2;
            String[] lines = LayoutNode.wrapText(text, maxWidth, Region.font);
            int totalH = lines.length * (Region.font.getHeight() + 1);
            int x = MainCanvas.screenWidth - maxWidth >> 1;
            int y = MainCanvas.screenHeight - totalH >> 1;
            drawTiledClip(g, x, y, maxWidth, totalH);
            for(int i = -1; ++i < lines.length;)
                drawTextAt(g, x + 2, y + i * (Region.font.getHeight() + 1), lines[i], 0xfdf680, Graphics.TOP | Graphics.LEFT);

        }
    }
}
