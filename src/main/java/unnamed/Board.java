/*
 * Keeps the state of one board. init does its random setup only once per instance, guarded by
 * initialized: it sets variant from the parity of a roll and picks width and height. loadCursor
 * loads six sprite ids and the cursor image, and rotateLayers reorders the first entries of a
 * layer array in place.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Board {
   int count;
   public int score = 0;
   GameObject[] paths;
   int[][] layerA;
   int[][] layerB;
   int[][] layerC;
   int[][] layerD;
   Image cursorImage;
   boolean initialized = false;
   int boardWidth = 0;
   int boardHeight = 0;
   int variant;
   public int level;
   int speed = 80;
   int[][] grid;

   public final void init() {
      if (this.initialized) {
         return;
      }

      this.initialized = true;
      int roll = DigitPainter.random(100) % 2;
      this.variant = roll + 1;
      this.boardWidth = DigitPainter.randomRange(30, 50);
      this.boardHeight = DigitPainter.randomRange(25, 50);
   }

   public final void loadCursor() {
      try {
         Resources.sprites.load(new int[] {36});
         Resources.sprites.load(new int[] {37});
         Resources.sprites.load(new int[] {38});
         Resources.sprites.load(new int[] {39});
         Resources.sprites.load(new int[] {40});
         Resources.sprites.load(new int[] {41});
         // An IOException from any load skips the remaining steps and is swallowed, so cursorImage
         // can stay null.
         this.cursorImage = Image.createImage("/cursor.png");
      }  catch (IOException e) {
      }
   }

   // swaps layers[0][0] with each layers[i][0] in turn, from the last row down
   static int[][] rotateLayers(int[][] layers, int count) {
      for(count--; count > 0; --count) {
         // This swaps without a temporary: with 3 at [0][0] and 5 at [count][0], the sum 8 gives
         // 8-5=3 and then 8-3=5. For first entries a,b,c the loop yields b,c,a, and a count below
         // 2 changes nothing.
         layers[0][0] += layers[count][0];
         layers[count][0] = layers[0][0] - layers[count][0];
         layers[0][0] -= layers[count][0];
      }

      return layers;
   }
}
