/*
 * Defines a host-scoped permission that the launcher checks before each launch and before sending
 * roles, name, email or batch UID. The name is a host or domain, and the actions string is reduced
 * to a bit mask. implies holds only when this permission's mask contains every bit of the
 * requested one and its name is "*" or matches the requested host.
 */
package blackboard.platform.blti;

import blackboard.util.StringUtil;

import java.security.BasicPermission;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

public class BasicLTIPermission extends BasicPermission
{
  public static final String ACTION_SEND_ROLES = "sendroles";
  public static final String ACTION_SEND_NAME = "sendname";
  public static final String ACTION_SEND_EMAIL = "sendemail";
  public static final String ACTION_SEND_BATCH_UID = "sendbatchuid";

  private static final long serialVersionUID = -410923244287236145L;

  /**
   * LAUNCH is zero, so a request with no actions is implied by any permission whose host matches.
   */
  private static final int LAUNCH = 0;

  /**
   * Each action is a distinct power of two, so one bit stands for one action in the mask.
   */
  private static final int SEND_ROLES = 1;
  private static final int SEND_NAME = 2;
  private static final int SEND_EMAIL = 4;
  private static final int SEND_BATCH_UID = 8;


  private String _actions;
  private int _mask;

  public BasicLTIPermission(String name, String actions)
  {
    super(name, actions);
    processActions(actions);
  }

  @Override
  public boolean implies(Permission p)
  {
    if (!(p instanceof BasicLTIPermission))
    {
      return false;
    }

    BasicLTIPermission perm = (BasicLTIPermission)p;
    String thisName = getName();
    String thatName = perm.getName();

    // masked bits must match the permission
    // if name is "*", all allowed, else name must be the specified host or a subdomain of it
    return (_mask & perm._mask) == perm._mask && (thisName.equals("*") || matchesHost(thatName, thisName));
  }

  /**
   * For example, domain example.com matches example.com and tools.example.com but not
   * badexample.com; with a leading dot, .example.com matches only subdomains.
   */
  private static boolean matchesHost(String host, String domain)
  {
    if (host.equals(domain))
    {
      return true;
    }
    if (domain.startsWith("."))
    {
      return host.endsWith(domain);
    }
    return host.endsWith("." + domain);
  }

  /**
   * Matching is case-insensitive and by substring: "SendName,sendEmail" gives mask 6 and actions
   * "sendname,sendemail". Unknown words are ignored, and the canonical order is roles, name,
   * email, batch UID.
   */
  private void processActions(String actions)
  {
    _mask = 0;

    // Empty or null actions leave mask 0, which is the plain launch permission.
    if (StringUtil.isEmpty(actions))
    {
      _actions = "";
      return;
    }

    List<String> actionList = new ArrayList<String>();

    actions = actions.toLowerCase();

    if (actions.indexOf(ACTION_SEND_ROLES) != -1)
    {
      actionList.add(ACTION_SEND_ROLES);
      _mask |= SEND_ROLES;
    }

    if (actions.indexOf(ACTION_SEND_NAME) != -1)
    {
      actionList.add(ACTION_SEND_NAME);
      _mask |= SEND_NAME;
    }

    if (actions.indexOf(ACTION_SEND_EMAIL) != -1)
    {
      actionList.add(ACTION_SEND_EMAIL);
      _mask |= SEND_EMAIL;
    }

    if (actions.indexOf(ACTION_SEND_BATCH_UID) != -1)
    {
      actionList.add(ACTION_SEND_BATCH_UID);
      _mask |= SEND_BATCH_UID;
    }

    _actions = StringUtil.join(actionList, ",");
  }

  @Override
  public String getActions()
  {
    return _actions;
  }
}
