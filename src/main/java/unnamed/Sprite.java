/*
 * Draws one marker for an object on a small map. Kinds 1 to 5 are 3x3 squares centred on the tile
 * position, and kind 1 is hidden on every fifth frame. Kind 6 and above draw part of image 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
	public byte kind;
	public int color;
	public long tag;
	private int tileX;
	private int tileY;

	/**
	 * Pixel coordinates are shifted right by TileMap.tileShift into map units.
	 */
	public final void setTilePosition(int x, int y) {
		tileX = x >> TileMap.tileShift;
		tileY = y >> TileMap.tileShift;
	}

	public final void draw(Graphics g, int offsetX) {
		g.setColor(color);

		if (kind == 1) {
			if ((MainCanvas.frameCount % 5) != 0) {
				g.fillRect(offsetX + tileX - 1, 2 + tileY - 1, 3, 3);
			}
		} else if (kind > 1 && kind < 6) {
			g.fillRect(offsetX + tileX - 1, 2 + tileY - 1, 3, 3);
		} else if (kind >= 6) {
			if (Resources.getImage(0) != null)
				TileMap.drawTransformedImage(g, Resources.getImage(0), offsetX
						+ tileX, 2 + tileY,
						(93 + (kind - 0x6) * 3), 0xc, 3, 8, 0);
		}
	}
}
