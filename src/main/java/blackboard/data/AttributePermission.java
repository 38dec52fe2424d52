package blackboard.data;

import blackboard.platform.api.PublicAPI;

import java.security.BasicPermission;
import java.security.Permission;

/**
 * Permission to get or set an attribute.
 */
@PublicAPI
public class AttributePermission extends BasicPermission
{

  /**
   * The name is lowercased, and a null name throws. The actions string is replaced by its
   * canonical form.
   */
  public AttributePermission(String name, String actions)
  {
    super(name.toLowerCase(), actions);
    _actions = actions;
    normalizeActions();
  }

  /**
   * Check whether the specified Permission is implied by this AttributePermission object.
   *
   * @param p The Permission to be checked.
   */
  @Override
  public boolean implies(Permission p)
  {
    if (!(p instanceof AttributePermission))
    {
      return false;
    }

    if (p == this)
    {
      return true;
    }

    AttributePermission that = (AttributePermission) p;

    // Every action bit of that permission must be present here. For example, "get,set" (3) implies
    // "get" (1), but "get" (1) does not imply "get,set" (3).
    return (((this._perm & that._perm) != NONE) && ((this._perm & that._perm) == that._perm)
        && impliesIgnoreName(that.getName()));
  }

  /**
   * Checks if the name of this AttributePermission object implies a given name. The name matching
   * is case sensitive.
   *
   * @param thatName The name of the other Permission.
   */
  private boolean impliesIgnoreName(String thatName)
  {
    //thisName can have a trailing "*"
    String thisName = getName();

    //any name is implied by the global wildcard.
    if (thisName.equals("*"))
    {
      return true;
    }
    // The prefix ends before the first ".*" and is matched without the dot, so "user.*" implies
    // both "user.email" and "username".
    if (thisName.contains(".*"))
    {
      String prefix = thisName.substring(0, thisName.indexOf(".*"));
      if (thatName.startsWith(prefix))
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    // Both names were lowercased at construction, so in practice this compares lowercase names.
    return (thisName.equals(thatName));
  }

  /**
   * Returns a String: "get" if AttributePermission exists for Read operation; "set" if
   * AttributePermission exists for Write operation; "get,set" if AttributePermission exists for both Read and Write operations
   *
   * @return actions associated with this object, in a canonical form.
   */
  @Override
  public String getActions()
  {
    return _actions;
  }

  /**
   * Modifies the _actions variable to be "", "get", "set" or "get,set" depending on what type of privileges are set for the permission object
   */
  private void normalizeActions()
  {
    StringBuilder result = new StringBuilder();
    _perm = NONE;

    // For null or empty actions, _actions keeps that value and _perm stays NONE, so this
    // permission implies nothing.
    if ((_actions == null) || (_actions.length() == 0))
    {
      return;
    }

    // Check if GET action exists.
    if ((_actions.toLowerCase().indexOf("get")) != -1)
    {
      result.append("get");
      _perm = (GET | _perm);
    }
    // Check if SET action exists.
    if ((_actions.toLowerCase().indexOf("set")) != -1)
    {
      if (result.length() > 0)
      {
        result.append(",");
      }

      result.append("set");
      _perm = (SET | _perm);
    }
    _actions = result.toString();
  }

  @Deprecated
  public static void main(String[] args)
  {
  }

  /**
   * The actions string of the permission.
   */
  private String _actions;

  /**
   * Private fields to represent each action.
   */
  private static final int NONE = 0x0;
  private static final int GET = 0x1;
  private static final int SET = 0x2;

  /**
   * Normalized Perm value to denote whether privileges are get, set or both: NONE, GET, SET or GET | SET
   */
  private int _perm;
}
