/*
 * Holds one static tile map with its camera and sprite list. loadMap parses a map record from a
 * byte array into cell, tile-set and palette tables and spawns the map's objects, and prepareTiles
 * must run after it to load tile images, build the tile lookup and snap the camera to the player.
 * followSprite moves offsetX and offsetY each frame. drawMap keeps the visible cells in a wrapping
 * off-screen buffer, repainting only newly exposed columns and rows, then copies it to the screen.
 * Sprites are queued by addSprite in a min-heap on y and painted in that order by drawSprites, and
 * drawCellTop paints tall upper tiles straight to the screen at camera coordinates.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

	// Attributes
	private static byte[] cells;
	/**
	 * Two bytes per global tile number: the tile set it belongs to and its index inside that set,
	 * built by prepareTiles.
	 */
	private static byte[] tileLookup;
	/**
	 * Two bytes per tile set: the tile height in pixels read from the map data, and the tiles per
	 * image row, which prepareTiles computes as image width >> tileShift.
	 */
	private static byte[] tileSetInfo;
	private static int mapPixelWidth;
	private static int mapPixelHeight;
	public static int offsetX;
	public static int offsetY;
	private static Graphics graphics;
	/**
	 * Off-screen buffer of width by height pixels, used as a ring: cell positions wrap by modulo,
	 * so scrolling never shifts its contents.
	 */
	private static Image image;
	private static Image[] tileImages;
	/**
	 * Makes the next drawMap repaint the whole visible range; set when the tile size changes and
	 * on every instant camera jump.
	 */
	private static boolean needsRedraw;
	/**
	 * Min-heap on y, filled by addSprite and emptied by drawSprites.
	 */
	public static GameObject[] sprites = new GameObject[50];
	public static int spriteCount;
	public static int[] imageIds;
	private static int[] paletteIds;
	/**
	 * Bit 1 and bit 2 mean the map is narrower or shorter than the screen, so that axis is
	 * centered and never scrolls; bit 4 comes from the high bit of a byte in the map data; bit 8
	 * tells prepareTiles a new map needs its images.
	 */
	private static byte flags;
	private static int layerCount;
	/**
	 * Buffer size: screen size plus two tiles, rounded down to a whole tile.
	 */
	private static int width;
	private static int height;
	/**
	 * Inclusive range of tile columns and rows currently painted in the buffer.
	 */
	private static int drawnLeft;
	private static int drawnTop;
	private static int drawnRight;
	private static int drawnBottom;
	public static int tileShift;
	private static int viewWidth;
	private static int viewHeight;
	public static int mapWidth;
	public static int mapHeight;
	public static int tileWidth;
	private static int tileHeight;
	/**
	 * While positive, followSprite shakes the view vertically by 8 pixels and counts this down.
	 */
	private static int shakeTicks;

	// Methods
	public static final int loadMap(byte[] data, boolean newMap) {
		// The map's objects are cleared whenever a map was loaded before, even on a reload.
		if (cells != null || tileLookup != null || tileSetInfo != null) {
			Resources.objects.clear();
		}
		if (newMap) {
			// prepareTiles reads this bit to decide whether to load images and rebuild tables.
			flags |= 8;
		} else {
			flags &= ~8;
		}
		// The old tables are dropped before the new ones are allocated, so both need not be in
		// memory at once.
		if (newMap) {
			cells = null;
			tileLookup = null;
			tileSetInfo = null;
			System.gc();
			Thread.yield();
		}
		byte newTileWidth = data[0];
		byte newTileHeight = data[1];
		if (newTileWidth != tileWidth || newTileHeight != tileHeight) {
			tileWidth = newTileWidth;
			tileHeight = newTileHeight;
			// With a 176 pixel screen and 16 pixel tiles, 176 + 32 - 1 = 207 masked to 192, twelve
			// tiles; the mask only rounds correctly for power-of-two tile sizes.
			width = MainCanvas.screenWidth + (tileWidth << 1) - 1 & ~(tileWidth - 1);
			height = MainCanvas.screenHeight + (tileHeight << 1) - 1 & ~(tileHeight - 1);
			graphics = (image = Image.createImage(width, height)).getGraphics();
			needsRedraw = true;
		}

		int pos = 2;
		// tileShift becomes log2 of the tile width
		int value = tileWidth;
		int level = 0;

		int threshold;
		// Binary search over powers of two: for 16, the threshold goes 0x100 to 16, 16 >= 16 adds
		// 4 and moves it to 64, then 32, and 16 < 32 leaves 4; widths that are not powers of two
		// round down, so 24 also gives 4.
		if (value >= 0x10000) {
			level += 16;
			threshold = 0x1000000;
		} else {
			threshold = 0x100;
		}

		if (value >= threshold) {
			level += 8;
			threshold <<= 4;
		} else {
			threshold >>= 4;
		}

		if (value >= threshold) {
			level += 4;
			threshold <<= 2;
		} else {
			threshold >>= 2;
		}

		if (value >= threshold) {
			level += 2;
			threshold <<= 1;
		} else {
			threshold >>= 1;
		}

		if (value >= threshold) {
			++level;
		}

		tileShift = level;
		mapWidth = data[pos++] & 255;
		mapHeight = data[pos++] & 255;
		// Both pixel sizes use the shift derived from the tile width.
		mapPixelWidth = mapWidth << tileShift;
		mapPixelHeight = mapHeight << tileShift;
		layerCount = data[pos++];
		if (newMap) {
			// layerCount + 1 bytes per cell.
			cells = new byte[mapWidth * (mapHeight * (layerCount + 1))];
			System.arraycopy(data, pos, cells, 0, cells.length);
		}

		// On a reload the previous cells array supplies this length, so the record must describe a
		// map of the same size.
		pos += cells.length;
		byte tileSetCount = data[pos++];
		if (newMap) {
			tileSetInfo = new byte[tileSetCount << 1];
			int set = -1;

			while (++set < tileSetCount) {
				tileSetInfo[set << 1] = data[pos++];
			}
		} else {
			pos += tileSetCount;
		}

		if (newMap) {
			int[] setIds = new int[tileSetCount];
			Image[] images = new Image[tileSetCount];
			int set = -1;

			while (++set < tileSetCount) {
				// pos is not moved here; the ids are skipped after this block.
				setIds[set] = data[pos + set] & 255;
			}

			// An old Image is reused for each new set whose id matches one of the old ids; the old
			// array is then cleared.
			if (imageIds != null) {
				// reuse already loaded images whose ids are still needed
				int index = -1;

				while (++index < setIds.length) {
					int found = -1;
					int old = -1;

					while (++old < imageIds.length) {
						if (setIds[index] == imageIds[old]) {
							found = old;
							break;
						}
					}

					if (found >= 0) {
						images[index] = tileImages[found];
					}
				}

				index = -1;

				while (++index < tileImages.length) {
					tileImages[index] = null;
				}

				tileImages = null;
			}

			tileImages = images;
			imageIds = setIds;
		}

		// On a reload imageIds still holds the previous map's ids, so their count skips this
		// section.
		pos += imageIds.length;
		int paletteCount = data[pos++] & 255;
		if (newMap) {
			paletteIds = new int[paletteCount];
			int index = -1;

			while (++index < paletteCount) {
				paletteIds[index] = data[pos + index] & 255;
			}

			Resources.palettes.apply(paletteIds);
		}

		pos += paletteIds.length;
		// The high bit of this byte sets flag 4 and the other bits are ignored.
		if (data[pos] >>> 7 == 0) {
			flags &= ~4;
		} else {
			flags |= 4;
		}

		++pos;
		// The objects begin one byte after the count; the method returns the position of the count
		// byte itself.
		int objectCount = data[pos];
		// Resources.buffer is borrowed to parse the objects in data; its own bytes are put back
		// afterwards.
		byte[] dataBackup = Resources.buffer.data;
		Resources.buffer.reset();
		// Pointing the shared buffer at data lets the message handler read objects with its usual
		// reader.
		Resources.buffer.data = data;
		Resources.buffer.setLimit(data.length);
		Resources.buffer.skip(pos + 1);
		Frames.load();

		for (int remaining = objectCount; remaining > 0; --remaining) {
			// Each handler call with message 35 is expected to consume one object's bytes from the
			// buffer.
			Stream.handleMessage(35, Resources.buffer);
		}

		Resources.buffer.data = dataBackup;
		Resources.buffer.reset();
		return pos;
	}

	public static final void prepareTiles() {
		if ((flags & 8) != 0) {
			tileImages = Resources.loadImages("/mi", tileImages, imageIds, 1);
			Resources.loadedCount += imageIds.length;
			int set = -1;

			while (++set < tileImages.length) {
				// Tiles per image row for each set.
				tileSetInfo[(set << 1) + 1] = (byte) (tileImages[set].getWidth() >> tileShift);
			}

			// running total of tiles up to and including each tile set
			int[] tileEnds = new int[tileImages.length];
			int previous = 0;
			set = -1;

			while (++set < tileImages.length) {
				if (set - 1 >= 0) {
					previous = tileEnds[set - 1];
				}
				// Sets of 8 and 12 tiles give tileEnds {8, 20}: image height over tile height,
				// times tiles per row, added to the previous total.
				tileEnds[set] = previous + tileImages[set].getHeight() / tileSetInfo[set << 1] * tileSetInfo[(set << 1) + 1];
			}

			tileLookup = new byte[tileEnds[tileEnds.length - 1] << 1];
			int tile = -1;

			// tileLookup is twice the tile count long, so indices past the last tile find no owner
			// and skip to the next index.
			outer:
			while (++tile < tileLookup.length) {
				int owner = -1;

				do {
					++owner;
					if (owner >= tileEnds.length) {
						continue outer;
					}
				} while (tile >= tileEnds[owner]);

				// With tileEnds {8, 20}, tile 10 stops at owner 1 and gets local index 10 - 8 = 2.
				tileLookup[tile << 1] = (byte) owner;
				if (owner == 0) {
					tileLookup[(tile << 1) + 1] = (byte) tile;
				} else {
					tileLookup[(tile << 1) + 1] = (byte) (tile - tileEnds[owner - 1]);
				}
			}

			// A 10-tile map with 16 pixel tiles on a 176 pixel screen gives viewWidth 160 and
			// offsetX -8, centering the map with 8 pixel margins that drawMap fills black.
			if (mapWidth << tileShift <= MainCanvas.screenWidth) {
				viewWidth = mapWidth << tileShift;
				offsetX = -(MainCanvas.screenWidth - viewWidth >> 1);
				flags |= 1;
			} else {
				viewWidth = MainCanvas.screenWidth;
				flags &= ~1;
			}

			if (mapHeight << tileShift <= MainCanvas.screenHeight) {
				viewHeight = mapHeight << tileShift;
				offsetY = -(MainCanvas.screenHeight - viewHeight >> 1);
				flags |= 2;
			} else {
				viewHeight = MainCanvas.screenHeight;
				flags &= ~2;
			}

			Resources.palettes.restore(paletteIds);
		} else {
			Resources.loadedCount += imageIds.length;
		}

		// Snaps the camera to the player and marks the buffer for a full repaint.
		followSprite(Resources.player, true);
		System.gc();
		Thread.yield();
	}

	/**
	 * Returns delta unchanged when its magnitude is at most margin's; otherwise a step of 1, 2 or 4
	 * by how far it exceeds margin, plus margin when margin shares its sign: 50 with 8 gives 12, 10
	 * with 8 gives 9.
	 */
	public static final int easeStep(int delta, int margin) {
		if (Math.abs(delta) > Math.abs(margin)) {
			if (margin != 0 && delta / margin > 0) {
				delta -= margin;
			}

			if (delta > 0) {
				delta = delta < 8 ? 1 : (delta < 32 ? 2 : 4);
				if (margin > 0) {
					delta += margin;
				}
			} else {
				delta = delta > -8 ? -1 : (delta > -32 ? -2 : -4);
				if (margin < 0) {
					delta += margin;
				}
			}
		}

		return delta;
	}

	public static final void followSprite(GameObject sprite, boolean instant) {
		// Distance from the current view center to the sprite.
		int x = sprite.x - MainCanvas.screenWidth / 2 - offsetX;
		int y = sprite.y - MainCanvas.screenHeight / 2 - offsetY;
		if (instant) {
			needsRedraw = true;
			// An instant jump is not clamped to the map edges.
			if ((flags & 1) == 0) {
				offsetX += x;
			}

			if ((flags & 2) == 0) {
				offsetY += y;
			}
		} else {
			if ((flags & 1) == 0) {
				// Margin 8 in the direction of travel: a distance of 5 is covered at once, 10
				// moves 9 pixels and 50 moves 12.
				offsetX += easeStep(x, x < 0 ? -8 : 8);
				if (offsetX < 0) {
					offsetX = 0;
				} else if (offsetX > mapPixelWidth - MainCanvas.screenWidth) {
					offsetX = mapPixelWidth - MainCanvas.screenWidth;
				}
			}

			if ((flags & 2) == 0) {
				offsetY += easeStep(y, y < 0 ? -8 : 8);
				if (shakeTicks > 0) {
					// Odd counts add 8 and even counts subtract 8, so the view bounces as the
					// count runs down.
					offsetY += shakeTicks % 2 == 1 ? 8 : -8;
					--shakeTicks;
				}

				// Clamping after the shake keeps the view inside the map.
				if (offsetY < 0) {
					offsetY = 0;
				} else if (offsetY > mapPixelHeight - MainCanvas.screenHeight) {
					offsetY = mapPixelHeight - MainCanvas.screenHeight;
				}
			}
		}
	}

	public static final void drawMap(Graphics g) {
		int left = offsetX >> tileShift;
		int top = offsetY >> tileShift;
		// Inclusive tile range; right and bottom can name a partly visible tile one past the view.
		int right = offsetX + viewWidth >> tileShift;
		int bottom = offsetY + viewHeight >> tileShift;
		if (needsRedraw) {
			needsRedraw = false;
			drawCells(graphics, left, top, right, bottom);
			drawnLeft = left;
			drawnTop = top;
			drawnRight = right;
			drawnBottom = bottom;
		} else {
			// only the columns and rows that scrolled into view are drawn into the buffer
			if (drawnLeft != left || drawnRight != right) {
				int from;
				int to;
				// When the range moved toward larger columns, the columns after drawnRight are
				// new; otherwise those before drawnLeft are.
				if (drawnLeft < left || drawnRight < right) {
					from = drawnRight + 1;
					to = right;
				} else {
					from = left;
					to = drawnLeft - 1;
				}

				drawCells(graphics, from, top, to, bottom);
				drawnLeft = left;
				drawnRight = right;
			}

			if (drawnTop != top || drawnBottom != bottom) {
				int from;
				int to;
				if (drawnTop < top || drawnBottom < bottom) {
					from = drawnBottom + 1;
					to = bottom;
				} else {
					from = top;
					to = drawnTop - 1;
				}

				// Rows use the new column range, so the newly drawn columns above are not drawn
				// twice in a cross.
				drawCells(graphics, left, from, right, to);
				drawnTop = top;
				drawnBottom = bottom;
			}
		}

		// The view maps into the buffer by modulo; when the right or bottom edge wraps past the
		// source start, the copy splits into two or four pieces.
		int srcLeft = offsetX % width;
		int srcTop = offsetY % height;
		int srcRight = (offsetX + viewWidth) % width;
		int srcBottom = (offsetY + viewHeight) % height;
		if (srcRight > srcLeft) {
			if (srcBottom > srcTop) {
				drawTransformedImage(g, image, 0, 0, srcLeft, srcTop, viewWidth, viewHeight, 0);
			} else {
				drawTransformedImage(g, image, 0, 0, srcLeft, srcTop, viewWidth, viewHeight - srcBottom, 0);
				drawTransformedImage(g, image, 0, viewHeight - srcBottom, srcLeft, 0, viewWidth, srcBottom, 0);
			}
		} else if (srcBottom > srcTop) {
			// With width 192, offsetX 180 and viewWidth 176, srcLeft is 180 and srcRight 164: 12
			// pixels come from the buffer's right end and the other 164 from its start at x 12.
			drawTransformedImage(g, image, 0, 0, srcLeft, srcTop, viewWidth - srcRight, viewHeight, 0);
			drawTransformedImage(g, image, viewWidth - srcRight, 0, 0, srcTop, srcRight, viewHeight, 0);
		} else {
			drawTransformedImage(g, image, 0, 0, srcLeft, srcTop, viewWidth - srcRight, viewHeight - srcBottom, 0);
			drawTransformedImage(g, image, 0, viewHeight - srcBottom, srcLeft, 0, viewWidth - srcRight, srcBottom, 0);
			drawTransformedImage(g, image, viewWidth - srcRight, 0, 0, srcTop, srcRight, viewHeight - srcBottom, 0);
			drawTransformedImage(g, image, viewWidth - srcRight, viewHeight - srcBottom, 0, 0, srcRight, srcBottom, 0);
		}

		if ((flags & 1) != 0) {
			// When centered, -offsetX is the margin width on each side.
			fillArea(g, 0, 0, -offsetX, MainCanvas.screenHeight);
			fillArea(g, MainCanvas.screenWidth + offsetX, 0, -offsetX, MainCanvas.screenHeight);
		}

		if ((flags & 2) != 0) {
			fillArea(g, 0, 0, MainCanvas.screenWidth, -offsetY);
			fillArea(g, 0, MainCanvas.screenHeight + offsetY, MainCanvas.screenWidth, -offsetY);
		}
	}

	private static final void fillArea(Graphics g, int x, int y, int width, int height) {
		// The full-screen clip is set first so earlier clipping cannot hide the fill.
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		g.setColor(0);
		g.fillRect(x, y, width, height);
	}

	private static final void drawCells(Graphics g, int fromX, int fromY, int toX, int toY) {
		int clampedRight = toX >= 0 ? toX : 0;
		// A negative start clamps to 0 while the end moves out by the same amount, keeping the
		// span: columns -2 to 5 become 0 to 7.
		int right = fromX >= 0 ? clampedRight : clampedRight - fromX;
		int clampedBottom = toY >= 0 ? toY : 0;
		int bottom = fromY >= 0 ? clampedBottom : clampedBottom - fromY;
		int left = fromX >= 0 ? fromX : 0;
		int top = fromY >= 0 ? fromY : 0;
		// each cell holds three bytes: lower tile, upper tile and transforms
		int cell = (top * mapWidth + left) * 3;
		// Jumps from just past the last drawn column to the first column of the next row.
		int rowSkip = (mapWidth - 1 - right + left) * 3;
		// The buffer position of a cell is its pixel position modulo the buffer size.
		int bufferX = (left << tileShift) % width;
		int bufferY = (top << tileShift) % height;

		for (int row = top; row <= bottom; ++row) {
			int drawX = bufferX;
			for (int column = left; column <= right; ++column) {
				// Cells past the end of the array are skipped.
				if (cell < cells.length) {
					int lowerTile = cells[cell++] & 255;
					if (cell < cells.length) {
						int upperTile = cells[cell++] & 255;
						byte transforms = cells[cell++];
						if (lowerTile != 255) {
							// 255 marks an empty layer; the lower layer uses transform bits 0 and
							// 1, the upper layer bits 2 and 3.
							byte set = tileLookup[lowerTile << 1];
							Image tileImage = tileImages[set];
							byte index = tileLookup[(lowerTile << 1) + 1];
							byte columns = tileSetInfo[(set << 1) + 1];
							byte setHeight = tileSetInfo[set << 1];
							// Source y picks the bottom tileHeight pixels of a tile whose set
							// height may span several rows.
							drawTransformedImage(g, tileImage, drawX, bufferY, index % columns << tileShift, index / columns * setHeight + setHeight - tileHeight, tileWidth, tileHeight, transforms & 3);
						}

						if (upperTile != 255) {
							byte set = tileLookup[upperTile << 1];
							Image tileImage = tileImages[set];
							byte index = tileLookup[(upperTile << 1) + 1];
							byte columns = tileSetInfo[(set << 1) + 1];
							byte setHeight = tileSetInfo[set << 1];
							drawTransformedImage(g, tileImage, drawX, bufferY, index % columns << tileShift, index / columns * setHeight + setHeight - tileHeight, tileWidth, tileHeight, transforms >> 2 & 3);
						}

						// tall upper tiles of the following rows reach up into this cell
						int belowCell = cell - 2;
						int distance = 0;

						// Up to six rows below are checked for upper tiles taller than distance
						// times 16 pixels; for a 48 pixel tile, distance 1 draws the slice at y
						// offset 16 and distance 2 the slice at 0.
						while (++distance < 7 && (belowCell += mapWidth * 3) < cells.length) {
							int tile;
							if ((tile = cells[belowCell] & 255) != 255) {
								byte set = tileLookup[tile << 1];
								byte setHeight;
								if ((setHeight = tileSetInfo[set << 1]) > distance << 4) {
									Image tileImage = tileImages[set];
									byte columns = tileSetInfo[(set << 1) + 1];
									byte index;
									drawTransformedImage(g, tileImage, drawX, bufferY, (index = tileLookup[(tile << 1) + 1]) % columns << tileShift, index / columns * setHeight + setHeight - (distance + 1 << tileShift), tileWidth, tileHeight, cells[belowCell + 1] >> 2 & 3);
								}
							}
						}

						// Columns wrap around the ring buffer the same way rows do.
						if ((drawX += tileWidth) >= width) {
							drawX -= width;
						}
					}
				}
			}

			cell += rowSkip;
			if ((bufferY += tileHeight) >= height) {
				bufferY -= height;
			}
		}
	}

	/**
	 * Scans down from row for an upper tile taller than one 16 pixel row (distance times 16 pixels
	 * further down), paints the whole tile in screen coordinates with its bottom on its own cell's
	 * bottom, then resumes below that tile's cell; it stops when a column is out of range, the map
	 * ends or six further rows hold no tall tile.
	 */
	public static final void drawCellTop(Graphics g, int column, int row) {
		outer:
		while (column >= 0 && column <= mapWidth - 1 && row >= 0) {
			int distance = -1;

			while (++distance < 7) {
				if (row + distance > mapHeight - 1) {
					return;
				}

				int cell = ((row + distance) * mapWidth + column) * 3;
				int tile;
				if ((tile = cells[cell + 1] & 255) != 255) {
					byte set = tileLookup[tile << 1];
					byte setHeight = tileSetInfo[set << 1];
					if (setHeight > (distance == 0 ? 1 : distance) << 4) {
						byte index = tileLookup[(tile << 1) + 1];
						byte columns = tileSetInfo[(set << 1) + 1];
						byte transforms = cells[cell + 2];
						drawTransformedImage(g, tileImages[set], (column << tileShift) - offsetX, (row + distance << tileShift) - offsetY + tileHeight - setHeight, index % columns << tileShift, index / columns * setHeight, tileWidth, setHeight, transforms >> 2 & 3);
						row = row + distance + 1;
						continue outer;
					}
				}
			}

			return;
		}
	}

	public static final int getCellFlags(int x, int y) {
		if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight) {
			int index = y * mapWidth + x;
			// The third cell byte holds the two transforms in its low four bits; the bits above
			// are returned, and out-of-map cells give 0.
			return cells[index * 3 + 2] >>> 4;
		} else {
			return 0;
		}
	}

	public static final void drawSprites(Graphics g) {
		int viewX = offsetX;
		int viewY = offsetY;
		GameObject[] heap = sprites;

		// sprites are kept as a min-heap on y; pop and paint them in order
		for (int last = spriteCount - 1; last >= 0; --last) {
			// Pops the root, the smallest y, so sprites higher on the map are painted first and
			// lower ones over them.
			heap[0].paint(g, viewX, viewY);
			int parent = 0;
			heap[0] = heap[last];
			int child = 1;

			// child counts from one, so child - 1 and child are the zero-based left and right
			// children of parent; the entry sinks below the smaller child until neither child is
			// smaller.
			while ((child <<= 1) - 1 <= last - 1) {
				GameObject swap;
				if (child <= last - 1) {
					if (heap[child - 1].y > heap[child].y) {
						if (heap[parent].y > heap[child].y) {
							swap = heap[child];
							heap[child] = heap[parent];
							heap[parent] = swap;
							parent = child;
							++child;
							continue;
						}
					} else if (heap[parent].y > heap[child - 1].y) {
						swap = heap[child - 1];
						heap[child - 1] = heap[parent];
						heap[parent] = swap;
						parent = child - 1;
						continue;
					}
				} else if (heap[parent].y > heap[child - 1].y) {
					swap = heap[child - 1];
					heap[child - 1] = heap[parent];
					heap[parent] = swap;
					parent = child - 1;
					continue;
				}
				break;
			}
		}

		// The selected object gets a speech bubble only when it has flag 16 and both it and the
		// player are in stage 1.
		if (Selection.target != null && Resources.player.stage == 1 && Selection.target.stage == 1) {
			GameObject target = Selection.target;
			if ((target.flags & 16) != 0 && target.stage == 1 && Resources.player.stage == 1) {
				int x = target.x - viewX;
				int y = target.y - viewY;
				String[] lines = LayoutNode.wrapText(Resources.npcSpeech[target.kind], 160, Region.font);
				// The bubble starts 45 pixels left of the object, another 75 in the screen's right
				// quarter, and sits above the sprite unless the object is in the top two-fifths of
				// the screen.
				int dx = -45;
				int dy = target.sprite.deltaY - 10 - lines.length * Region.FONT_HEIGHT - 5;
				if (x >= MainCanvas.screenWidth * 3 / 4) {
					dx -= 75;
				}

				if (y <= (MainCanvas.screenHeight << 1) / 5) {
					dy += 20;
				}

				// The bubble bounds are stored on the object so code outside this method can read
				// them.
				target.bubbleX = x + dx - 1;
				target.bubbleY = y + dy - 1;
				// 162 pixels surround the 160 pixel wrap width with a one pixel border; it is
				// drawn black and filled white.
				target.bubbleWidth = 162;
				target.bubbleHeight = lines.length * Region.FONT_HEIGHT + 4;
				g.setColor(0);
				g.drawRoundRect(target.bubbleX, target.bubbleY, target.bubbleWidth, target.bubbleHeight, 2, 2);
				g.setColor(16777215);
				g.fillRoundRect(target.bubbleX + 1, target.bubbleY + 1, target.bubbleWidth - 1, target.bubbleHeight - 1, 2, 2);
				int line = -1;

				while (++line < lines.length) {
					g.setColor(5590067);
					g.drawString(lines[line], x + dx + 1, y + dy + line * Region.FONT_HEIGHT, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

	public static final void addSprite(GameObject sprite, boolean force) {
		if (force) {
			// When full, force overwrites the last heap slot and a normal call drops the sprite.
			if (spriteCount >= 50) {
				spriteCount = 49;
			}
		} else {
			if (spriteCount >= 50) {
				return;
			}
		}

		int index = spriteCount;
		sprites[index] = sprite;
		// parent is a one-based index; each halving gives the parent of the zero-based slot index.
		int parent = index + 1;
		GameObject[] heap = sprites;

		GameObject swap;
		// Example: adding y 5 to a heap of y {10, 20} at slot 2 halves parent 3 to 1, and 10 > 5
		// swaps it to the root.
		for (; (parent >>= 1) != 0 && heap[parent - 1].y > heap[index].y; index = parent - 1) {
			swap = heap[parent - 1];
			heap[parent - 1] = heap[index];
			heap[index] = swap;
		}

		++spriteCount;
	}

	public static final void drawTransformedImage(Graphics graphics, Image image, int x, int y, int sx, int sy, int sw, int sh, int transform) {
		// The caller's clip is saved and restored, so the temporary clip to the destination
		// rectangle does not leak.
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipW = graphics.getClipWidth();
		int clipH = graphics.getClipHeight();
		// sx * (sx >> 31) is 0 for non-negative sx and -sx for negative sx, so the clip grows by
		// that amount.
		sw += sx * (sx >> 31);
		sh += sy * (sy >> 31);
		switch (transform) {
			case 0:
				graphics.clipRect(x, y, sw, sh);
				// The whole image is drawn offset so source point (sx, sy) lands on (x, y), and
				// the clip keeps only the sw by sh part.
				graphics.drawImage(image, x - sx, y - sy, 0);
				break;
			case 1:
				graphics.clipRect(x, y, sw, sh);
				// Nokia DirectGraphics flips vertically, so the source rectangle's top lands at
				// image height - sy - sh from the top.
				DirectUtils.getDirectGraphics(graphics).drawImage(image, x - sx, y - (image.getHeight() - sy - sh), 0, 16384);
				break;
			case 2:
				graphics.clipRect(x, y, sw, sh);
				// Horizontal flip: the source column is mirrored across the image width instead.
				DirectUtils.getDirectGraphics(graphics).drawImage(image, x - (image.getWidth() - sx - sw), y - sy, 0, 8192);
				break;
			case 3:
				graphics.clipRect(x, y, sw, sh);
				DirectUtils.getDirectGraphics(graphics).drawImage(image, x - (image.getWidth() - sx - sw), y - (image.getHeight() - sy - sh), 0, 180);
				break;
			case 4:
				// Transforms 4 to 7 rotate by 90 or 270 degrees, so the clip swaps width and
				// height.
				graphics.clipRect(x, y, sh, sw);
				DirectUtils.getDirectGraphics(graphics).drawImage(image, x - sy, y - sx, 0, 8462);
				break;
			case 5:
				graphics.clipRect(x, y, sh, sw);
				DirectUtils.getDirectGraphics(graphics).drawImage(image, x - (image.getHeight() - sy - sh), y - sx, 0, 270);
				break;
			case 6:
				graphics.clipRect(x, y, sh, sw);
				DirectUtils.getDirectGraphics(graphics).drawImage(image, x - sy, y - (image.getWidth() - sx - sw), 0, 90);
				break;
			case 7:
				graphics.clipRect(x, y, sh, sw);
				DirectUtils.getDirectGraphics(graphics).drawImage(image, x - (image.getHeight() - sy - sh), y - (image.getWidth() - sx - sw), 0, 16654);
		}

		graphics.setClip(clipX, clipY, clipW, clipH);
	}

	public static void clearSprites() {
		int i = -1;

		// Every slot is cleared, not only the first spriteCount, so no old object stays
		// referenced.
		while (++i < sprites.length) {
			if (sprites[i] != null) {
				sprites[i] = null;
			}
		}

		spriteCount = 0;
	}

}
