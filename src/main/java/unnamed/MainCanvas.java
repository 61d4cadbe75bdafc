/*
 * Runs the application's loop on its own thread and keeps a stack of numbered states, whose enter,
 * update, draw and leave handlers live in Resources. Each 100 ms tick updates the stacked states
 * from bottom to top, advances the key and pointer state machines, and then repaints. Canvas
 * events therefore reach the states as press, hold or release values that last whole ticks. Each
 * stack entry holds the state id in its low four bits and flag bits 0x10, 0x20 and 0x40 above
 * them; the top entry's flags limit updating, drawing and pushing. Bits of stateFlags make input
 * reads return 0 and can ask for the tick clock to restart.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import engine.Ancient;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends FullCanvas implements Runnable
{
    /**
     * Set once by the constructor from the canvas size. paint clips to them and places the status
     * icon from them.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * One value per key index 0 to 19 from keyCodeToIndex: 0 up, 1 pressed, 2 held, -1 released.
     * Each tick turns 1 into 2 and -1 into 0.
     */
    private static final byte[] keyStates;
    /**
     * An event that arrives while its key still shows the opposite edge (a press over -1, a
     * release over 1) waits here. It replaces the keyStates value at the next tick, so each edge
     * stays visible for at least one update.
     */
    private static final byte[] pendingKeyStates;
    /**
     * Ticks since the last key press or clearKeys. It is a byte, so after 127 it wraps to -128.
     */
    private static byte idleTicks;
    /**
     * Bits 0x1 and 0x2 make getKeyState and getPointerState return 0. Bit 0x4 asks run to restart
     * its tick clock.
     */
    private static int stateFlags;
    /**
     * Entries are state id | flag bits, with index 0 at the bottom and stackSize - 1 at the top.
     */
    private static int[] stateStack;
    private static int stackSize;
    /**
     * Counts ticks, including ticks whose repaint was skipped to catch up.
     */
    public static int frameCount;
    private static boolean running;
    /**
     * Tracks canvas visibility through showNotify and hideNotify.
     */
    public static boolean hidden;
    private static int pointerX;
    private static int pointerY;
    /**
     * Point of the last press and the anchor for the 8-pixel drag threshold. It is -1 before any
     * press and after resetPointer.
     */
    public static int pressX;
    public static int pressY;
    private static int releaseX;
    private static int releaseY;
    /**
     * Uses the same values as a key state, plus 3 once the pointer has been dragged.
     * pointerPending plays the part for the pointer that pendingKeyStates plays for keys.
     */
    private static int pointerState;
    private static int pointerPending;
    /**
     * Ticks since the last press. It is reset by pointerPressed and resetPointer.
     */
    private static int pointerHoldTicks;

    static
    {
        MainCanvas.running = true;
        MainCanvas.hidden = false;
        MainCanvas.pressX = -1;
        MainCanvas.pressY = -1;

        keyStates = new byte[20];
        pendingKeyStates = new byte[20];
        MainCanvas.stateStack = new int[15];
    }

    public MainCanvas()
    {
        MainCanvas.screenWidth = this.getWidth();
        MainCanvas.screenHeight = this.getHeight();
        Resources.display = new Display( Ancient.instance );
        // The thread starts before state 0 is pushed. While the stack is empty, a tick skips all
        // updates and input handling and only repaints.
        new Thread( this ).start();
        pushState( (byte)0 , 0 );
    }

    /**
     * Pushes state with flag bits flags. An id already on the stack is moved to the top and its
     * flags replaced, without calling its enter handler again, so each id appears at most once.
     */
    public static final void pushState( final byte state , final int flags )
    {
        // check whether state is already in the stack
        int i = -1;
        // flags must keep the low four bits zero, because the entry is stored as state | flags and
        // the id is read back as & 0xF. index stays -1 when no entry has this id.
        int index = -1;
        while( ++i < MainCanvas.stackSize )
        {
            if( ( MainCanvas.stateStack[i] & 0xF ) == state )
            {
                index = i;
                break;
            }
        }
        if( index < 0 )
        {
            // Read before the push, so it reflects the old top. Example: with [A, B] and B flagged
            // 0x40, pushing C gives [A, B, C] and the swap turns it into [A, C, B].
            final boolean keepTop = topHasFlag();
            // pushing state to the stack
            MainCanvas.stateStack[MainCanvas.stackSize++] = ( state | flags );
            // a top state flagged 0x40 stays above the new entry
            if( keepTop )
            {
                final int swap = MainCanvas.stateStack[MainCanvas.stackSize - 1];
                MainCanvas.stateStack[MainCanvas.stackSize - 1] = MainCanvas.stateStack[MainCanvas.stackSize - 2];
                MainCanvas.stateStack[MainCanvas.stackSize - 2] = swap;
            }
            // initiate vars of the corresponding state
            switch( state )
            {
                case 0:
                {
                    Resources.enterState0();
                    break;
                }
                // States 1, 12 and 8 have no enter handler, and ids without any case are pushed
                // without one.
                case 1:
                {
                    break;
                }
                case 3:
                {
                    Resources.enterState3();
                    break;
                }
                case 7:
                {
                    Resources.enterState7();
                    break;
                }
                case 4:
                {
                    Resources.enterState4();
                    break;
                }
                case 9:
                {
                    Resources.enterState9();
                    break;
                }
                case 13:
                {
                    Resources.enterState13();
                    break;
                }
                case 12:
                {
                    break;
                }
                case 8:
                {
                    break;
                }
            }
        }
        else
        {
            // moving the existing entry to the top of the stack
            System.arraycopy( MainCanvas.stateStack , index + 1 , MainCanvas.stateStack , index , MainCanvas.stackSize - 1 - index );

            // Read after the shift, while the top slot still holds the old top. Example: with [A,
            // B, C] and C flagged 0x40, pushing A shifts to [B, C, C], writes [B, C, A], then
            // swaps to [B, A, C]. When the entry was already on top, nothing shifts and no swap
            // happens.
            final boolean keepTop = topHasFlag();
            // pushing state to the stack
            MainCanvas.stateStack[MainCanvas.stackSize - 1] = ( state | flags );
            // a top state flagged 0x40 stays above the moved entry
            if( keepTop && index != MainCanvas.stackSize - 1 )
            {
                final int swap = MainCanvas.stateStack[MainCanvas.stackSize - 1];
                MainCanvas.stateStack[MainCanvas.stackSize - 1] = MainCanvas.stateStack[MainCanvas.stackSize - 2];
                MainCanvas.stateStack[MainCanvas.stackSize - 2] = swap;
            }
        }
    }

    public static final int popState()
    {
        // An empty stack returns -1 and calls no handler.
        if( MainCanvas.stackSize == 0 )
        {
            return -1;
        }
        // resetting vars of the corresponding state
        switch( (byte)(MainCanvas.stateStack[MainCanvas.stackSize - 1] & 0xF) )
        {
            case 0:
            {
                Resources.leaveState0();
                break;
            }
            case 1:
            {
                Resources.leaveState1();
                break;
            }
            case 3:
            {
                Resources.leaveState3();
                break;
            }
            case 4:
            {
                Resources.leaveState4();
                break;
            }
            case 7:
            {
                Resources.leaveState7();
                break;
            }
            case 9:
            {
                Resources.leaveState9();
                break;
            }
            case 13:
            {
                Resources.leaveState13();
                break;
            }
            case 12:
            {
                Resources.leaveState12();
                break;
            }
            case 8:
            {
                Resources.leaveState8();
                break;
            }
        }
        // The leave handler has already run while the entry was still counted, so peekState and
        // hasState still saw it inside the handler. The value returned is the id without its
        // flags.
        -- MainCanvas.stackSize;
        return MainCanvas.stateStack[MainCanvas.stackSize] & 0xF;
    }

    public static final int peekState()
    {
        if( MainCanvas.stackSize == 0 )
        {
            return -1;
        }
        // Returns the top id without its flag bits, or -1 when the stack is empty.
        return MainCanvas.stateStack[MainCanvas.stackSize - 1] & 0xF;
    }

    private static boolean topHasFlag()
    {
        // Bit 0x40 on the top entry marks a state that pushState keeps above any entry pushed or
        // moved after it.
        return MainCanvas.stackSize != 0 && (MainCanvas.stateStack[MainCanvas.stackSize - 1] & 0x40) != 0x0;
    }

    public static final boolean hasState( final byte state )
    {
        // Scans every entry, matching only the id bits; flags are ignored.
        int i = -1;
        while( ++i < MainCanvas.stackSize )
        {
            if( (MainCanvas.stateStack[i] & 0xF) == state )
            {
                return true;
            }
        }
        return false;
    }

    protected final void paint( final Graphics graphics )
    {
        graphics.setClip( 0 , 0 , MainCanvas.screenWidth , MainCanvas.screenHeight );
        if( MainCanvas.stackSize != 0 )
        {
            // Only the top entry's flags affect drawing. Flags on lower entries are ignored here.
            final int topFlags = MainCanvas.stateStack[MainCanvas.stackSize - 1] & 0xF0;
            int i = -1;
            nextState:
            do
            {
                // States are drawn from the bottom up, so the top state draws last, over those
                // below it. Ids without a draw handler, such as 1, fall to default and draw
                // nothing.
                ++i;
                int drawn = 0;
                if( i >= MainCanvas.stackSize )
                    break;
                // a top state flagged 0x20 hides the states below it
                if( ( i == MainCanvas.stackSize - 1 || ( topFlags & 0x20 ) == 0x0 ) )
                {
                    drawn = 1;
                }

                if( drawn != 0 )
                {
                    switch( (MainCanvas.stateStack[i] & 0xF) )
                    {
                        case 0:
                        {
                            Resources.drawState0( graphics );
                            continue nextState;
                        }
                        case 3:
                        {
                            Resources.drawState3( graphics );
                            continue nextState;
                        }
                        case 7:
                        {
                            Resources.drawState7( graphics );
                            continue nextState;
                        }
                        case 4:
                        {
                            Resources.drawState4( graphics );
                            continue nextState;
                        }
                        case 9:
                        {
                            Resources.drawState9( graphics );
                            continue nextState;
                        }
                        case 13:
                        {
                            Resources.drawState13( graphics );
                            continue nextState;
                        }
                        case 12:
                        {
                            Resources.drawState12( graphics );
                            continue nextState;
                        }
                        case 8:
                        {
                            Resources.drawState8( graphics );
                            continue nextState;
                        }
                        default:
                        {
                            continue nextState;
                        }
                    }
                }
            }
            while( true );
        }
        // Drawn after every state, at width / 2 - 10 and height - 21. On a 240x320 screen that is
        // (110, 299).
        if( Resources.showOverlay )
        {
            TextPainter.drawStatusIcon( graphics , MainCanvas.screenWidth / 2 - 10 , MainCanvas.screenHeight - 21 );
        }
    }

    public final void repaintNow()
    {
        this.repaint();
        // serviceRepaints waits for the pending paint to finish, so the frame has been painted
        // when this returns.
        this.serviceRepaints();
    }

    public final void hideNotify()
    {
        MainCanvas.hidden = true;
    }

    public final void showNotify()
    {
        MainCanvas.hidden = false;
    }

    public final void run()
    {
        // The reference clock advances by exactly 100 ms per tick instead of being reset. A late
        // tick is therefore followed by an earlier one, and the average stays one tick per 100 ms.
        long referenceTime = System.currentTimeMillis();
        while( MainCanvas.running )
        {
            // The ticker runs on every pass of the loop, roughly every 10 ms, not just once per
            // 100 ms tick.
            Resources.ticker.tick();
            long lag;
            if( ( lag = System.currentTimeMillis() - referenceTime ) > 100L )
            {
                referenceTime += 100L;
                if( MainCanvas.stackSize != 0 )
                {
                    // input reads as idle while the states below the top one are updated
                    MainCanvas.stateFlags |= 0x2;
                    // When the top entry has flag 0x10, only the top state is updated; the
                    // continue below skips all the others.
                    final int topFlags = MainCanvas.stateStack[MainCanvas.stackSize - 1] & 0xF0;
                    int i = -1;
                    while( true )
                    {
                        ++i;
                        if( i >= MainCanvas.stackSize )
                            break;
                        if( i == MainCanvas.stackSize - 1 )
                        {
                            // Keeps only bit 0x1, so input becomes readable for the top state
                            // unless 0x1 is set. Bit 0x4 is cleared here too, so only a reset
                            // requested during the top state's update, or later in the tick,
                            // reaches the check below.
                            MainCanvas.stateFlags &= 0x1;
                        }
                        else if( ( topFlags & 0x10 ) != 0x0 )
                        {
                            continue;
                        }

                        switch( (MainCanvas.stateStack[i] & 0xF) )
                        {
                            case 0:
                            {
                                Resources.updateState0();
                                break;
                            }
                            case 1:
                            {
                                Resources.updateState1();
                                break;
                            }
                            case 3:
                            {
                                Resources.updateState3();
                                break;
                            }
                            case 7:
                            {
                                Resources.updateState7();
                                Resources.markState( (byte)7 );
                                break;
                            }
                            case 4:
                            {
                                Resources.updateState4();
                                break;
                            }
                            case 9:
                            {
                                Resources.updateState9();
                                break;
                            }
                            case 13:
                            {
                                Resources.updateState13();
                                Resources.markState( (byte)13 );
                                break;
                            }
                            case 12:
                            {
                                Resources.updateState12();
                                Resources.markState( (byte)12 );
                                break;
                            }
                            case 8:
                            {
                                Resources.updateState8();
                                Resources.markState( (byte)8 );
                                break;
                            }
                        }
                    }
                    // Key and pointer states advance only while the stack is non-empty, and always
                    // after the updates of this tick.
                    ++MainCanvas.idleTicks;
                    // Each key moves one step per tick: 1 becomes 2, -1 becomes 0, and a pending
                    // edge replaces the state. Example: a press and a release between two ticks
                    // give 1 in the next update, -1 in the one after, then 0.
                    for( int key = 19; key >= 0; --key )
                    {
                        if( MainCanvas.pendingKeyStates[key] == 0 )
                        {
                            if( MainCanvas.keyStates[key] == 1 )
                            {
                                MainCanvas.keyStates[key] = 2;
                            }
                            else if( MainCanvas.keyStates[key] == -1 )
                            {
                                MainCanvas.keyStates[key] = 0;
                            }
                        }
                        else
                        {
                            MainCanvas.keyStates[key] = MainCanvas.pendingKeyStates[key];
                            MainCanvas.pendingKeyStates[key] = 0;
                        }
                    }
                    ++MainCanvas.pointerHoldTicks;
                    // Same step as for keys: 1 becomes 2, -1 becomes 0, a pending value takes
                    // over, and drag state 3 stays until a release.
                    if( MainCanvas.pointerPending == 0 )
                    {
                        if( MainCanvas.pointerState == 1 )
                        {
                            MainCanvas.pointerState = 2;
                        }
                        else if( MainCanvas.pointerState == -1 )
                        {
                            MainCanvas.pointerState = 0;
                        }
                    }
                    else
                    {
                        MainCanvas.pointerState = MainCanvas.pointerPending;
                        MainCanvas.pointerPending = 0;
                    }
                }

                // A tick that arrives 200 ms or more late skips its repaint and moves the
                // reference another 100 ms, dropping a frame to catch up. Example: a lag of 250
                // moves the reference by 200 with no repaint, leaving a lag of 50.
                if( lag < 200L )
                {
                    this.repaint();
                    this.serviceRepaints();
                }
                else
                {
                    referenceTime += 100L;
                }
                if( ( MainCanvas.stateFlags & 0x4 ) != 0x0 )
                {
                    MainCanvas.stateFlags &= ~0x4;
                    // The clock restarts from now, so a backlog of ticks is dropped instead of
                    // being caught up.
                    referenceTime = System.currentTimeMillis();
                }
                ++MainCanvas.frameCount;
            }
            else
            {
                try
                {
                    // The thread sleeps 10 ms between checks. An exception only ends the sleep
                    // early.
                    Thread.sleep( 10L );
                }
                catch( Exception ex )
                {
                }
            }
        }
        // The loop ends once stopRunning has cleared running, and this thread then shuts the
        // application down itself.
        Ancient.instance.destroyApp( false );
        Ancient.instance.notifyDestroyed();
    }

    protected final void keyPressed( final int keyCode )
    {
        byte index;
        // Key codes without a mapping return -1 and are ignored.
        if( ( index = keyCodeToIndex( keyCode ) ) >= 0 )
        {
            MainCanvas.idleTicks = 0;
            // A press that lands on a release no tick has seen yet waits as pending, so the states
            // still read -1 before the new 1.
            if( MainCanvas.keyStates[index] == -1 )
            {
                MainCanvas.pendingKeyStates[index] = 1;
            }
            else
            {
                MainCanvas.keyStates[index] = 1;
                MainCanvas.pendingKeyStates[index] = 0;
            }
        }
    }

    private static final byte keyCodeToIndex( final int keyCode )
    {
        // Number keys and the listed letters map to the same indices 5 to 16, so either set drives
        // the same input. Codes -8 and 8 share index 19.
        switch( keyCode )
        {
            default:
            {
                return -1;
            }
            case -1:
            {
                return 0;
            }
            case -2:
            {
                return 1;
            }
            case -3:
            {
                return 2;
            }
            case -4:
            {
                return 3;
            }
            case -5:
            {
                return 4;
            }
            case Canvas.KEY_NUM1:
            case 'r':
                return 5;
            case Canvas.KEY_NUM2:
            case 't':
                return 6;
            case Canvas.KEY_NUM3:
            case 'y':
                return 7;
            case Canvas.KEY_NUM4:
            case 'f':
                return 8;
            case Canvas.KEY_NUM5:
            case 'g':
                return 9;
            case Canvas.KEY_NUM6:
            case 'h':
                return 10;
            case Canvas.KEY_NUM7:
            case 'v':
                return 11;
            case Canvas.KEY_NUM8:
            case 'b':
                return 12;
            case Canvas.KEY_NUM9:
            case 'n':
                return 13;
            case Canvas.KEY_NUM0:
            case 'm':
                return 14;
            case Canvas.KEY_POUND:
            case 'j':
                return 15;
            case Canvas.KEY_STAR:
            case 'u':
                return 16;
            case -6:
                return 17;
            case -7:
                return 18;
            case -8:
            case 8:
                return 19;
        }
    }

    public static final int lastPressedIndex()
    {
        // Scans from 19 down, so it returns the highest index pressed this tick, or -1. Because it
        // reads through getKeyState, it also gives -1 while input is suppressed.
        for( int index = 19; index >= 0; --index )
        {
            if( getKeyState( index ) == 1 )
            {
                return index;
            }
        }
        return -1;
    }

    public static final int lastHeldIndex()
    {
        for( int index = 19; index >= 0; --index )
        {
            // Pressed (1) and held (2) both count. A key released this tick (-1) does not.
            if( getKeyState( index ) > 0 )
            {
                return index;
            }
        }
        return -1;
    }

    public static final boolean isAnyKeyPressed()
    {
        return lastPressedIndex() >= 0;
    }

    protected final void keyReleased( final int keyCode )
    {
        byte index;
        if( ( index = keyCodeToIndex( keyCode ) ) >= 0 )
        {
            // A release over a press that no tick has advanced yet is deferred, so the 1 is seen
            // for one update before the -1.
            if( MainCanvas.keyStates[index] == 1 )
            {
                MainCanvas.pendingKeyStates[index] = -1;
            }
            else
            {
                MainCanvas.keyStates[index] = -1;
                MainCanvas.pendingKeyStates[index] = 0;
            }
        }
    }

    public static final void clearKeys()
    {
        // Pending edges are dropped too, so no event received before this call shows up at the
        // next tick.
        for( int keyIndex = 19; keyIndex >= 0; --keyIndex )
        {
            MainCanvas.keyStates[keyIndex] = 0;
            MainCanvas.pendingKeyStates[keyIndex] = 0;
        }
        MainCanvas.idleTicks = 0;
    }

    public static final int getKeyState( final int index )
    {
        // Out-of-range indices and suppressed input both read as 0, the same as an idle key.
        if( index >= 20 || index < 0 || ( MainCanvas.stateFlags & 0x3 ) > 0 )
        {
            return 0;
        }
        return MainCanvas.keyStates[index];
    }

    public static final void clearTopFlag()
    {
        // Clears bit 0x1, one of the two bits that make key and pointer reads return 0.
        MainCanvas.stateFlags &= ~0x1;
    }

    public static final void requestTimerReset()
    {
        // Checked by run after the repaint step of a tick.
        MainCanvas.stateFlags |= 0x4;
    }

    public static final void stopRunning()
    {
        // The loop reads this only at the start of each pass, so the current tick finishes first.
        MainCanvas.running = false;
    }

    public static final int getPointerState()
    {
        // Reads 0 while bit 0x1 or 0x2 is set, like getKeyState.
        if( ( MainCanvas.stateFlags & 0x3 ) > 0 )
        {
            return 0;
        }
        return MainCanvas.pointerState;
    }

    public static final int getPointerX()
    {
        // Follows drags, while pressX stays at the press point.
        return MainCanvas.pointerX;
    }

    public static final int getReleaseX()
    {
        return MainCanvas.releaseX;
    }

    public static final int getPointerY()
    {
        return MainCanvas.pointerY;
    }

    public static final int getReleaseY()
    {
        return MainCanvas.releaseY;
    }

    protected final void pointerPressed( final int x , final int y )
    {
        MainCanvas.pointerX = x;
        MainCanvas.pressX = x;
        MainCanvas.pointerY = y;
        MainCanvas.pressY = y;
        // Same deferral as keyPressed: a press over a release no tick has seen yet waits as
        // pending.
        MainCanvas.pointerHoldTicks = 0;
        if( MainCanvas.pointerState == -1 )
        {
            MainCanvas.pointerPending = 1;
        }
        else
        {
            MainCanvas.pointerState = 1;
            MainCanvas.pointerPending = 0;
        }
    }

    protected final void pointerReleased( final int x , final int y )
    {
        // Release coordinates are kept apart from pointerX and pointerY, which keep the last press
        // or drag point.
        MainCanvas.releaseX = x;
        MainCanvas.releaseY = y;
        // Only a release over a not-yet-advanced press is deferred. From any other state,
        // including drag state 3, it applies at once.
        if( MainCanvas.pointerState == 1 )
        {
            MainCanvas.pointerPending = -1;
        }
        else
        {
            MainCanvas.pointerState = -1;
            MainCanvas.pointerPending = 0;
        }
    }

    protected final void pointerDragged( final int x , final int y )
    {
        MainCanvas.pointerX = x;
        MainCanvas.pointerY = y;
        // Example: after a press at (100, 100), a drag to (105, 109) moves 9 pixels in y, which
        // exceeds 8, so the state becomes 3. After that it stays 3 until release.
        if( MainCanvas.pointerState != 3 )
        {
            // a move of more than 8 pixels from the press point counts as a drag
            if( Math.abs( MainCanvas.pointerX - MainCanvas.pressX ) > 8 || Math.abs( MainCanvas.pointerY - MainCanvas.pressY ) > 8 )
            {
                MainCanvas.pointerState = 3;
            }
        }
        else
        {
            MainCanvas.pointerState = 3;
        }
    }

    public static final void resetPointer()
    {
        // Pointer and release coordinates are left unchanged; only the press point, states and
        // hold count are reset.
        MainCanvas.pointerState = 0;
        MainCanvas.pointerPending = 0;
        MainCanvas.pointerHoldTicks = 0;
        MainCanvas.pressY = -1;
        MainCanvas.pressX = -1;
    }
}
