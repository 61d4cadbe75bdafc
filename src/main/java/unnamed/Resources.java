package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's shared state and the handlers of MainCanvas's states: 0 start-up, 7 changing
 * scene, 8 the field, 12 pages (see Display), 13 battle. Nothing enters states 1, 3, 4 and 9.
 */
public final class Resources
{
  public static Display display;
  // Pumped on every loop pass: dispatches what the server sent.
  public static final Stream ticker =new Stream();
  // Draws the busy spinner while the client waits for the server.
  public static boolean showOverlay;
  public static Player player;
  // The map's objects by uid.
  public static final LongKeyTree objects =new LongKeyTree();
  public static final SpriteBank sprites =new SpriteBank();
  // Shared reader that TileMap.loadMap borrows.
  public static final PacketBuffer buffer =new PacketBuffer(16);
  public static final StringBuffer hexBuffer =new StringBuffer();
  public static final StringBuffer textBuffer =new StringBuffer();
  public static final Palettes palettes =new Palettes();
  // Speech of NPCs by kind; kind 3 is the fallback.
  public static final String[] npcSpeech ={Display.localize("npc0"), Display.localize("npc1"), Display.localize("npc2"), Display.localize("npc3")};
  public static String statusText ="";
  // Y of the HUD message bars' panel, reset to the screen bottom when a message expires.
  public static short hudBaseY;
  // World-map node to preselect, -1 for none.
  public static int selectedNode =-1;
  public static WorldMap worldMap;
  public static int nextState;
  public static int loadedCount;
  // Display options: 2 names, 4/8/16 labels, 64 minimap.
  public static int options =2 |4 |8 |16 |64;
  // Appended to every HTTP request.
  public static String requestTag ="";
  private static final Image[] images =new Image[64];

  /**
   * Image by id from /<id>.png, loaded on first use; null when there is none.
   */
  public static Image getImage(int id)
  {
    if(images[id] ==null)
    {
      try
      {
        images[id] =Image.createImage("/" +id +".png");
      }
      catch(Exception e)
      {
      }
    }
    return images[id];
  }

  /**
   * Loads prefix+id+".png" for each id into the matching slot, keeping the images already
   * there.
   */
  public static Image[] loadImages(String prefix, Image[] loaded, int[] ids, int step)
  {
    Image[] result =new Image[ids.length];
    for(int i =-1; ++i <ids.length; )
    {
      result[i] =loaded !=null && i <loaded.length ? loaded[i] : null;
      if(result[i] ==null)
      {
        try
        {
          result[i] =Image.createImage(prefix +ids[i] +".png");
        }
        catch(Exception e)
        {
          throw new RuntimeException(prefix +ids[i] +".png");
        }
      }
    }
    return result;
  }

  /**
   * "rrggbb" as an int, or fallback when it is not hex.
   */
  public static int parseColor(String hex, int fallback)
  {
    try
    {
      return Integer.parseInt(hex, 16);
    }
    catch(NumberFormatException e)
    {
      return fallback;
    }
  }

  // A random roll up to value, shown while a counter has no start value.
  public static int rollUpTo(int value)
  {
    return value <=0 ? 0 : Math.abs(DigitPainter.random(value +1));
  }

  public static boolean isOptionOn(int bit)
  {
    return (options &bit) !=0;
  }

  public static boolean isWalkable(int column, int row)
  {
    return (byte)TileMap.getCellFlags(column, row) !=0;
  }

  public static boolean isSolid(int column, int row)
  {
    return !isWalkable(column, row);
  }

  /**
   * Whether the object's box meets the screen when the view starts at (viewX, viewY).
   */
  public static boolean isInView(int viewX, int viewY, GameObject object)
  {
    int[] box =object.sprite.bounds;
    int x =object.x -viewX;
    int y =object.y -viewY;
    return x +box[2] >=0 && x +box[0] <MainCanvas.screenWidth && y +box[3] >=0 && y +box[1] <MainCanvas.screenHeight;
  }

