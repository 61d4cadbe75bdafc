/*
 * Pooled world entity that is decoded from a PacketBuffer, stepped once per frame and painted with
 * its name, bars and effects. acquire and release recycle instances through a static free list,
 * and release also frees the attached chain and returns the path node. The flags word drives
 * everything: bit 2 marks the object alive, and update and paint choose their branch from the
 * other bits, so changing a bit changes both behaviour and drawing. Movement runs from
 * applyAnimation, which fills dx and dy, through move, which probes TileMap cells on a 16-pixel
 * grid.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameObject {
	public GameObject prev;	
	/**
	 * Link to the next free object while pooled; acquire and reset clear it, so a live object
	 * never points into the free list.
	 */
	public GameObject poolNext;
	
	public int typeId;
	
	public int x;
	public int y;

	public String text;
	/**
	 * Name pieces produced by splitLabels; slots 0 to 2 are read by paint and paintName, and until
	 * splitLabels runs the three slots stay null.
	 */
	private String[] labels = new String[3];
	
	/**
	 * Direction used by applyAnimation, move and the probes: 0 left, 1 up, 2 right, 3 down, as the
	 * dx and dy signs in applyAnimation show.
	 */
	public int facing;
	
	public long uid;
	
	/**
	 * Per-step motion in pixels, filled by applyAnimation and added to x and y by move; setFlipped
	 * negates dx when the sprite mirrors.
	 */
	private int dx;
	private int dy;
	public int speed;

	private int turn;
	
	/**
	 * Point the object walks toward; move clamps at it and arrived compares against it.
	 */
	public int targetX;
	public int targetY;

	/**
	 * Final destination of a path; setPosition and setTile write it, and handleState snaps back to
	 * it when the object leaves the view.
	 */
	public int homeX;
	public int homeY;
	
	/**
	 * 33-byte record read through PacketBuffer.byteAt; slots 2 and 3 are the bar fill widths in
	 * pixels (0 to 24 fit the bar), 5 picks a badge, 13 the icon, 16 the name colour code and 20
	 * holds bit flags.
	 */
	public byte[] stats;
	
	/**
	 * Bit set driving update and paint. Without bit 2 update returns at once, and the holder of a
	 * linked or attached object drops it once the bit is cleared. The other bits pick the update
	 * branch in a fixed precedence, so an object with several of them runs only the first matching
	 * branch.
	 */
	public int flags;

	/**
	 * Path node held by this object; it goes back through PathFinder.recycleNode, as unclaimTile
	 * and arrived do, before the field is overwritten.
	 */
	public SearchNode tile;

	/**
	 * Head of a singly linked chain continued through each entry's own attached field; release
	 * frees the whole chain recursively.
	 */
	public GameObject attached;

	public byte[] params;

	public MovingSprite sprite;
	

	public int slot;

	public int side;
	/**
	 * GameObjects shown as 12-pixel icons in paint and updated after the owner in update.
	 */
	public ObjectList children;

	/**
	 * Icon cell in image 6, laid out four per row; -1 hides the icon.
	 */
	public byte iconIndex = -1;
	
	public GameObject mount;
	public GameObject companion;
	
	private GameObject guard;
	
	public GameObject escort;

	public int variant;

	public byte extraB;

	public byte marked;

	public boolean paused;

	/**
	 * Countdown read by updateChildren while paused; it drops by one per chain entry visited, not
	 * per frame.
	 */
	public int pauseTicks;

	/**
	 * Set to 1 after walking up and to 0 after walking down; chooseFacing then uses walk sequence
	 * 4 or 3 for sideways moves.
	 */
	public byte moodFlag;

	public int score;

	private byte icon;

	public int layout;
	public byte stage;
	

	short kind;
	
	public GameObject owner;
	
	public byte bonus;
	
	/**
	 * Bar values as last drawn; they catch up with stats 2 and 3 after five frames of difference,
	 * and the gap is painted in a darker colour meanwhile.
	 */
	public byte hpShown;
	private byte mpShown;
	
	public byte hpDelay;
	public byte mpDelay;
	
	public byte pending;
	
	public int bubbleX;
	
	public int bubbleY;
	
	public int bubbleWidth;
	
	public int bubbleHeight;
	
	/**
	 * Ring of eight floating numbers; per slot, 0 is the remaining life (drawn while above 0), 1
	 * and 2 the x and y offsets, 3 the value, 4 the side, 5 the kind, 6 a gate that must be
	 * positive and not 99, and 9 selects image 1 for Combat.drawNumber.
	 */
	public int[][] hitEffects = new int[8][10];
	
	/**
	 * Next slot of hitEffects to overwrite; wraps to 0 after the eighth.
	 */
	private byte effectCursor;

	// Free list of released objects, linked through poolNext.
	static GameObject pool;
	
	{
		this.bubbleX = 0;
		this.bubbleY = 0;
		this.bubbleWidth = 0;
		this.bubbleHeight = 0;
		
		this.iconIndex = -1;
	}
	
	/**
	 * Takes the head of the free list or allocates a new object, then clears links, flags, params,
	 * sprite and position so the caller starts with a detached object. typeId, stats, labels and
	 * hitEffects are not touched, so a recycled object keeps its last user's values until load or
	 * reset overwrites them.
	 */
	public static final GameObject acquire() {
		GameObject object;
		
		if (GameObject.pool == null) {
			object = new GameObject();
		} else {
			object = GameObject.pool;
		}
		
		// For a fresh object poolNext is null, so an empty pool stays empty; for a pooled one this
		// pops the head.
		GameObject.pool = object.poolNext;
		object.prev = null;
		object.poolNext = null;
		object.attached = null;
		object.text = null;
		object.flags = 0;
		object.params = null;
		object.mount = null;
		object.children = null;
		object.companion = null;
		object.guard = null;
		object.escort = null;
		object.owner = null;
		// setPosition also moves home and target to the origin, so no leftover destination
		// survives.
		object.setPosition(0, 0);
		object.sprite = null;
		object.bonus = 0;
		object.stage = 0;
		
		return object;
	}
	
	/**
	 * Returns an object and its whole attached chain to the free list; the recursion on attached
	 * frees those entries before this one. Linked objects such as mount, companion and owner are
	 * only unreferenced, not released. flags and stats keep their values until the next acquire.
	 */
	public static final void release(final GameObject object) {
		if (object.attached != null) {
			GameObject.release(object.attached);
		}
		
		if (object.mount != null) {
			object.mount = null;
		}
		
		if (object.children != null) {
			object.children = null;
		}
		
		if (object.companion != null) {
			object.companion = null;
		}
		
		if (object.guard != null) {
			object.guard = null;
		}
		
		if (object.escort != null) {
			object.escort = null;
		}
		
		if (object.owner != null) {
			object.owner = null;
		}
		
		// The tile is released before pooling so no pooled object still holds a path node.
		object.unclaimTile();
		
		if (object.bonus != 0) {
			object.bonus = 0;
		}

		if (object.stage != 0) {
			object.stage = 0;
		}

		// The player object is never put back into the pool.
		if (object == Resources.player) {
			object.prev = null;
			object.poolNext = null;
			object.attached = null;
			return;
		}
		
		// Pushes onto the head, so the most recently released object is the next one acquire hands
		// out.
		object.poolNext = GameObject.pool;
		GameObject.pool = object;
	}
	
	/**
	 * Clears in place like acquire, and also empties the children list, the pending byte and every
	 * hit effect, then rewinds the effect cursor; the attached chain is only unreferenced, not
	 * released.
	 */
	public final void reset() {
		this.prev = null;
		this.poolNext = null;
		this.attached = null;
		
		this.text = null;
		
		this.flags = 0;
		
		this.params = null;
		
		this.mount = null;
		
		if (this.children != null) {
			this.children.clear();
			this.children = null;
		}
		
		this.companion = null;
		this.guard = null;
		
		this.escort = null;
		
		this.owner = null;
		
		this.setPosition(0, 0);
		
		this.sprite = null;
		
		this.bonus = 0;

		this.stage = 0;
		
		this.pending = 0;
		
		this.unclaimTile();
		
		int index = -1;
		// Only the life slot is zeroed, which is enough for paintHitEffects to skip the entry.
		while (++index < this.hitEffects.length) {
			if (this.hitEffects[index][0] > 0) {
				this.hitEffects[index][0] = 0;
			}
		}
		
		this.effectCursor = 0;
	}
	
	/**
	 * Also marks the object alive with bit 2 and loads the sprite sequence for this type on first
	 * use, so the sequence exists before the sprite is pointed at it.
	 */
	public final void setType(final int typeId) {
		this.typeId = typeId;
		
		this.flags |= 2;
		
		if (Resources.sprites.sequences[typeId] == null) {
			Resources.sprites.load(new int[] { typeId });
		}
		
		if (this.sprite == null) {
			this.sprite = new MovingSprite();
		}
		
		this.sprite.sequence = Resources.sprites.sequences[typeId];
	}
	
	/**
	 * Reads, in order, a type byte, a string, x and y shorts, a speed byte and a stats byte;
	 * objects with bit 4 then read one more byte for stats slot 0 and an int layout, and objects
	 * with bit 16 read a kind byte. Each read advances the buffer, so an extra or skipped read
	 * shifts every later field.
	 */
	public final void load(final PacketBuffer reader, final int flags) {
		int serializedStats;
		
		this.flags |= flags;
		
		this.setType(reader.getUnsignedByte());
		
		this.text = reader.getString();
		
		this.x = reader.getShort();
		this.y = reader.getShort();
		
		this.speed = reader.getByte();
		
		serializedStats = reader.getUnsignedByte();
		// A fresh array per load, so earlier stat values never carry into this object.
		stats = new byte[33];
		
		if ((this.flags & 0x4) != 0) {
			// With bit 4 the speed byte is split: the low nibble becomes the name colour code in
			// stats 16 and the high nibble the speed. For 0x35, stats 16 gets 5 and speed becomes
			// 3.
			PacketBuffer.setByteAt(this.stats, 16, this.speed & 0xF);
			this.speed >>= 4;
			this.speed &= 0xF;
			
			{
				// Low nibble 6 sets bit 32 of stats 20, which paintName uses to draw labels[1] in
				// red; 7 sets bit 2.
				if ((serializedStats & 0xF) == 6) {
					int value = PacketBuffer.byteAt(this.stats, 20);
					value |= 32;
					
					PacketBuffer.setByteAt(this.stats, 20, value);
				} else if ((serializedStats & 0xF) == 7) {
					int value = PacketBuffer.byteAt(this.stats, 20);
					value |= 2;
					
					PacketBuffer.setByteAt(this.stats, 20, value); 
				}
			}

			serializedStats >>= 4;
			serializedStats &= 0xF;
		
			// Saves the base type before setLayout can swap the type for a layout variant, so a
			// later layout with a zero top nibble can restore it.
			this.variant = this.typeId;
			
			this.splitLabels();
			
			// The high nibble of the stats byte is the icon number; loadIcon copies it into icon
			// straight after.
			PacketBuffer.setByteAt(this.stats, 13, serializedStats);
			
			this.loadIcon();
			
			PacketBuffer.setByteAt(this.stats, 0, reader.getByte());
			
			this.setLayout(reader.getInt());
			
			if (Bits.containsId(this.uid)) {
				{
					// Replaces every other bit of stats 20, including the ones set from the low
					// nibble above.
					PacketBuffer.setByteAt(this.stats, 20, 16);
				}
			}
		}
		
		// With flag 4 also set, serializedStats holds only the high nibble here. Values outside
		// npcSpeech fall back to 3.
		if ((this.flags & 16) != 0) {
			this.kind = (short)(serializedStats < 255 && serializedStats < Resources.npcSpeech.length ? serializedStats : 3);
			
			{
				int kind;
		
				// Kind byte 3, 1 or 4 swaps bit 16 for 0x200, 0x80 or 0x100, which update treats
				// as a report-on-each-contact trigger, a one-shot trigger and a state-driven
				// object; any other value keeps bit 16.
				if ((kind = reader.getByte()) == 3) {
						this.flags &= ~16;
						
						this.flags |= 0x200;
				} else if (kind == 1) {
					this.flags &= ~16;
					
					this.flags |= 0x80;
				} else if (kind == 4) {
					this.flags &= ~16;
					
					this.flags |= 0x100;
				}
			}
		}
		
		// Starts sequence 0 with frame motion, picks a mirror side from frame parity, and
		// re-anchors home and target at the loaded point so no stale path remains.
		this.applyAnimation(0, 1, 0);
		
		this.setFlipped(MainCanvas.frameCount % 2 == 0);
		
		this.sprite.updateDelta();
		
		this.setPosition(this.x, this.y);
		
		this.flags |= 0x2;
	}
	
	/**
	 * Splits text on backticks, drops the first piece and keeps the rest in labels, then sets text
	 * to the last kept piece. For "n`a`b`c" the pieces are n, a, b and c, labels becomes {a, b, c}
	 * and text becomes "c". paint and paintName read three labels, so the text is expected to
	 * carry four pieces.
	 */
	public final void splitLabels() {
		final String separator = "`";
		final ObjectList labels = new ObjectList();
		int start = 0;
		int end = this.text.indexOf(separator);

		while (end < this.text.length() && end != -1) {
			labels.add(this.text.substring(start, end));
			
			start = end + separator.length();

			end = this.text.indexOf(separator, end + separator.length());
		}
		
		// start + 1 - separator.length() equals start for the one-character separator, so this
		// adds the tail after the last backtick.
		labels.add(this.text.substring(start + 1 - separator.length()));

		this.labels = new String[labels.size - 1];
		
		int i = 0;
		while (++i < labels.size) {
			this.labels[i - 1] = (String)labels.get(i);
		}
				
		this.text = this.labels[this.labels.length - 1 > 0 ? this.labels.length - 1 : 0];
	}
	
	/**
	 * Draws in screen space, with ox and oy as the position minus the camera. Outside state 13 the
	 * name is lifted by a size and type dependent height; while state 13 is active it draws the
	 * child icons, a blinking mark, the actor marker and the two bars instead. The attached chain,
	 * linked objects and hit effects follow the own sprite.
	 */
	public void paint(final Graphics graphics, final int cameraX, final int cameraY) {
		int ox, oy, i;
		final int off;
		
		ox = this.x - cameraX;
		oy = this.y - cameraY;
		
		// Variant 1 draws its icon, name and actor marker 15 pixels lower.
		off = this.variant == 1 ? 15 : 0;
		
		if ((this.flags & 4) != 0 && this != Resources.player) {
			if (this.icon > 0 && MainCanvas.peekState() != 13) {
				TileMap.drawTransformedImage(graphics, Resources.getImage(13), ox - 10, oy + this.sprite.deltaY - 23 + off, 95 + (this.icon - 1) * 19, 0, 19, 18, 0);
			}
		}
		
		// The owner sprite is drawn under this one only in combat mode 1 during phases 1 or 4.
		if (Combat.mode == 1 && (Combat.phase == 4 || Combat.phase == 1) && this.owner != null) {
			this.owner.sprite.paint(graphics, ox, oy, null);
		}
		this.sprite.paint(graphics, ox, oy, this.params);
		
		// i collects the height above oy for the name, and later grows by the label rows for the
		// target marker.
		i = 0;
		
		if (!MainCanvas.hasState((byte) 13)) {
			if (this.text != null) {
				if (this.params != null && this.params[3] > 1) {
					// Larger objects get more headroom; with params[3] 3 and typeId 0 the name
					// sits 35 + 48 + FONT_HEIGHT pixels above oy.
					switch (this.params[3]) {
						case 2: i = 20; break;
						case 3: i = 35; break;
						case 4: i = 35; break;
						case 5: i = 40; break;
						case 6: i = 30; break;
						case 7: i = 25; break;
						case 8: i = 40; break;
						case 9: i = 28; break;
						default: i = 30; break;
					}
				}
				
				switch (this.typeId) {
					case 0: i += 48; break;
					case 1: i += 42; break;
					case 177:
					case 62: i += 40; break;
					case 2: i += 45; break;
					case 3: i += 44; break;
					case 166: i += 45; break;
					case 168: i += 45; break;
					// Other types take the negated sprite deltaY as their height.
					default: i += -this.sprite.deltaY; break;
				}
				
				i += Region.FONT_HEIGHT;
				
				this.paintName(graphics, ox, oy - i);
			}
		} else {
			if (Combat.mode == 1 && this.text != null) {
				this.paintName(graphics, ox, oy + this.sprite.deltaY - 10 + off);
				
				if ((this.flags & 0x8) != 0) {
					if (this.bonus > 0) {
						int x;

						x = Region.font.stringWidth(this.text) >> 1;

						TileMap.drawTransformedImage(graphics, Resources.getImage(0), ox + x, oy + this.sprite.deltaY - 10 + off, 0 + (this.bonus - 1) * 14, 0, 14, 20, 0);
					}
				}
			}
		}

		// Each shown label row raises the target marker by one font height so it stays above the
		// text.
		if (this.labels != null) {
			if (this.labels[0] != null && !this.labels[0].equals("")) {
				if (Resources.isOptionOn(8)) {
					i += Region.FONT_HEIGHT;
				}
			}

			if (this.labels[1] != null && !this.labels[1].equals("")) {
				if (Resources.isOptionOn(16)) {
					i += Region.FONT_HEIGHT;
				}
			}
		}

		// Icon 0 uses the shared marker sprite; otherwise the same icon cell as the top icon is
		// drawn at the marker spot.
		if (Selection.target == this) {
			if (this.icon == 0) {
				Selection.targetMarker.sprite.paint(graphics, ox, oy - i, null);
			} else {
				TileMap.drawTransformedImage(graphics, Resources.getImage(13), ox, oy - i, 95 + (this.icon - 1) * 19, 0, 19, 18, 0);
			}
		}
		
		if (MainCanvas.hasState((byte) 13)) {
			
			{
				i = -1;
				
				while (this.children != null) {
					if (++i >= this.children.getSize()) {
						break;
					}
	
					{
						final GameObject child;
	
						if ((child = (GameObject)this.children.get(i)) != null) {
							final int xOff;
							int y;
							
							xOff = this.side < 2 ? -20 : 10;
							
							y = oy - 50 + (i * 12);
							
							if (child.iconIndex >= 0) {
								// Image 6 holds 12-pixel cells four per row, so iconIndex 5 reads
								// the cell at (12, 12). Icons stack 12 pixels apart from 50 above
								// oy, left for sides 0 and 1 and right otherwise.
								TileMap.drawTransformedImage(graphics, Resources.getImage(6), ox + xOff, y, (child.iconIndex % 4) * 12, (child.iconIndex / 4) * 12, 12, 12, 0);
							}
						}
					}
				}
			}
			
			if ((this.flags & 0x4) != 0) {
				if (this.marked == 1) {
					final int xOff;
					
					xOff = (this.side < 2 ? 20 : -20);
					
					// A ten-frame cycle: frames 0 to 2 show the cell at 260, 3 to 5 at 273, 6 and
					// 7 at 286, and 8 and 9 the same cell with transform 2.
					switch (MainCanvas.frameCount % 10) {
						case 6:
						case 7: {
							TileMap.drawTransformedImage(graphics, Resources.getImage(2), ox + xOff, oy - 55, 286, 0, 13, 12, 0);
							break;
						}
						case 8:
						case 9: {
							TileMap.drawTransformedImage(graphics, Resources.getImage(2), ox + xOff, oy - 55, 286, 0, 13, 12, 2);
							break;
						}
						case 3:
						case 4:
						case 5: {
							TileMap.drawTransformedImage(graphics, Resources.getImage(2), ox + xOff, oy - 55, 273, 0, 13, 12, 0);
							break;
						}
						case 0:
						case 1:
						case 2: {
							TileMap.drawTransformedImage(graphics, Resources.getImage(2), ox + xOff, oy - 55, 260, 0, 13, 12, 0);
							break;
						}
					}
				}
			}
		
			if (Selection.actor == this) {
				if (Combat.mode == 1 && Combat.phase == 4) {
					Selection.actorMarker.sprite.paint(graphics, ox, oy + (this.sprite.deltaY + off) + 10, null);
				}
			}
			
			// Bit 0x40 hides the bars. Each bar is a grey frame around a 24 by 3 black inside;
			// stats 2 and 3 are used directly as pixel widths.
			if ((this.flags & 0x40) == 0) {
				final byte hp;
				final byte mp;
				
				hp = PacketBuffer.byteAt(this.stats, 2);
				mp = PacketBuffer.byteAt(this.stats, 3);
				
				// The shown values trail the real ones by a few frames.
				if (this.hpShown != hp) {
					this.hpDelay += 1;
					
					if (this.hpDelay >= 5) {
						this.hpDelay = 0;
						
						this.hpShown = hp;
					}
				}
				
				if (this.mpShown != mp) {
					this.mpDelay += 1;
					
					if (this.mpDelay >= 5) {
						this.mpDelay = 0;
						
						this.mpShown = mp;
					}
				}
				
				{
					// i is reused to save the current colour, which is restored after both bars.
					i = graphics.getColor();
					
					graphics.setColor(0x474747);
					
					graphics.drawLine(ox - 12, oy + 3 + 1, ox - 12, oy + 3 + 4);
					graphics.drawLine(ox - 12 + 25, oy + 3 + 1, ox - 12 + 25, oy + 3 + 4);
					graphics.drawLine(ox - 12 + 1, oy + 3, ox - 12 + 25, oy + 3);
					graphics.drawLine(ox - 12 + 1, oy + 3 + 4, ox - 12 + 25, oy + 3 + 4);
					
					graphics.setColor(0x000000);

					graphics.fillRect(ox - 12 + 1, oy + 3 + 1, 24, 3);

					// The trailing value is drawn first in a darker colour so the current value
					// painted over it leaves the lost part visible; it shows only while the delay
					// counter is between 1 and 5.
					if (this.hpDelay > 0 && this.hpDelay <= 5) {
						graphics.setColor(0x7A3D2A);
						
						graphics.fillRect(ox - 12 + 1, oy + 3 + 1, this.hpShown, 1);
						
						graphics.setColor(0x7A2E16);
						
						graphics.fillRect(ox - 12 + 1, oy + 3 + 2, this.hpShown, 2);
					}
					
					graphics.setColor(0xFF7E57);

					graphics.fillRect(ox - 12 + 1, oy + 3 + 1, hp, 1);
					
					graphics.setColor(0xFD5F2F);
					
					graphics.fillRect(ox - 12 + 1, oy + 3 + 2, hp, 2);
					
					graphics.setColor(0x474747);
					
					graphics.drawLine(ox - 12, oy + 3 + 6 + 1, ox - 12, oy + 3 + 6 + 4);
					graphics.drawLine(ox - 12 + 25, oy + 3 + 6 + 1, ox - 12 + 25, oy + 3 + 6 + 4);
					graphics.drawLine(ox - 12 + 1, oy + 3 + 6, ox - 12 + 25, oy + 3 + 6);
					graphics.drawLine(ox - 12 + 1, oy + 3 + 6 + 4, ox - 12 + 25, oy + 3 + 6 + 4);
					
					graphics.setColor(0x000000);
					
					graphics.fillRect(ox + -12 + 1, oy + 3 + 6 + 1, 24, 3);
					
					if (this.mpDelay > 0 && this.mpDelay <= 5) {
						graphics.setColor(0x21587A);
						
						graphics.fillRect(ox - 12 + 1, oy + 3 + 6 + 1, this.mpShown, 1);
						
						graphics.setColor(0x0C4E7A);
						
						graphics.fillRect(ox - 12 + 1, oy + 3 + 6 + 2, this.mpShown, 2);
					}
					
					graphics.setColor(0x44B7FF);

					graphics.fillRect(ox - 12 + 1, oy + 3 + 6 + 1, mp, 1);
					
					graphics.setColor(0x19A5FD);
					
					graphics.fillRect(ox - 12 + 1, oy + 3 + 6 + 2, mp, 2);
					
					graphics.setColor(i);
				}

			}
		}
		
		{
			{
				GameObject child;
	
				child = this.attached;
	
				while (child != null) {
					i = 0;
	
					// Entries with bit 1024 on sequence 4 are drawn at fixed screen points, 48,112
					// for sides 0 and 1 and 184,112 for sides 2 and 3, instead of at the object;
					// other sides skip them.
					if ((child.flags & 1024) != 0 && child.sprite.sequenceIndex == 4) {
						i = 1;
					}
	
					if (i != 0) {
						switch (this.side) {
							case 0:
							case 1:
									{
										child.sprite.paint(graphics, 48, 112, null);
									}
								break;
							case 2:
							case 3:
									{
										child.sprite.paint(graphics, 184, 112, null);
									}
								break;
						}
					} else {
						child.sprite.paint(graphics, ox, oy, null);
					}
	
					child = child.attached;
				}
			}
	
			if (this.mount != null) {
				this.mount.sprite.paint(graphics, ox, oy, null);
			}
	
			if (this.guard != null) {
				this.guard.sprite.paint(graphics, ox, oy, null);
			}
	
			if (this.companion != null) {
				this.companion.sprite.paint(graphics, ox, oy, null);
			}
			
			if (this.escort != null) {
				this.escort.sprite.paint(graphics, ox, oy, null);
			}
		}
		
		if (MainCanvas.hasState((byte) 13)) {
			this.paintHitEffects(graphics, ox, oy);
		}
		
		// Cell tops under and beside the object are drawn after its sprite so those tiles cover
		// it; objects with params[3] above 1 cover two cells each way.
		if (!Combat.skipTileMarks) {
			TileMap.drawCellTop(graphics, this.x >> TileMap.tileShift, this.y >> TileMap.tileShift);
			TileMap.drawCellTop(graphics, (this.x >> TileMap.tileShift) + 1, this.y >> TileMap.tileShift);
			TileMap.drawCellTop(graphics, (this.x >> TileMap.tileShift) - 1, this.y >> TileMap.tileShift);
			
			if (this.params != null && this.params[3] > 1) {
				TileMap.drawCellTop(graphics, (this.x >> TileMap.tileShift) + 2, this.y >> TileMap.tileShift);
				TileMap.drawCellTop(graphics, (this.x >> TileMap.tileShift) - 2, this.y >> TileMap.tileShift);
			}
		}
		
	}
	
	/**
	 * Builds the shown string in the shared Resources.textBuffer and picks a colour; -1 paints
	 * white because Graphics.setColor ignores the top byte. Outside state 13, bit 4 objects are
	 * skipped unless SpriteBank.withinRange accepts them against the player with 64-pixel margins.
	 */
	private void paintName(final Graphics graphics, final int ox, final int oy) {
		final String label;
		int c;
		int color;
		int x;
		
		if (this.text.length() <= 0) {
			return;
		}

		Resources.textBuffer.setLength(0);
		
		c = -0x1;
		
		if ((this.flags & 4) != 0) {
			if (!SpriteBank.withinRange(Resources.player, this, 64, 64, 64, 64) && !MainCanvas.hasState((byte) 13)) {
				return;
			}
		}
		
		if ((this.flags & 16) != 0 && (this.flags & 4) == 0) {
			c = -0x1;
			Resources.textBuffer.append(this.text);
		} else if ((this.flags & 4) != 0) {
			// Stats 16 codes 1 to 5 map to green, white, red, yellow and violet; other codes keep
			// white.
			if (PacketBuffer.byteAt(this.stats, 16) == 3) {
				c = 0xFD5B5B;
			} else if (PacketBuffer.byteAt(this.stats, 16) == 1) {
				c = 0x2CCFA3;
			} else if (PacketBuffer.byteAt(this.stats, 16) == 2) {
				c = -0x1;
			} else if (PacketBuffer.byteAt(this.stats, 16) == 4) {
				c = 0xFFC429;
			} else if (PacketBuffer.byteAt(this.stats, 16) == 5) {
				c = 0xDB63E9;
			}
			
			// Outside state 13 the string is labels[2] followed by labels[1]; in state 13 it is
			// the plain text.
			if (this.labels != null && !MainCanvas.hasState((byte) 13)) {
				if (this.labels[2] != null) Resources.textBuffer.append(this.labels[2]);
				
				if (this.labels[1] != null) Resources.textBuffer.append(this.labels[1]);
			} else Resources.textBuffer.append(this.text);
		} else if (this == Resources.player) {
			if (PacketBuffer.byteAt(this.stats, 16) == 3) {
				c = 0xFD5B5B;
			} else if (PacketBuffer.byteAt(this.stats, 16) == 1) {
				c = 0x2CCFA3;
			} else if (PacketBuffer.byteAt(this.stats, 16) == 2) {
				c = -0x1;
			} else if (PacketBuffer.byteAt(this.stats, 16) == 4) { 
				c = 0xFFC429;
			} else if (PacketBuffer.byteAt(this.stats, 16) == 5) {
				c = 0xDB63E9;
			}
			
			if (this.labels != null) {
				if (this.labels[2] != null) Resources.textBuffer.append(this.labels[2]);
				
				if (this.labels[1] != null) Resources.textBuffer.append(this.labels[1]);
			} else Resources.textBuffer.append(this.text);
		} else if ((this.flags & 0x100) != 0) {
			c = 0xDB63E9;
			Resources.textBuffer.append(this.text);
		} else if ((this.flags & 65536) != 0) {
			c = -0x1;
			Resources.textBuffer.append(this.text);
		} else {
			c = 0xFD5B5B;
			
			Resources.textBuffer.append(this.text);
		}
		
		label = Resources.textBuffer.toString();
		
		x = ox - (Region.font.stringWidth(label) >> 1);
		
		// Bit 128 forces white whatever colour was picked above.
		if ((this.flags & 128) != 0) {
			c = -1;
		}

		// Bit 16 objects with at least six stats draw a 55 by 20 badge from image 0 chosen by
		// stats 5 (1 to 3), hidden for the last 20 of every 300 frames. The text then starts 27
		// pixels left of ox, or 12 when a badge code is set.
		if ((this.flags & 16) != 0 && Resources.getImage(0) != null) {
			if (this.stats == null || this.stats.length < 6) {
				GameObject.drawOutlinedText(graphics, x, oy, label, c, Graphics.LEFT | Graphics.TOP);
				return;
			}
			
			x = ox - 27;
			
			switch (PacketBuffer.byteAt(this.stats, 5)) {
				case 1: {
					if (MainCanvas.frameCount % 300 < 280) {
						TileMap.drawTransformedImage(graphics, Resources.getImage(0), x, oy - 20, 170, 0, 55, 20, 0);
					}
					
					x += 15;
					
					break;
				}
				case 2: {
					if (MainCanvas.frameCount % 300 < 280) {
						TileMap.drawTransformedImage(graphics, Resources.getImage(0), x, oy - 20, 280, 0, 55, 20, 0);
					}
					
					x += 15;
					
					break;
				}
				case 3: {
					if (MainCanvas.frameCount % 300 < 280) {
						TileMap.drawTransformedImage(graphics, Resources.getImage(0), x, oy - 20, 225, 0, 55, 20, 0);
					}
					
					x += 15;
					
					break;
				}
			}
		}
		
		// Objects without bit 4 other than the player, and everything while state 13 is active,
		// draw one line; the player and bit 4 objects otherwise draw labels as separate rows by
		// option.
		if ((this.flags & 4) == 0 && this != Resources.player || MainCanvas.hasState((byte) 13)) {
			// 400 is decimal, 0x190, so any of bits 0x10, 0x80 or 0x100 takes this path, which
			// draws a one-pixel shadow, ignores option 2 and recentres past the badge offset.
			if ((this.flags & 400) != 0) {
				final int left;

				left = ox - (Region.font.stringWidth(label) >> 1);

				color = graphics.getColor();
				
				graphics.setColor(0x000000);
				
				graphics.drawString(label, left + 1, oy + 1, Graphics.LEFT | Graphics.TOP);
				
				graphics.setColor(c);
				
				graphics.drawString(label, left, oy, Graphics.LEFT | Graphics.TOP);
				
				graphics.setColor(color);
				
				return;
			}
			
			// Option 2 hides the remaining names; the shadow is drawn only in state 13.
			if (!Resources.isOptionOn(2)) {
				return;
			}
			
			color = graphics.getColor();
			
			if (MainCanvas.hasState((byte) 13)) {
				graphics.setColor(0x000000);
				
				graphics.drawString(label, x + 1, oy + 1, Graphics.LEFT | Graphics.TOP);
			}

			graphics.setColor(c);
			
			graphics.drawString(label, x, oy, Graphics.LEFT | Graphics.TOP);
			
			graphics.setColor(color);
		} else if (this.labels != null) {
			// Rows: labels[2] hangs below oy under option 4, labels[1] sits one font height higher
			// under option 16, and labels[0] ends where the row under it begins.
			if (Resources.isOptionOn(8) && this.labels[0] != null && !this.labels[0].equals("")) {
				if (this.labels[1] != null && !this.labels[1].equals("")) {
					if (Resources.isOptionOn(16)) {
						GameObject.drawOutlinedText(graphics, ox, oy - Region.FONT_HEIGHT, this.labels[0], c, Graphics.HCENTER | Graphics.BOTTOM);
					} else {
						GameObject.drawOutlinedText(graphics, ox, oy, this.labels[0], c, Graphics.HCENTER | Graphics.BOTTOM);
					}
				} else {
					GameObject.drawOutlinedText(graphics, ox, oy, this.labels[0], c, Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
			
			if (Resources.isOptionOn(16) && this.labels[1] != null && !this.labels[1].equals("")) {
				// Bit 32 of stats 20 colours this row red; otherwise it is white.
				color = (PacketBuffer.byteAt(this.stats, 20) & 32) != 0 ? 0xFD5B5B : -1;
				
				GameObject.drawOutlinedText(graphics, ox, oy - Region.FONT_HEIGHT, this.labels[1], color, Graphics.HCENTER | Graphics.TOP);
			}
			
			if (Resources.isOptionOn(4) && this.labels[2] != null) {
				GameObject.drawOutlinedText(graphics, ox, oy, this.labels[2], c, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}
	
	/**
	 * Mirrors the sprite only when the requested side differs, then re-reads sprite.bounds through
	 * readBox and negates dx so motion follows the new side; a repeated call with the same value
	 * changes nothing.
	 */
	public final void setFlipped(final boolean flipped) {
		final MovingSprite sprite;
		
		sprite = this.sprite;
		
		{
			final boolean changed;

			changed = (sprite.flags & 2) != 0 == flipped ? false : true;
			
			if (changed) {
				if (flipped) {
					sprite.flags |= 2;
				} else sprite.flags &= ~2;
				
				sprite.readBox(0, sprite.bounds);
			}
			
			if (changed) {
				this.dx = -this.dx;
			}
		}
	}
	
	/**
	 * Runs once per frame while bit 2 is set. Bits 4, 8 and 0x10000 make a full actor with state
	 * handling, attached chain, children and linked objects. The later branches serve one-shot
	 * sprites and triggers and clear bit 2 when done. The sprite advances afterwards unless bit 16
	 * or 4096 is set.
	 */
	public void update() {
		if ((this.flags & 2) == 0) {
			return;
		}
		
		if ((this.flags & 0x1000C) != 0) {
			this.handleState();
			
			{
				this.updateChildren();
				
				if (this.children != null) {
					if (this.children.size > 0) {
						{
							int index;
							
							index = -1;
							
							while (++index < this.children.size) {
								((GameObject)this.children.get(index)).update();
							}
						}
					}
				}
			}
			
			// Each linked object is updated by its holder and dropped once it clears its own bit
			// 2; dropping only forgets it and does not return it to the pool.
			if (this.companion != null) {
				this.companion.update();
				
				if ((this.companion.flags & 2) == 0) {
					this.companion = null;
				}
			}
			
			if (this.mount != null) {
				this.mount.update();
				
				if ((this.mount.flags & 2) == 0) {
					this.mount = null;
				}
			}
			
			if (this.guard != null) {
				this.guard.update();
				
				if ((this.guard.flags & 2) == 0) {
					this.guard = null;
				}
			}
			
			if (this.escort != null) {
				this.escort.update();
				
				if ((this.escort.flags & 2) == 0) {
					this.escort = null;
				}
			}

			if (this.owner != null) {
				this.owner.update();
				
				if ((this.owner.flags & 2) == 0) {
					this.owner = null;
				}
			}
			
			// Type 61 moves from sequence 0 to 1 once 0 finishes.
			if (this.typeId == 61) {
				if ((this.sprite.flags & 8) != 0) {
					if (this.sprite.sequenceIndex == 0) {
						this.sprite.reset(1, 0, null);
					}
				}
			}
		} else if ((this.flags & 1024) != 0) {
			// Without sprite flag 64 the effect ends when sprite flag 8 is set; with it, it ends
			// when isLoopDone reports the loops spent.
			if ((this.sprite.flags & 64) == 0) {
				if ((this.sprite.flags & 8) != 0) {
					this.flags &= ~2;
				}
			} else {
				// The loop counters are cleared so that the sprite is reused without its old
				// loop count.
				if (this.sprite.isLoopDone()) {
					this.flags &= ~2;
					
					this.sprite.flags &= ~64;
					
					this.sprite.maxLoops = 0;
					this.sprite.loopCount = 0;
				}
			}
		} else if ((this.flags & 2048) != 0) {
			if ((this.sprite.flags & 8) != 0) {
				this.flags &= ~2;
			}
		} else if ((this.flags & 128) != 0) {
			if (SpriteBank.touching(Resources.player, this)) {
				// actionId -1 or isReady lets the trigger fire; it then reports the uid, retires
				// itself, stops the player and swaps the top state for state 7 with argument 112.
				if (Resources.player.actionId == -1 || Resources.player.isReady()) {
					Interaction.report(this.uid);
					
					this.flags &= ~2;
					
					Resources.player.halt();
					
					MainCanvas.popState();
					MainCanvas.pushState((byte) 7, 112);
					
					Selection.target = null;
				}
			}
		} else if ((this.flags & 512) != 0) {
			if (!SpriteBank.touching(Resources.player, this)) {
				// Bit 131072 latches contact so the uid is reported once per touch, and is cleared
				// when the player steps away.
				if ((this.flags & 131072) != 0) {
					this.flags &= ~131072;
				}
			} else {
				if ((this.flags & 131072) == 0) {
					Interaction.report(this.uid);
					
					this.flags |= 131072;
				}
			}
		} else if ((this.flags & 16384) != 0) {
			if ((this.sprite.flags & 8) != 0) {
				this.flags &= ~2;
			}
		} else if ((this.flags & 8192) != 0) {
			if ((this.sprite.flags & 16) != 0 && (this.sprite.flags & 8) != 0) {
				this.flags &= ~2;
			}
		} else if ((this.flags & 32768) != 0) {
			if ((this.sprite.flags & 8) != 0) {
				this.flags &= ~2;
			}
		} else if ((this.flags & 16) != 0) {
			// Stage 1 is dropped for both sides once they stop touching, and selection returns to
			// the player.
			if (this.stage == 1) {
				if (!SpriteBank.touching(this, Resources.player)) {
					Resources.player.stage = this.stage = 0;
					
					Selection.target = Resources.player;
				}
			}
		} else if ((this.flags & 256) != 0) {
			this.handleState();
		}
		
		// 4112 is 0x1010, so bit 16 and bit 4096 objects are not advanced here.
		if ((this.flags & 4112) == 0) {
			this.sprite.advance(0);
		}
	}
	
	/**
	 * Updates each attached entry and unlinks those that cleared bit 2. While paused nothing is
	 * updated; each entry visited only counts pauseTicks down, so with pauseTicks 2 the pause ends
	 * on the third entry visited, which is still skipped.
	 */
	public final void updateChildren() {
		GameObject previous;
		GameObject current;
		
		previous = this;
		current = this.attached;
		
		while (current != null) {
			if (this.paused) {
				if (this.pauseTicks-- <= 0) {
					this.paused = false;
				}
			} else {
				current.update();
				
				if ((current.flags & 2) == 0) {
					previous.attached = current.attached;
					// Cutting the link first keeps the recursive release from freeing the rest of
					// the chain.
					current.attached = null;
					
					GameObject.release(current);
					// previous.attached now holds the next entry.
					current = previous;
				} else previous = current;
			}
			
			current = current.attached;
		}
	}
	
	/**
	 * Restarts the sprite on the given sequence with mode and params. With bit 1 of moveFlags and
	 * a valid frame, motion comes from the frame's partExtra bytes; sequences without partExtra
	 * walk at speed along facing for sequences 3 and 4 and stand still otherwise. For facing 1 and
	 * speed 3 that gives dx 0 and dy -3.
	 */
	public final void applyAnimation(final int sequenceIndex, final int moveFlags, final int mode) {
		{
			this.sprite.reset(sequenceIndex, mode, this.params);
			
			// Bit 1 of moveFlags asks for velocity to be taken from the frame data. Without it
			// only the sequence changes.
			if (this.sprite.frameIndex != -1 && (moveFlags & 1) > 0) {
				final byte[] partExtra;
				byte flags;
				
				partExtra = this.sprite.sequence.partExtra;
				
				if (partExtra == null) {
					switch (sequenceIndex) {
						case 4:
						case 3: {
							switch (this.facing) {
								case 2: {
									this.dx = this.speed;
									this.dy = 0;
									break;
								}
								case 1: {
									this.dx = 0;
									this.dy = -this.speed;
									break;
								}
								case 0: {
									this.dx = -this.speed;
									this.dy = 0;
									break;
								}
								case 3: {
									this.dx = 0;
									this.dy = this.speed;
									break;
								}
							}
							
							break;
						}
						default: {
							this.dx = 0;
							this.dy = 0;
							break;
						}
					}
					
					return;
				}
				
				// Each frame carries 5 bytes: a mask followed by dx, dy, speed and turn.
				if (((flags = partExtra[this.sprite.frameIndex * 5]) & 1) != 0) {
					// Horizontal values flip with mirror flag 2, vertical ones with flag 1.
					this.dx = partExtra[this.sprite.frameIndex * 5 + 1];
					
					if ((this.sprite.flags & 2) != 0) {
						this.dx = -this.dx;
					}
				}
				
				if ((flags & 2) != 0) {
					this.dy = partExtra[this.sprite.frameIndex * 5 + 2];
					
					if ((this.sprite.flags & 1) != 0) {
						this.dy = -this.dy;
					}
				}
				
				if ((flags & 4) != 0) {
					this.speed = partExtra[this.sprite.frameIndex * 5 + 3];
					
					if ((this.sprite.flags & 2) != 0) {
						this.speed = -this.speed;
					}
				}

				if ((flags & 8) != 0) {
					this.turn = partExtra[this.sprite.frameIndex * 5 + 4];
					
					if ((this.sprite.flags & 1) != 0) {
						this.turn = -this.turn;
					}
				}
			}
		}
	}
	
	/**
	 * Adds dx and dy. Unswept moves with maxX and maxY not -1 stop at that point along facing:
	 * facing 2, x 98, dx 4 and maxX 100 end at 100. Swept moves go in slices and probe walls after
	 * each axis, sliding sideways by the slice length when a probe reports 4 or 2.
	 */
	public final void move(final boolean swept, final int maxX, final int maxY) {
		{
			if (!swept || (this.dx == 0 && this.dy == 0)) {
				this.x += this.dx;
				
				this.y += this.dy;
				
				if (maxX != -1 && maxY != -1) {
					switch (this.facing) {
						case 2: {
							if (this.x > maxX) {
								this.x = maxX;
							}
							break;
						}
						case 1: {
							if (this.y < maxY) {
								this.y = maxY;
							}
							break;
						}
						case 0: {
							if (this.x < maxX) {
								this.x = maxX;
							}
							break;
						}
						case 3: {
							if (this.y > maxY) {
								this.y = maxY;
							}
							break;
						}
					}
				}
			} else {
				int slices;
				int slice;
				
				{
					int deltaX;
					int deltaY;
					
					deltaX = Math.abs(this.dx) >> 4;
					deltaY = Math.abs(this.dy) >> 4;
					
					// Split the move into steps of at most 16 pixels so walls are not skipped.
					slices = Math.max(deltaX, deltaY) + 1;

					// Integer division drops the remainder: dx 40 gives 2 + 1 = 3 slices of 13,
					// moving 39.
					deltaX = this.dx / slices;
					
					deltaY = this.dy / slices;
					
					{
						slice = -1;
						
						while (++slice < slices) {
							{
								int flags;
								
								{
									if (this.dx != 0) {
										this.x += deltaX;
										
										// The probe direction follows facing, not the sign of dx.
										if (((flags = this.probeX(this.facing == 2 ? (byte)1 : (byte)-1)) & 8) != 0) {
											if ((flags & 4) != 0) {
												// Flag 4 slides up and flag 2 slides down, then
												// probes that way so the slide cannot end inside a
												// wall.
												this.y -= Math.abs(deltaX);
												
												this.probeY(-1);
											} else if ((flags & 2) != 0) {
												this.y += Math.abs(deltaX);
												
												this.probeY(1);
											}
										}
									}
									
									if (this.dy != 0) {
										this.y += deltaY;
										
										if (((flags = this.probeY(this.facing == 1 ? -1 : 1)) & 8) != 0) {
											if ((flags & 4) != 0) {
												this.x -= Math.abs(deltaY);
												
												this.probeX((byte)-1);
											} else if ((flags & 2) != 0) {
												this.x += Math.abs(deltaY);
												
												this.probeX((byte)1);
											}
										}
									}
									
								}
							}
						}
					}
				}
			}
		}
	}
	
	// Returns 0 when free, otherwise 8 plus 4 or 2 for the direction to slide along the wall.
	private int probeX(final byte dir) {
		// Checks the column ahead of the body, which spans x ± 5 and the 10 pixels up to y; a cell
		// flag of 0 is solid. On the first solid cell x snaps clear of it: moving right into
		// column 5 gives 80 - 6 = 74, moving left out of it 96 + 6 = 102. A solid top row asks to
		// slide down, a solid lower row to slide up; a one-row body checks above and below.
		int flags;
		int curX, curY;
		int nextX;
		int minY, maxY, gridX;
		
		flags = 0;
		
		curX = this.x;
		curY = this.y;
		nextX = curX + (dir == -1 ? -5 : 5);
		
		minY = ((curY - 10 + 1) >> 4);
		maxY = (curY >> 4);
		// Grid lookups shift by 4, so the snap below only lines up while TileMap.tileWidth is 16.
		gridX = (nextX >> 4);
		
		{
			int yTile;
			
			yTile = minY;
			
			while (yTile <= maxY) {
				if ((byte)TileMap.getCellFlags(gridX, yTile) != 0) {
					yTile++;
					continue;
				}
				
				if (yTile == minY) {
					flags = 1;
				} else flags = 16;
				
				if (dir != -1 && (dir != 0 || (this.sprite.flags & 2) == 0)) {
					this.x = gridX * TileMap.tileWidth - 1 - 5;
				} else this.x = (gridX + 1) * TileMap.tileWidth - -5 + 1;
				
				break;
			}
		}
		
		{
			int ret;
			
			ret = 0;
			
			if (flags != 0) {
				ret |= 8;

				if ((flags & 1) == 0 && (flags & 16) != 0) {
					ret |= 4;
				} else if ((flags & 16) == 0 && (flags & 1) != 0 && minY != maxY) {
					ret |= 2;
				} else {
					byte topWall, bottomWall;
					
					topWall = (byte)TileMap.getCellFlags(gridX, minY - 1);
					bottomWall = (byte)TileMap.getCellFlags(gridX, maxY + 1);
					
					if (topWall != 0 && bottomWall != 0) {
						if ((byte)TileMap.getCellFlags(this.x >> 4, minY - 1) == 0) {
							ret |= 2;
						} else {
							ret |= 4;
						}
					} else if (topWall != 0) {
						ret |= 4;
					} else if (bottomWall != 0) {
						ret |= 2;
					}
				}
			}
			
			return ret;
		}
	}
	
	// Returns 0 when free, otherwise 8 plus 4 or 2 for the direction to slide along the wall.
	private int probeY(final int direction) {
		// Same scheme vertically: the body spans x - 4 to x + 5, moving up probes the row 10 above
		// y and moving down the row y is in. A hit snaps y to 10 below the row's bottom edge going
		// up, or one pixel above its top going down, so y 50 blocked below lands at 47. A returned
		// 4 slides left and 2 right.
		int flags;
		int curX, curY;
		int nextY;
		int minX, maxX, gridY;
		
		flags = 0;
		
		curX = this.x;
		curY = this.y;
		nextY = curY + (direction == -1 ? -10 : 0);
		
		minX = ((curX - 5 + 1) >> 4);
		maxX = ((curX + 5) >> 4);
		gridY = (nextY >> 4);
		
		{
			int xTile;
			
			xTile = minX;
			
			while (xTile <= maxX) {
				if ((byte)TileMap.getCellFlags(xTile, gridY) != 0) {
					xTile++;
					continue;
				}
				
				if (xTile == minX) {
					flags = 1;
				} else flags = 16;
				
				if (direction == -1) {
					this.y = (((gridY + 1) << 4)) + 10;
				} else {
					this.y = (gridY << 4) - 1;
				}
				
				break;
			}
		}
		
		{
			int ret;
			
			ret = 0;
			
			if (flags != 0) {
				ret |= 8;

				if ((flags & 1) == 0 && (flags & 16) != 0) {
					ret |= 4;
				} else if ((flags & 16) == 0 && (flags & 1) != 0 && minX != maxX) {
					ret |= 2;
				} else {
					byte leftWall, rightWall;
					
					// The widened columns also serve the tie-break below, which tests the cell
					// left of the body in y's current row.
					minX--;
					leftWall = (byte)TileMap.getCellFlags(minX, gridY);
					maxX++;
					rightWall = (byte)TileMap.getCellFlags(maxX, gridY);
					
					if (leftWall != 0 && rightWall != 0) {
						if ((byte)TileMap.getCellFlags(minX, this.y >> 4) == 0) {
							ret |= 2;
						} else {
							ret |= 4;
						}
					} else if (leftWall != 0) {
						ret |= 4;
					} else if (rightWall != 0) {
						ret |= 2;
					}
				}
			}
			
			return ret;
		}
	}
	
	/**
	 * Acts on the top of the MainCanvas state stack. In state 13 everything except type 61
	 * switches to sequence 5 once the current one ends. In state 8 objects in view follow their
	 * path, and objects out of view go back home with their path dropped; the unswept move
	 * afterwards stops at the target.
	 */
	private void handleState() {
		switch (MainCanvas.peekState()) {
			case 13: {
				if (this.typeId == 61) {
					return;
				}
				
				if (this.sprite.sequenceIndex != 5) {
					if ((this.sprite.flags & 8) != 0) {
						this.applyAnimation(5, 0, 0);
					}
				}
				
				break;
			}
			case 8: {
				if (Resources.isInView(TileMap.offsetX, TileMap.offsetY, this)) {
					switch (this.sprite.sequenceIndex) {
						case 4:
						case 3: {
							// A walker that has arrived goes to sequence 1 if facing up, else 0.
							if (this.arrived(this)) {
								if (this.facing == 1) {
									this.applyAnimation(1, 1, 0);
									
								} else this.applyAnimation(0, 1, 0);
							
							}
							
							break;
						}
						case 0:
						case 1: {
							// An idle object away from home fetches the next waypoint and starts
							// walking.
							if (this.x != this.homeX || this.y != this.homeY) {
								{
									Resources.nextWaypoint(this);
									
									this.chooseFacing();
								}
							}
							
							break;
						}
						case 12: {
							
							break;
						}
						default: {
							if ((this.sprite.flags & 8) != 0) {
								this.applyAnimation(0, 1, 0);
							}
							
							break;
						}
					}
				} else {
					this.setPosition(this.homeX, this.homeY);
					
					this.unclaimTile();
				}
				
				this.move(false, this.targetX, this.targetY);
				
				break;
			}
		}
	}
	
	/**
	 * Null is ignored, so these setters never clear a link; update and release do that.
	 */
	public final void setMount(final GameObject mount) {
		if (mount == null) {
			return;
		}
		
		this.mount = mount;
	}
	
	public final void setGuard(final GameObject guard) {
		if (guard == null) {
			return;
		}
		
		this.guard = guard;
	}
	
	/**
	 * Picks facing and walk sequence from the target: up first, then right or left, then down. The
	 * animation restarts only when facing or sequence would change, so calling it every frame
	 * keeps the running cycle. Walking right mirrors the sprite.
	 */
	private void chooseFacing() {
		if (this.targetY < this.y) {
			if (this.facing != 1 || this.sprite.sequenceIndex != 4) {
				this.facing = 1;
				
				this.moodFlag = 1;
				
				this.applyAnimation(4, 1, 0);
			}
		} else {
			final int mood;
			int index;
			
			mood = this.moodFlag;
			
			if (this.targetX > this.x) {
				if (this.facing != 2 || mood == 0 && this.sprite.sequenceIndex != 3 || mood == 1 && this.sprite.sequenceIndex != 4) {
					this.facing = 2;
					
					this.setFlipped(true);
					
					index = mood == 1 ? 4 : 3;
					
					this.applyAnimation(index, 1, 0);
				}
			} else if (this.targetX < this.x) {
				if (this.facing != 0 || mood == 0 && this.sprite.sequenceIndex != 3 || mood == 1 && this.sprite.sequenceIndex != 4) {
					this.facing = 0;
					
					this.setFlipped(false);
					
					index = mood == 1 ? 4 : 3;
					
					this.applyAnimation(index, 1, 0);
				}
			} else {
				if (this.targetY > this.y) {
					if (this.facing != 3 || this.sprite.sequenceIndex != 3) {
						this.facing = 3;
						
						this.moodFlag = 0;
						
						this.applyAnimation(3, 1, 0);
					}
				}
			}
		}
	}
	
	/**
	 * Tests a point against sprite.bounds relative to x and y; borderA, borderB and borderC shift
	 * the point for the left, top and right tests, and borderD widens the box on every side.
	 */
	public final boolean overlaps(final int pointX, final int pointY, final int borderA, final int borderB, final int borderC, final int borderD) {
		final int dx;
		final int dy;
		final int[] bounds;
		
		dx = pointX - this.x;
		dy = pointY - this.y;
		
		bounds = this.sprite.bounds;
		
		if (dx + borderC <= bounds[2] + borderD && dy <= bounds[3] + borderD) {
			return dx + borderA >= bounds[0] - borderD && dy + borderB >= bounds[1] - borderD;
		}
		
		return false;
	}
	
	/**
	 * Sets home and target too, so move clamps and arrived see no pending destination; moveTo
	 * changes only x and y.
	 */
	public final void setPosition(final int x, final int y) {
		this.x = x;
		this.y = y;
		this.homeX = x;
		this.homeY = y;
		this.targetX = x;
		this.targetY = y;
	}
	
	public final void moveTo(final int x, final int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Runs the path search only when the destination lands in a different 16-pixel cell from the
	 * current home. The target becomes the node's cell at x + 8 and y + 12, so node (3, 5) gives
	 * (56, 92).
	 */
	public final void setTile(final int x, final int y) {
		final int gridX, gridY;
		final int previousGridX, previousGridY;
		
		{
			gridX = x >> 4;
			gridY = y >> 4;
			
			previousGridX = this.homeX >> 4;
			previousGridY = this.homeY >> 4;
		}
		
		if (gridX != previousGridX || gridY != previousGridY) {
			this.homeX = x;
			this.homeY = y;
			
			this.unclaimTile();
			
			{
				PathFinder.findPath(this);
				
				if (this.tile != null) {
					this.targetX = (this.tile.x << 4) + 8;
					this.targetY = (this.tile.y << 4) + 12;
				}
			}
		}
	}
	
	/**
	 * True with no path, or when object stands on both target and home, in which case the node is
	 * recycled. At an intermediate target it asks Resources.nextWaypoint for the next one; in both
	 * unfinished cases chooseFacing re-aims.
	 */
	public final boolean arrived(final GameObject object) {
		if (this.tile == null) {
			return true;
		}
		
		if (object.x == this.targetX && object.y == this.targetY) {
			if (object.x == this.homeX && object.y == this.homeY) {
				PathFinder.recycleNode(this.tile);
				this.tile = null;
				
				return true;
			}
			
			Resources.nextWaypoint(this);
			
			this.chooseFacing();
		} else {
			this.chooseFacing();
		}
		
		return false;
	}
	
	public final void unclaimTile() {
		if (this.tile == null) {
			return;
		}
		
		PathFinder.recycleNode(this.tile);
		this.tile = null;
	}
	
	/**
	 * Fills the next ring slot, overwriting the oldest after eight calls. Kinds 1 to 6 set life 10
	 * and a start offset, and kinds 2 and 3 start at x -40 for side 1 and 0 otherwise. Other kinds
	 * leave old values in fields 0 to 8 and set only slot 9.
	 */
	public final void addHitEffect(final int value, final int baseY, final int side, final int kind, final int offsetY) {
		final int[] effect;
		
		effect = this.hitEffects[this.effectCursor++];
		
		{
			{
				switch (kind) {
					case 5:
					case 1: {
						effect[0] = 10;
						
						effect[1] = -25;
						
						effect[2] = baseY - 35;
						
						effect[3] = value;
						effect[4] = side;
						effect[5] = kind;
						effect[6] = offsetY;
						
						// Side 1 with value at or below -1000 gets -6 here, other side 1 values
						// -2, and other sides 1.
						effect[7] = effect[4] == 1 ? (value <= -1000 ? -6 : -2) : 1;
						
						effect[8] = -9;
						
						break;
					}
					case 2: {
						effect[0] = 10;
						
						effect[1] = -20;
						
						effect[2] = baseY - 20;
						
						effect[3] = value;
						effect[4] = side;
						effect[5] = kind;
						effect[6] = offsetY;
						
						effect[7] = effect[4] == 1 ? 4 : -4;
						
						effect[1] += effect[4] == 1 ? -20 : 20;
						
						effect[8] = -9;
						
						break;
					}
					case 3: {
						effect[0] = 10;
						
						effect[1] = -20;
						
						effect[2] = baseY - 40;
						
						effect[3] = value;
						effect[4] = side;
						effect[5] = kind;
						effect[6] = offsetY;
						
						effect[7] = effect[4] == 1 ? 4 : -4;
						
						effect[1] += effect[4] == 1 ? -20 : 20;
						
						effect[8] = 9;
						
						break;
					}
					case 4: {
						effect[0] = 10;
						
						effect[1] = -30;
						
						effect[2] = baseY - 35;
						
						effect[3] = value;
						effect[4] = side;
						effect[5] = kind;
						effect[6] = offsetY;
						
						effect[7] = effect[4] == 1 ? -4 : 4;
						
						effect[8] = -1;
						
						break;
					}
					case 6: {
						effect[0] = 10;
						
						effect[1] = -25;
						
						effect[2] = baseY - 35;
						
						effect[3] = value;
						effect[4] = side;
						effect[5] = kind;
						effect[6] = offsetY;
						
						effect[7] = effect[4] == 1 ? (value <= -1000 ? -6 : -2) : 1;
						
						effect[8] = 9;
						
						break;
					}
				}
				
				{
					effect[9] = 1;
				}
			}
		}
		
		if (this.effectCursor >= this.hitEffects.length) {
			this.effectCursor = 0;
		}
	}
	
	private void paintHitEffects(final Graphics graphics, final int ox, final int oy) {
		int index;
		int x;
		
		graphics.setColor(0xFF0000);
		
		index = -1;
		
		while (++index < this.hitEffects.length) {
			// Kind 5 is drawn as the word MISS twice, one pixel apart, which thickens it.
			if (this.hitEffects[index][6] > 0 && this.hitEffects[index][6] != 99 && this.hitEffects[index][0] > 0) {
				x = this.hitEffects[index][3];
				
				if (this.hitEffects[index][5] == 5) {
					graphics.drawString("MISS", ox + this.hitEffects[index][1], oy + this.hitEffects[index][2] + 10, 0);
					graphics.drawString("MISS", ox + this.hitEffects[index][1] + 1, oy + this.hitEffects[index][2] + 10, 0);
					continue;
				}

				Combat.drawNumber(graphics, this.hitEffects[index][9] == 1 ? Resources.getImage(1) : null, x, ox + this.hitEffects[index][1], oy + this.hitEffects[index][2], this.hitEffects[index][5], this.hitEffects[index][9]);
			}
		}
	}
	
	/**
	 * Four black copies one pixel off in each direction form the outline; the colour is left set
	 * to color afterwards.
	 */
	public static void drawOutlinedText(final Graphics graphics, final int x, final int y, final String text, final int color, final int anchor) {
		graphics.setColor(0x000000);
		
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x - 1, y, anchor);
		
		graphics.drawString(text, x, y + 1, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		
		graphics.setColor(color);
		
		graphics.drawString(text, x, y, anchor);
	}
	
	// Walks along a Bresenham line towards the target, for at most maxSteps pixels.
	public final void stepToward(final int targetX, final int targetY, int maxSteps) {
		int curX, curY;
		int distX, distY;
		int dirX, dirY;
		final int doubleX, doubleY;
		int step;
		int cumulative;
		
		curX = this.x;
		curY = this.y;
		
		distX = targetX - curX;
		distY = targetY - curY;
		
		if (distX >= 0) {
			dirX = 1;
		} else {
			dirX = -1;
			distX = -distX;
		}
		
		if (distY >= 0) {
			dirY = 1;
		} else {
			dirY = -1;
			distY = -distY;
		}
		
		doubleX = distX << 1;
		doubleY = distY << 1;
		
		step = 0;
		
		// Steps along the longer axis and moves the other one when the error term is non-negative.
		// From (0, 0) toward (4, 2) with maxSteps 2 it ends at (2, 1).
		if (distX > distY) {
			cumulative = doubleY - distX;
			
			while (step <= distX && maxSteps-- > 0) {
				step++;
				
				if (cumulative >= 0) {
					cumulative -= doubleX;
					
					curY += dirY;
				}
				
				cumulative += doubleY;
				
				curX += dirX;
			}
		} else {
			cumulative = doubleX - distY;
			
			while (step <= distY && maxSteps-- > 0) {
				step++;
				
				if (cumulative >= 0) {
					cumulative -= doubleY;
					
					curX += dirX;
				}
				
				cumulative += doubleX;
				
				curY += dirY;
			}
		}
		
		this.x = curX;
		this.y = curY;
	}
	
	/**
	 * Unpacks value by nibbles: bits 0-3 into params[0], 4-7 into params[1], 8-11 into params[2],
	 * 12-15 into params[3] with 0 read as 1, and 16-19 as a switch. A non-zero switch forces
	 * params[1] to 1, puts it (minus 5 above 5) into params[0] and swaps the type by variant;
	 * 0x21345 gives params {2, 1, 3, 1}. Each step re-applies the current sequence.
	 */
	public final void setLayout(final int value) {
		this.layout = value;

		if (this.params == null) {
			// Default params are all 1.
			this.params = new byte[4];
			
			int i = -1;
			
			while (++i < this.params.length - 1) {	
				this.params[i] = 1;
			}
			
			this.params[3] = 1;
		}
		
		this.setAnimDir(value & 0xF);
		this.setAnimState((value >> 4) & 0xF);
		
		{
			int nibble2 = (value >> 8) & 0xF;
			
			if (this.params != null) {
				this.params[2] = (byte)nibble2;
				this.applyAnimation(this.sprite.sequenceIndex, 0, 0);
			}
		}
		
		{
			int size = (value >> 12) & 0xF;
			
			if (this.params != null) {
				if (size == 0) size = 1;
				
				this.params[3] = (byte)size;
				this.applyAnimation(this.sprite.sequenceIndex, 0, 0);
			}
		}

		{
			int z = (value >> 16) & 0xF;
			
			if (this.params != null) {
				if (z > 0) {
					this.setAnimState(1);
					this.setAnimDir(z > 5 ? z - 5 : z);
					
					// variant indexes a four-entry table, so it is expected to be 0 to 3 here.
					this.setType((new short[] { 166, 177, 62, 168 })[this.variant]);
					return;
				}
				
				// A zero switch restores the base type only when the current type is 4 or higher.
				if (z == 0 && this.typeId >= 4) {
					this.setType(this.variant);
				}
			}
		}
		
	}
	
	private void setAnimState(final int state) {
		if (this.params == null) {
			return;
		}
		
		this.params[1] = (byte)state;
		
		this.applyAnimation(this.sprite.sequenceIndex, 0, 0);
	}

	private void setAnimDir(final int dir) {
		if (this.params == null) {
			return;
		}
		
		this.params[0] = (byte)dir;
		
		this.applyAnimation(this.sprite.sequenceIndex, 0, 0);
	}
	
	/**
	 * Turns the object into type 61 with sequence 0 in mode 16, empties both bars and the children
	 * list and forgets the companion.
	 */
	public final void clearOrders() {
		this.setType(61);
		this.applyAnimation(0, 0, 16);
		
		PacketBuffer.setByteAt(this.stats, 2, 0);
		PacketBuffer.setByteAt(this.stats, 3, 0);
		
		if (this.children != null)  {
			if (this.children.size > 0) {
				this.children.clear();
			}
		}
		
		if (this.companion != null) {
			this.companion = null;
		}
	}
	
	/**
	 * The icon number selects a 19 by 18 cell in image 13 at x 95 + (icon - 1) * 19; 0 means none.
	 */
	public final void loadIcon() {
		this.icon = PacketBuffer.byteAt(this.stats, 13);
	}
}
