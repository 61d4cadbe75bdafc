/*
 * Part of the game server stand-in (see StandInServer): the pages it sends.
 */
package server;

/**
 * Holds the form markup that Session wraps in type-1 payloads; each link's cmd value, such as
 * g:login, g:server:1 or g:worldmap, is a command string that Session.command answers.
 */
final class Pages
{
  static final String LOGIN =
      "<form nm='login' tl='登陆界面' or=''>"
    + "账号<br/><i nm='account' w='120'/><br/>"
    + "密码<br/><i nm='password' type='pw' w='120'/><br/>"
    + "<a nm='ok' type='but' pl='min' cmd='g:login' tip='进入服务器列表'>登陆</a><br/>"
    + "<a nm='pwd' cmd='g:pwd'>修改密码</a><br/>"
    + "<a nm='help' cmd='o:help()'>帮助</a><br/>"
    + "<a nm='site' cmd='b:http://127.0.0.1/'>官方网站</a>"
    + "<s>\nhelp:\nmsg(\"方向键选择，确认键执行\")\n</s>"
    + "</form>";

  static final String EMPTY_ACCOUNT =
      "<form nm='tip' mtl='提示' type='any' w='160' h='70'>账号不能为空</form>";

  static final String PASSWORD =
      "<form nm='password' tl='修改密码' close='msg(\"未修改密码\")'>"
    + "账号<br/><i nm='account' w='120'/><br/>"
    + "新密码<br/><i nm='new' type='pw' w='120'/><br/>"
    + "<a nm='ok' type='but' pl='min' cmd='g:setpwd'>确定</a>"
    + "</form>";

  static final String SERVERS =
      "<form nm='servers' tl='服务器列表' open='msg(\"请选择服务器\")'>"
    + "<tb l='l:6'>"
    + "<tr><td w='60%'><a nm='s1' cmd='g:server:1' tip='人数较少'>一区 青龙</a></td><td>畅通</td></tr>"
    + "<tr><td w='60%'><a nm='s2' cmd='g:server:2'>二区 白虎</a></td><td>繁忙</td></tr>"
    + "</tb>"
    + "线路 <ddl nm='line' w='80' list='电信|1:网通|2'/><br/>"
    + "<exp nm='notice' tl='公告'>本区为测试区。<br/>祝您游戏愉快。</exp>"
    + "</form>";

  static final String ROLES =
      "<form nm='roles' tl='选择人物'>"
    + "<tb><tr>"
    + "<td w='50%'><a nm='r0' type='show' pic='999' cmd='g:role:0' or='msg(\"剑客：近身攻击\")'>剑客</a></td>"
    + "<td><a nm='r1' type='show' pic='1001' cmd='g:role:1' ol='msg(\"道士：法术攻击\")'>道士</a></td>"
    + "</tr></tb>"
    + "</form>";

  static final String MENU =
      "<form nm='menu' mtl='菜单' w='140' h='130'>"
    + "<a nm='world' type='but' pl='min' cmd='g:worldmap' oc='back()'>世界地图</a><br/>"
    + "<a nm='names' type='but' pl='min' cmd='g:names' oc='back()'>名字显示</a><br/>"
    + "<a nm='radar' type='but' pl='min' cmd='g:radar' oc='back()'>小地图</a><br/>"
    + "<a nm='tabs' type='but' pl='min' cmd='g:tabs' oc='back()'>背包队伍</a>"
    + "</form>";

  // A tab strip over two nested pages, each below the title band; the tips show above it.
  static final String TABS =
      "<form nm='tabs' tl='背包队伍' w='200' h='160' y='100'>"
    + "<tag list='bag|背包:team|队伍'/>"
    + "<form nm='bag' x='20' y='128' w='200' h='132'>背包里有一瓶药水。<br/><a nm='potion' cmd='g:potion'>喝药水</a></form>"
    + "<form nm='team' x='20' y='128' w='200' h='132'>队伍里还有道士。<br/><a nm='call' cmd='g:call'>呼叫道士</a></form>"
    + "</form>";
}
