/*
 * Part of the game server stand-in (see StandInServer): the pages it sends.
 */
package server;

final class Pages
{
  static final String LOGIN =
      "<form nm='login' tl='登陆界面' bl='1' br='1'>"
    + "账号<br/><i nm='account' w='120'/><br/>"
    + "密码<br/><i nm='password' type='pw' w='120'/><br/>"
    + "<a nm='ok' type='but' pl='min' cmd='g:login'>登陆</a>"
    + "</form>";
}
