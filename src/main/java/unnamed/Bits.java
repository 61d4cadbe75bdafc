package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Bits
{
    public static long ids[] = null; // party member ids, 0 marks an empty slot
    public static byte stats[][] = null;

    private static long selectedId;

    public static void drawList(Graphics g)
    {
        if(ids == null)
            return;
        // Rows start at y 52 and are 21 px apart. Empty slots take no space, so the rows after
        // them move up.
        int y = 52;
        for(int i = -1; ++i < ids.length;)
        {
            if(ids[i] != 0L)
            {
                // One row: portrait, two bars (filled unless state is 2), icon, digits, selection mark
                TileMap.drawTransformedImage(g, Resources.getImage(13), 3, y, 38 + stats[i][4] * 19, 0, 19, 18, 0);
                TileMap.drawTransformedImage(g, Resources.getImage(0), 22, y, 62, 12, 24, 5, 0);
                // Status 2 draws no bars and shifts the drawn value by 13 instead of 5. Status 0
                // uses the brighter bar colours. The bar widths in pixels are stats[2] and
                // stats[3], drawn over a 24 px track.
                if(stats[i][4] != 2)
                {
                    g.setColor(stats[i][4] != 0 ? 0xc36e79 : 0xf9859e);
                    g.fillRect(22, y + 1, stats[i][2], 1);
                    g.setColor(stats[i][4] != 0 ? 0x723334 : 0xc92d34);
                    g.fillRect(22, y + 2, stats[i][2], 2);
                }
                TileMap.drawTransformedImage(g, Resources.getImage(0), 22, y + 5, 62, 12, 24, 5, 0);
                if(stats[i][4] != 2)
                {
                    g.setColor(stats[i][4] != 0 ? 0x7191b7 : 0x7fc5fa);
                    g.fillRect(22, y + 5 + 1, stats[i][3], 1);
                    g.setColor(stats[i][4] != 0 ? 0x314986 : 0x2785ef);
                    g.fillRect(22, y + 5 + 2, stats[i][3], 2);
                }
                if(stats[i][4] != 2)
                    DigitPainter.drawValue(g, 6, y + 3, stats[i][0] + 5);
                else
                    DigitPainter.drawValue(g, 6, y + 3, stats[i][0] + 13);
                DigitPainter.drawDigit(g, Resources.getImage(3), stats[i][1], 20, y + 11, 3);
                if(ids[i] == selectedId)
                    TileMap.drawTransformedImage(g, Resources.getImage(0), 3, y + 11, 86, 13, 7, 7, 0);
                y += 21;
            }
        }

        // When the player is the selected id, the marker is drawn beside the player's own frame
        // instead of on a list row.
        if(Resources.player.uid == selectedId)
            TileMap.drawTransformedImage(g, Resources.getImage(0), 17, 22, 86, 13, 7, 7, 0);
    }

    public static void setSelectedId(long uid)
    {
        selectedId = uid;
    }

    /** Adds a party member to the first free slot; the three slots are allocated on first use. */
    public static void addItem(long uid, byte glyph, byte level, byte hp, byte mp, byte status)
    {
        if(ids == null)
        {
            ids = new long[3];
            stats = new byte[3][5];
        }
        // A uid already present is ignored. When all three slots are taken, the new member is
        // dropped silently.
        for(int i = -1; ++i < ids.length;)
            if(ids[i] == uid)
                return;

        for(int i = -1; ++i < ids.length;)
            if(ids[i] == 0L)
            {
                ids[i] = uid;
                stats[i][0] = glyph;
                stats[i][1] = level;
                stats[i][2] = hp;
                stats[i][3] = mp;
                stats[i][4] = status;
                return;
            }

    }

    /** Updates an existing party member's stats. */
    public static void updateItem(long uid, byte hp, byte mp, byte level, byte status)
    {
        if(ids == null)
            return;
        for(int i = -1; ++i < ids.length;)
            if(ids[i] == uid)
            {
                stats[i][1] = level;
                stats[i][2] = hp;
                stats[i][3] = mp;
                stats[i][4] = status;
                return;
            }

    }

    /** Removes the party member with the given UID (sets to 0). */
    public static void removeItem(long uid)
    {
        if(ids == null)
            return;
        for(int i = -1; ++i < ids.length;)
            if(ids[i] == uid)
            {
                ids[i] = 0L;
                return;
            }

    }

    /** Returns true if the list exists, the player is not the selected member and the player's byte 15 is 1. */
    public static boolean isActive()
    {
        if(ids == null || stats == null)
            return false;
        if(selectedId == Resources.player.uid)
            return false;
        return PacketBuffer.byteAt(Resources.player.stats, 15) == 1;
    }

    /** Returns true if the given UID is in this party member list. */
    public static boolean containsId(long uid)
    {
        if(ids == null || stats == null)
            return false;
        for(int i = -1; ++i < ids.length;)
            if(ids[i] == uid)
                return true;

        return false;
    }
}
