/*
 * Part of the game server stand-in (see StandInServer): one client's session, with the fixed
 * content it sends and the answers to the client's commands.
 */
package server;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps one FIFO of outgoing payloads, filled by send and drained either by a writer thread
 * through take or by each HTTP request through poll. Type-1 payloads carry a command with
 * name/value fields and type-2 payloads a touched uid, and both queue their replies through send.
 * The fields map, role, options and battle carry state between commands. The daemon patrol thread
 * that enterGame starts also calls send and reads map, so the queue methods are synchronized and
 * map is volatile.
 */
final class Session
{
  private final LinkedList<byte[]> queue =new LinkedList<byte[]>();
  private static final long PLAYER =1000;
  // The map the player is on: 1 the village, 2 the east field.
  private volatile int map;
  private int role;
  // The client's display options: 2 names, 4/8/16 name, title and guild labels, 64 minimap.
  private int options =2 |4 |8 |16 |64;
  private Battle battle;

  // The first page the client shows.
  void start()
  {
    page(Pages.LOGIN);
  }

  synchronized void send(byte[] payload)
  {
    queue.add(payload);
    notifyAll();
  }

  synchronized byte[] take() throws InterruptedException
  {
    while(queue.isEmpty())
      wait();
    return queue.removeFirst();
  }

  synchronized byte[] poll()
  {
    return queue.isEmpty() ? null : queue.removeFirst();
  }

  void page(String markup)
  {
    send(new StandInServer.Out(1).str(markup).done());
  }

  void message(int queueKind, String text)
  {
    send(new StandInServer.Out(2).u8(queueKind).str(text).done());
  }

  void handle(byte[] payload)
  {
    StandInServer.In in =new StandInServer.In(payload);
    switch(in.u8())
    {
      case 1:
      {
        String command =in.str();
        Map<String, String> fields =new HashMap<String, String>();
        for(int n =in.u8(); n >0; n--)
          fields.put(in.str(), in.str());
        command(command, fields);
        break;
      }
      case 2:
        touch(in.i64());
        break;
    }
  }

  private void command(String command, Map<String, String> fields)
  {
    if(command.equals("g:login"))
    {
      String account =fields.get("account");
      if(account ==null || account.length() ==0)
        page(Pages.EMPTY_ACCOUNT);
      else
      {
        send(new StandInServer.Out(3).str(account).done());
        page(Pages.SERVERS);
      }
    }
    else if(command.equals("g:pwd"))
      page(Pages.PASSWORD);
    else if(command.equals("g:setpwd"))
      message(7, "密码已修改");
    else if(command.startsWith("g:server:"))
      page(Pages.ROLES);
    else if(command.startsWith("g:role:"))
      enterGame(role =Integer.parseInt(command.substring(7)));
    else if(command.startsWith("g:act:") && battle !=null)
      send(battle.round(command.substring(6)));
    else if(command.equals("g:menu"))
      page(Pages.MENU);
    else if(command.equals("g:tabs"))
      page(Pages.TABS);
    else if(command.equals("g:potion"))
      message(7, "喝下药水，生命恢复了");
    else if(command.equals("g:call"))
      message(7, "道士：我就在你身边");
    else if(command.equals("g:names") || command.equals("g:radar"))
    {
      options ^=command.equals("g:names") ? 2 |4 |8 |16 : 64;
      send(new StandInServer.Out(12).i32(options).done());
    }
    else if(command.equals("g:worldmap"))
      send(Maps.world(map));
    else if(command.startsWith("trans2:"))
    {
      // odd nodes lead to the village, even ones to the east field
      if(Integer.parseInt(command.substring(7)) %2 ==1)
        village(Maps.px(3), Maps.py(3));
      else
        field();
    }
    else if(command.equals("g:round") && battle !=null)
    {
      if(battle.over())
      {
        battle =null;
        send(new StandInServer.Out(16).u8(1).done());
      }
      else
        page(Battle.ACTIONS);
    }
    else
      message(7, command);
  }

  private void touch(long uid)
  {
    if(uid ==Maps.PORTAL_EAST)
      field();
    else if(uid ==Maps.PORTAL_WEST)
      village(Maps.px(16), Maps.py(2));
    else if(uid ==Maps.TRIGGER && battle ==null)
    {
      battle =new Battle();
      send(battle.start(role));
      page(Battle.ACTIONS);
    }
  }

  // The chosen character (type 0 or 1) with its HUD, then the village.
  private void enterGame(int role)
  {
    send(new StandInServer.Out(5).i64(PLAYER).u8(role).str("x`勇者`青龙帮`英雄").i16(0).i16(0)
        .u8(0x41).u8(0).u8(0).i32(0).done());
    send(new StandInServer.Out(11).i64(PLAYER).u8(2).u8(20).done());
    send(new StandInServer.Out(11).i64(PLAYER).u8(3).u8(14).done());
    village(Maps.px(3), Maps.py(3));
    send(new StandInServer.Out(10).u8(1).i64(2001).u8(0).u8(12).u8(18).u8(9).u8(0).done());
    send(new StandInServer.Out(10).u8(1).i64(2002).u8(1).u8(15).u8(6).u8(20).u8(1).done());
    send(new StandInServer.Out(10).u8(3).i64(2002).done());
    message(5, "欢迎来到青龙村 ^03#ff8800 注意安全");
    message(1, "系统公告：今晚八点开放新地图，敬请期待。");
    send(new StandInServer.Out(13).u8(1).done());
    walker();
  }

  private void village(int x, int y)
  {
    map =1;
    byte[] data =Maps.village();
    send(new StandInServer.Out(4).i16(x).i16(y).str("青龙村").i16(data.length).raw(data).done());
    radar(Maps.NPC, 2, 0xffff00, 6, 8);
    radar(Maps.PORTAL_EAST, 3, 0xc040ff, 18, 2);
    radar(Maps.TRIGGER, 4, 0xff4040, 3, 12);
    send(new StandInServer.Out(7).i64(Maps.WALKER).u8(5).str("巡逻兵").i16(Maps.px(12)).i16(Maps.py(5))
        .u8(2).u8(0).done());
  }

  private void field()
  {
    map =2;
    byte[] data =Maps.field();
    send(new StandInServer.Out(4).i16(Maps.px(2)).i16(Maps.py(7)).str("东郊").i16(data.length).raw(data).done());
    radar(Maps.PORTAL_WEST, 3, 0xc040ff, 1, 8);
  }

  private void radar(long uid, int kind, int colour, int column, int row)
  {
    send(new StandInServer.Out(9).u8(1).i64(uid).u8(kind).i32(colour).i16(Maps.px(column)).i16(Maps.py(row)).done());
  }

  // The patrol walks up and down its column while the player is in the village.
  private void walker()
  {
    Thread patrol =new Thread()
    {
      public void run()
      {
        try
        {
          for(int leg =0; ; leg++)
          {
            Thread.sleep(4000);
            if(map ==1)
              send(new StandInServer.Out(6).i64(Maps.WALKER).i16(Maps.px(12)).i16(Maps.py(leg %2 ==0 ? 12 : 5)).done());
          }
        }
        catch(InterruptedException e)
        {
        }
      }
    };
    patrol.setDaemon(true);
    patrol.start();
  }
}