  /**
   * Moves the object on to the next cell of its path; the last cell aims at home exactly.
   */
  public static void nextWaypoint(GameObject object)
  {
    SearchNode head =object.tile;
    if(head ==null)
      return;
    if(head.link ==null)
    {
      object.targetX =object.homeX;
      object.targetY =object.homeY;
      return;
    }
    object.tile =head.link;
    head.link =null;
    PathFinder.recycleNode(head);
    if(object.tile.link ==null)
    {
      object.targetX =object.homeX;
      object.targetY =object.homeY;
    }
    else
    {
      object.targetX =(object.tile.x <<4) +8;
      object.targetY =(object.tile.y <<4) +12;
    }
  }

  public static void onResponseAccepted()
  {
    showOverlay =false;
  }

  // Per-tick hook of the in-game states: the page clock follows the loop, and the selection
  // markers animate in the field and in battle.
  public static void markState(byte state)
  {
    Display.currentTime =System.currentTimeMillis();
    if((state ==8 || state ==13) && Selection.targetMarker !=null)
    {
      Selection.targetMarker.sprite.advance(0);
      Selection.actorMarker.sprite.advance(0);
    }
  }

  /**
   * The player's own character arrives; the selection markers are made with the first one.
   */
  public static void enterGame(Player character)
  {
    player =character;
    if(Selection.targetMarker ==null)
    {
      Selection.targetMarker =marker();
      Selection.actorMarker =marker();
    }
    Selection.target =player;
  }

  private static GameObject marker()
  {
    GameObject marker =new GameObject();
    marker.setType(4);
    marker.applyAnimation(0, 0, 0);
    return marker;
  }

  /**
   * Shows a map with the player at (x, y): the pages close, the map's objects spawn, its tiles
   * and minimap are made, and the field (state 8) replaces whatever state was waiting for it.
   */
  public static void enterMap(int x, int y, String status, byte[] data)
  {
    while(display.topWidget() !=null)
      display.closeTop();
    player.setPosition(x, y);
    TileMap.loadMap(data, true);
    objects.insert(player);
    TileMap.prepareTiles();
    Radar.rebuildImages();
    statusText =status;
    Selection.target =player;
    while(MainCanvas.peekState() >=0 && MainCanvas.peekState() !=8)
      MainCanvas.popState();
    if(!MainCanvas.hasState((byte)8))
      MainCanvas.pushState((byte)8, 0);
  }

  // ---- state 0: start-up ----

  public static void enterState0()
  {
    Stream.connect();
    showOverlay =true;
  }

  public static void leaveState0()
  {
  }

  public static void updateState0()
  {
  }

  public static void drawState0(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    if(!MainCanvas.hasState((byte)12))
      TextPainter.render(g);
  }

  // ---- states nothing enters ----

  public static void leaveState1()
  {
  }

  public static void updateState1()
  {
  }

  public static void enterState3()
  {
  }

  public static void leaveState3()
  {
  }

  public static void updateState3()
  {
  }

  public static void drawState3(Graphics g)
  {
  }

  public static void enterState4()
  {
  }

  public static void leaveState4()
  {
  }

  public static void updateState4()
  {
  }

  public static void drawState4(Graphics g)
  {
  }

  public static void enterState9()
  {
  }

  public static void leaveState9()
  {
  }

  public static void updateState9()
  {
  }

  public static void drawState9(Graphics g)
  {
  }

  // ---- state 7: changing scene, until the server sends the next map ----

  public static void enterState7()
  {
    showOverlay =true;
  }

  public static void leaveState7()
  {
  }

  public static void updateState7()
  {
  }

  // the black screen of start-up, with the HUD's tips
  public static void drawState7(Graphics g)
  {
    drawState0(g);
  }

  // ---- state 8: the field ----

  public static void leaveState8()
  {
  }

