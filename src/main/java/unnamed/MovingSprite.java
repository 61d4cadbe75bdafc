/*
 * Steps through the frames of one part of a SpriteFrames sequence and keeps the current frame's
 * box in bounds. reset must run first: it picks the part and the start frame. advance then moves
 * frameIndex on a timer held in phase, with flag bits choosing direction, wrap, hold and loop
 * counting, and each step refreshes bounds through readBox. The low two flag bits go to the box
 * and paint calls as a mode, and bit 8 marks that the end frame was reached.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MovingSprite {
   private int phase;
   public int frameIndex;
   public int sequenceIndex;
   public int dataIndex;
   public SpriteFrames sequence;
   public int[] bounds = new int[4];
   public int flags;
   public byte maxLoops;
   public byte loopCount;
   public int deltaX;
   public int deltaY;

   public final void updateDelta() {
      // This is the difference between the first and third entries of bounds, and the second and
      // fourth.
      this.deltaX = this.bounds[0] - this.bounds[2];
      this.deltaY = this.bounds[1] - this.bounds[3];
   }

   public final void reset(int sequence, int mode, byte[] data) {
      // An index past the end falls back to 0; a negative index is not checked here.
      if (sequence >= this.sequence.getFrameCount()) {
         sequence = 0;
      }

      // Clears bits 8 through 128 and keeps bits 1, 2 and 4.
      this.flags &= ~0xF8;
      this.flags |= mode;
      this.sequenceIndex = sequence;
      // A part index of -1 means no part: frameIndex becomes -1, and phase and bounds are left as
      // they were.
      if ((this.dataIndex = this.sequence.getPartIndex(sequence, data)) == -1) {
         this.frameIndex = -1;
      } else {
         // Bit 32 plays the part backwards, so it starts on the last frame.
         if ((this.flags & 32) == 0) {
            this.frameIndex = 0;
         } else {
            this.frameIndex = this.sequence.getPartCount(this.dataIndex) - 1;
         }

         this.phase = 0;
         this.readBox(0, this.bounds);
      }
   }

   public final void advance(int force) {
      // A negative phase disables stepping entirely.
      if (this.phase < 0) {
         return;
      }

      // A nonzero force steps at once and skips the phase increment. Otherwise phase counts calls:
      // with an attribute of 3, the fifth call after reset steps, and every fourth call after
      // that, since a step restarts phase at 1.
      if (force != 0 || this.phase++ > this.sequence.getPartAttr(this.dataIndex, this.frameIndex)) {
         int count;
         frameStep: {
            count = this.sequence.getPartCount(this.dataIndex);
            if ((this.flags & 32) == 0) {
               ++this.frameIndex;
               // Landing on the last frame without bit 128 sets bit 8 and skips the wrap rules.
               // The next step then goes past the end and is handled below.
               if (this.frameIndex == count - 1 && (this.flags & 128) == 0) {
                  this.flags |= 8;
                  break frameStep;
               }

               if (this.frameIndex >= count) {
                  // Past the end, bit 16 holds on the last frame, and bit 64 restarts while
                  // counting a loop. When loopCount reaches maxLoops, it stays on the last frame
                  // and returns without resetting phase or refreshing bounds.
                  if ((this.flags & 16) != 0) {
                     --this.frameIndex;
                  } else if ((this.flags & 64) != 0) {
                     this.frameIndex = 0;
                     ++this.loopCount;
                     if (this.isLoopDone()) {
                        this.frameIndex = count - 1;
                        return;
                     }
                  } else if ((this.flags & 128) == 0) {
                     this.frameIndex = 0;
                  } else {
                     this.frameIndex = count - 1;
                  }
               }
            } else {
               --this.frameIndex;
               // Backwards play mirrors this: reaching frame 0 without 128 sets bit 8, and going
               // below 0 holds at 0 under bit 16 or else wraps to the last frame.
               if (this.frameIndex == 0 && (this.flags & 128) == 0) {
                  this.flags |= 8;
                  break frameStep;
               }

               if (this.frameIndex < 0) {
                  if ((this.flags & 16) != 0) {
                     this.frameIndex = 0;
                  } else {
                     this.frameIndex = count - 1;
                  }
               }
            }
         }

         this.phase = 1;
         this.readBox(0, this.bounds);
      }
   }

   /**
    * Fills out with a box chosen by state: the frame box with point and the mode bits while phase
    * is non-negative, otherwise the element box or computed bounds depending on which index is
    * valid.
    */
   public final void readBox(int point, int[] out) {
      if (this.sequence != null) {
         if (this.phase >= 0) {
            this.sequence.getBounds(out, this.dataIndex, this.frameIndex, point, this.flags & 3);
         } else if (this.dataIndex >= 0) {
            this.sequence.getElementBounds(out, this.dataIndex, this.frameIndex);
         } else if (this.frameIndex >= 0) {
            this.sequence.computeBounds(out, this.frameIndex, point, this.flags & 3, 0, 0);
         }

      }
   }

   public final void paint(Graphics g, int x, int y, byte[] data) {
      this.sequence.paint(g, this.dataIndex, this.frameIndex, x, y, this.flags & 3, data);
   }

   public final boolean isLoopDone() {
      // Both counters are bytes, so the limit can be at most 127 loops.
      return this.loopCount >= this.maxLoops;
   }
}
