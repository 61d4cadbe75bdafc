/*
 * Keeps a static list of sprites and draws them over a translucent minimap in the top-right corner
 * of the HUD while option 64 is on. rebuildImages turns the tile map's solid cells into two cached
 * images, split at half the map height, and empties the sprite list, so sprites must be added
 * again after each rebuild. drawPanel lays down the images, then every listed sprite, then a self
 * marker moved to the player's tile, and finally the status text below the map.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Radar
{

    private static ObjectList entries = new ObjectList();
    private static Sprite selfEntity;
    private static Image topImage;
    private static Image bottomImage;

    /**
     * The self marker gets colour 255 and kind 1 once, when the class loads.
     */
    static
    {
        (selfEntity = new Sprite()).color = 255;
        selfEntity.kind = 1;
    }

    public static void addEntry(Sprite entry)
    {
        entries.add(entry);
    }

    public static void removeEntry(long tag)
    {
        // Only the first sprite with the tag is removed, and returning right after the removal
        // keeps this cached count from going stale.
        int count = entries.size;
        for(int ri = -1;++ri < count;)
        {
            if(((Sprite)entries.get(ri)).tag == tag)
            {
                entries.remove(ri);
                return;
            }
        }
    }

    /** Draws the minimap panel in the top-right corner of the HUD. */
    public static void drawPanel(Graphics g)
    {
        if(!Resources.isOptionOn(64))
            return;
        int mapW = TileMap.mapWidth;
        int mapH = TileMap.mapHeight;
        // The panel's left edge leaves a 5-pixel margin, so a 240-wide screen and a 64-wide map
        // give x = 171.
        int panelX = MainCanvas.screenWidth - mapW - 5;
        if(topImage != null)
            g.drawImage(topImage, panelX, 2, 0);
        if(bottomImage != null)
            g.drawImage(bottomImage, panelX, 2 + topImage.getHeight(), 0);
        g.setColor(0);
        g.drawRect(panelX - 2, 0, mapW + 3, mapH + 3);
        for(int i = 0; i < entries.size; i++)
        {
            Sprite ent = (Sprite)entries.get(i);
            ent.draw(g, panelX);
        }

        selfEntity.setTilePosition(Resources.player.x, Resources.player.y);
        selfEntity.draw(g, panelX);
        int labelY = 2 + topImage.getHeight();
        if(bottomImage != null)
            labelY += bottomImage.getHeight();
        int labelW = Region.font.stringWidth(Resources.statusText);
        int origColor = g.getColor();
        g.setColor(0);
        // Black text one pixel right and down, then white text over it, gives a drop shadow; the
        // caller's colour is restored afterwards.
        g.drawString(Resources.statusText, MainCanvas.screenWidth - labelW + 1, labelY + 1, 0);
        g.setColor(-1);
        g.drawString(Resources.statusText, MainCanvas.screenWidth - labelW, labelY, 0);
        g.setColor(origColor);
    }

    /** Rebuilds the cached minimap images from the current tile map. */
    public static void rebuildImages()
    {
        int mapH = TileMap.mapHeight;
        int mapW = TileMap.mapWidth;
        // An odd height of 9 gives a top image of 4 rows and a bottom image of 5.
        int top = mapH >> 1;
        int topPixels[] = new int[mapW * top];
        int y;
        for(y = 0; y < top; y++)
        {
            for(int x = 0; x < mapW; x++)
                if(Resources.isSolid(x, y))
                    topPixels[y * mapW + x] = 0x6f99ccff;
                else
                    topPixels[y * mapW + x] = 0x6f000000;

        }

        topImage = null;
        topImage = Image.createRGBImage(topPixels, mapW, top, true);
        int bottomPixels[] = new int[mapW * (mapH - top)];
        // y carries on from the top loop, and subtracting the top image's pixel count maps row
        // `top` to row 0 of the bottom array.
        while(y < mapH) 
        {
            for(int x = 0; x < mapW; x++)
                if(Resources.isSolid(x, y))
                    bottomPixels[y * mapW + x - topPixels.length] = 0x6f99ccff;
                else
                    bottomPixels[y * mapW + x - topPixels.length] = 0x6f000000;

            y++;
        }
        bottomImage = null;
        bottomImage = Image.createRGBImage(bottomPixels, mapW, mapH - top, true);
        if(entries.size > 0)
            entries.clear();
    }

    /** Finds an entry by unique ID, or null if not found. */
    public static Sprite findEntry(long id)
    {
        if(entries.size <= 0)
            return null;
        for(int i = -1; ++i < entries.size;)
        {
            Sprite spr = (Sprite)entries.get(i);
            if(spr.tag == id)
                return spr;
        }

        return null;
    }    
}