  public static void updateState8()
  {
    Player p =player;
    // Arrow keys walk by the player's speed and slide along walls; the spot reached is home.
    int facing =-1;
    if(MainCanvas.getKeyState(0) >0)
      facing =1;
    else if(MainCanvas.getKeyState(1) >0)
      facing =3;
    else if(MainCanvas.getKeyState(2) >0)
      facing =0;
    else if(MainCanvas.getKeyState(3) >0)
      facing =2;
    if(facing >=0)
    {
      p.unclaimTile();
      p.facing =facing;
      p.setFlipped(facing ==2);
      p.applyAnimation(facing ==1 ? 4 : 3, 1, 0);
      p.move(true, -1, -1);
      p.setPosition(p.x, p.y);
    }
    // A tap walks to the tapped cell along a path.
    if(MainCanvas.getPointerState() ==1)
      p.setTile(MainCanvas.getPointerX() +TileMap.offsetX, MainCanvas.getPointerY() +TileMap.offsetY);
    if(MainCanvas.getKeyState(15) ==1)
      p.pauseShown =false;
    // The left soft key asks the server for its menu page.
    if(MainCanvas.getKeyState(17) ==1)
      Stream.sendCommand("g:menu", null);
    TileMap.spriteCount =0;
    objects.updateSubtree(objects.root);
    // Standing at an NPC opens its speech bubble until the contact ends.
    for(int i =-1; ++i <TileMap.spriteCount; )
    {
      GameObject o =TileMap.sprites[i];
      if((o.flags &16) !=0 && o.stage ==0 && SpriteBank.touching(o, p))
      {
        o.stage =p.stage =1;
        Selection.target =o;
      }
    }
    TileMap.followSprite(p, false);
  }

  public static void drawState8(Graphics g)
  {
    TileMap.drawMap(g);
    TileMap.drawSprites(g);
    Radar.drawPanel(g);
    Bits.drawList(g);
    if(!MainCanvas.hasState((byte)13))
      TextPainter.render(g);
    TextPainter.drawPauseMessage(g);
  }

  // ---- state 12: pages ----

  public static void leaveState12()
  {
  }

  public static void updateState12()
  {
    display.update();
  }

  public static void drawState12(Graphics g)
  {
    display.paint(g);
    // The HUD messages go over the pages unless the field or battle below draws them.
    if(!MainCanvas.hasState((byte)8) && !MainCanvas.hasState((byte)13))
      TextPainter.render(g);
  }

  // ---- state 13: battle ----

  // The units of the battle and the round being played, if any.
  static final ObjectList battleUnits =new ObjectList();
  static ChainState round;

  /**
   * A battle starts over the field: units stand at their home places and face the other side.
   */
  public static void startBattle(PacketBuffer in)
  {
    battleUnits.clear();
    Hud.grid =new GameObject[5][4];
    Hud.effects.clear();
    Hud.texts.clear();
    Hud.offsetX =MainCanvas.screenWidth -240 >>1;
    Hud.offsetY =20;
    for(int n =in.getByte(); n >0; n--)
    {
      GameObject unit =new GameObject();
      unit.uid =in.getLong();
      unit.side =in.getByte();
      unit.slot =in.getByte();
      unit.load(in, 8);
      // a revived unit (status 12) turns back into its own type
      unit.variant =unit.typeId;
      PacketBuffer.setByteAt(unit.stats, 2, in.getByte());
      PacketBuffer.setByteAt(unit.stats, 3, in.getByte());
      placeHome(unit);
      Hud.grid[unit.slot][unit.side] =unit;
      battleUnits.add(unit);
      if(unit.uid ==player.uid)
        Selection.actor =unit;
    }
    round =null;
    Combat.mode =1;
    Combat.phase =4;
    MainCanvas.pushState((byte)13, 0x30);
  }

  /**
   * A round: one controller per action, chained, each with its decoded entries.
   */
  public static void startRound(PacketBuffer in)
  {
    ChainState chain =new ChainState();
    chain.steps =new BattleController[in.getByte()];
    for(int i =-1; ++i <chain.steps.length; )
    {
      BattleController c =new BattleController(chain);
      c.mode =in.getByte();
      c.subMode =in.getByte();
      c.key =in.getShort();
      c.stance =in.getByte();
      c.cursorMode =in.getShort();
      c.barrierLevel =in.getByte();
      c.rowIndex =in.getByte();
      c.actor =Hud.findById(in.getLong());
      c.target =Hud.findById(in.getLong());
      c.entries =new SaveData[in.getByte()];
      for(int j =-1; ++j <c.entries.length; )
        c.entries[j] =new SaveData(in);
      // buildActionQueues needs mode and stance; markSpecialCodes must not override its result.
      c.firstChained =-1;
      c.buildActionQueues();
      c.markSpecialCodes();
      chain.steps[i] =c;
    }
    round =chain;
    Combat.phase =1;
    chain.setState(1);
  }

