/*
 * Part of the game server stand-in (see StandInServer): one client's session, with the fixed
 * content it sends and the answers to the client's commands.
 */
package server;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

final class Session
{
  private final LinkedList<byte[]> queue =new LinkedList<byte[]>();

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
    else
      message(7, command);
  }

  private void touch(long uid)
  {
  }
}