  // A unit stands at its home place facing the other side; a live one idles.
  private static void placeHome(GameObject unit)
  {
    int[] home =Hud.positions[unit.slot][unit.side][0];
    unit.setPosition(home[0] +Hud.offsetX, home[1] +Hud.offsetY);
    unit.setFlipped(unit.side <2);
    if((unit.flags &0x40) ==0)
      unit.applyAnimation(5, 0, 0);
  }

  public static void endBattle()
  {
    while(display.topWidget() !=null)
      display.closeTop();
    if(MainCanvas.peekState() ==13)
      MainCanvas.popState();
    battleUnits.clear();
    Hud.grid =new GameObject[5][4];
    round =null;
    Combat.mode =0;
    Selection.actor =null;
  }

  public static void enterState13()
  {
    Combat.skipTileMarks =true;
  }

  public static void leaveState13()
  {
    Combat.skipTileMarks =false;
  }

  public static void updateState13()
  {
    for(int i =-1; ++i <battleUnits.size; )
    {
      GameObject unit =(GameObject)battleUnits.get(i);
      unit.update();
      // hit numbers come due as their delay passes 0, then drift by their step until they expire
      for(int k =-1; ++k <unit.hitEffects.length; )
      {
        int[] hit =unit.hitEffects[k];
        if(hit[0] >0 && ++hit[6] >0)
        {
          hit[1] +=hit[7];
          hit[2] +=hit[8];
          hit[0]--;
        }
      }
    }
    for(int i =Hud.effects.size; --i >=0; )
    {
      GameObject effect =(GameObject)Hud.effects.get(i);
      effect.update();
      if((effect.flags &2) ==0)
        Hud.effects.remove(i);
    }
    for(int i =Hud.texts.size; --i >=0; )
    {
      int[] text =(int[])((Object[])Hud.texts.get(i))[1];
      if(++text[2] >0 && --text[3] >0)
        text[1]--;
      else if(text[3] <=0)
        Hud.texts.remove(i);
    }
    if(Hud.modeTicks >0 && --Hud.modeTicks ==0)
      Hud.mode =0;
    if(round !=null && round.tick() ==2)
    {
      // The chain leaves some actors where they struck, so every unit goes home for the next
      // round, which the server sends when asked.
      round =null;
      for(int i =-1; ++i <battleUnits.size; )
        placeHome((GameObject)battleUnits.get(i));
      Combat.phase =4;
      Stream.sendCommand("g:round", null);
    }
  }

  public static void drawState13(Graphics g)
  {
    int shake =Hud.mode ==2 ? (Hud.modeTicks %2 ==0 ? 3 : -3) : 0;
    g.setColor(0);
    g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    BattleController.drawFrame(g, 24, 0, Hud.offsetX, Hud.offsetY +shake, 240, 143);
    for(int i =-1; ++i <battleUnits.size; )
      ((GameObject)battleUnits.get(i)).paint(g, 0, shake);
    for(int i =-1; ++i <Hud.effects.size; )
    {
      GameObject effect =(GameObject)Hud.effects.get(i);
      effect.sprite.paint(g, effect.x, effect.y -shake, null);
    }
    for(int i =-1; ++i <Hud.texts.size; )
    {
      Object[] text =(Object[])Hud.texts.get(i);
      int[] at =(int[])text[1];
      if(at[2] >0)
        TextPainter.drawOutlinedText(g, at[0], at[1] -shake, (String)text[0], 0xffff60, 0, Graphics.BOTTOM |Graphics.HCENTER);
    }
    if(Hud.mode ==1)
    {
      g.setColor(0xffffff);
      g.drawRect(0, 0, MainCanvas.screenWidth -1, MainCanvas.screenHeight -1);
    }
    if(!MainCanvas.hasState((byte)12))
      TextPainter.render(g);
  }

  /**
   * Palettes of the tile sheets: TileMap applies them before its sheets load and restores them
   * after. The placeholder sheets carry no palette to swap, so both leave the images as loaded.
   */
  public static final class Palettes
  {
    public final void apply(int[] ids)
    {
    }

    public final void restore(int[] ids)
    {
    }
  }
}
