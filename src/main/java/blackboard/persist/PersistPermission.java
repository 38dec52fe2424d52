package blackboard.persist;

import java.security.BasicPermission;
import java.security.Permission;

/**
 * A <code>PersistPermission</code> is used to guard access to persistence operations.
 * <p>
 * A <code>PersistPermission</code> consists of a name (also referred to as a "target name") and a list of actions specifying which operations are permitted.
 * The action list is a comma-separated list of persistence actions, "create", "modify", "read", "delete", "persist" (create and modify), or "*" meaning all.
 *
 * @see BasicPermission
 * @see java.security.Permissions
 * @see java.security.PermissionCollection
 */
public class PersistPermission extends BasicPermission
  {
  /**
   * Create a PersistPermission with the specified name and actions. The name is stored in lower case.
   *
   * @param name
   *          Permission target name.
   * @param actions
   *          the comma-separated list of actions.
   */
  public PersistPermission(String name, String actions)
    {
    // Lower-casing the name lets implies compare names case-insensitively; a null name throws
    // here.
    super(name.toLowerCase(), actions);
    _actions = actions;
    // Turns the raw action text into bit flags and rewrites _actions to canonical form.
    normalizeActions();
    }

  /**
   * Checks if the given permission is implied by this one: it must be a PersistPermission with the same name
   * and its actions must include every action of <code>p</code>.
   *
   * @param p
   *          the permission to check against.
   * @return true if <code>p</code> is implied by this Permission.
   */
  @Override
  public boolean implies(Permission p)
    {
    if (!(p instanceof PersistPermission)) return false;

    PersistPermission temp = (PersistPermission) p;
    // Every requested bit must be held: "persist" implies "create", but "create" alone does not
    // imply "persist", since PERSIST is CREATE|MODIFY.
    return getName().equals(p.getName()) && temp._perm != NONE && (_perm & temp._perm) == temp._perm;
    }

  /**
   * Return the normalized string representation of the actions.
   *
   * @return the normalized string representation of the actions.
   */
  @Override
  public String getActions()
    {
    return _actions;
    }

  private void normalizeActions()
    {
    StringBuffer result = new StringBuffer();
    _perm = NONE;

    // Null or empty actions leave _perm at NONE and _actions unchanged, so such a permission
    // implies nothing.
    if (_actions == null || _actions.length() == 0)
      return;

    // Only an exact "*" grants everything; "*" inside a longer list is not recognized.
    if (_actions.equals("*"))
      {
      _perm = CREATE | MODIFY | LOAD | DELETE;
      result.append("create,modify,read,delete");
      return;
      }
    // Matching is by substring on the lower-cased text, so order and separators don't matter and
    // unknown words such as "write" are dropped; "write" alone ends with no bits and empty
    // actions.
    if (_actions.toLowerCase().indexOf("create") != -1)
      {
      result.append("create");
      _perm |= CREATE;
      }
    if (_actions.toLowerCase().indexOf("modify") != -1)
      {
      if (result.length() > 0)
        result.append(",");
      result.append("modify");
      _perm |= MODIFY;
      }
    if (_actions.toLowerCase().indexOf("read") != -1)
      {
      if (result.length() > 0)
        result.append(",");
      result.append("read");
      _perm |= LOAD;
      }
    if (_actions.toLowerCase().indexOf("persist") != -1)
      {
      if (result.length() > 0)
        result.append(",");
      // "create,modify,persist" yields "create,modify,create,modify": the persist case adds its
      // names again without checking what is already there.
      result.append("create,modify");
      _perm |= PERSIST;
      }
    if (_actions.toLowerCase().indexOf("delete") != -1)
      {
      if (result.length() > 0)
        result.append(",");
      result.append("delete");
      _perm |= DELETE;
      }

    _actions = result.toString();
    }

  public static void main(String[] args)
    {
    // test permission implies

    PersistPermission userPasswordRead = new PersistPermission("user.password", "read");
    // "write" is not a known action, so this permission has no bits and neither implies the other.
    PersistPermission userPasswordWrite = new PersistPermission("user.password", "write");

    System.out.println("userPasswordRead: " + userPasswordRead.getName() + ", " + userPasswordRead.getActions());
    System.out
        .println("userPasswordWrite: " + userPasswordWrite.getName() + ", " + userPasswordWrite.getActions());

    System.out.println("userPasswordWrite().implies( userPasswordRead ): "
        + String.valueOf(userPasswordWrite.implies(userPasswordRead)));
    System.out.println("userPasswordRead().implies( userPasswordWrite ): "
        + String.valueOf(userPasswordRead.implies(userPasswordWrite)));

    }

  /**
   * Action strings are separated out into bit flags.
   */
  private String _actions;
  private final static int NONE = 0x0;
  private final static int LOAD = 0x1;
  private final static int CREATE = 0x2;
  private final static int MODIFY = 0x4;
  private final static int DELETE = 0x8;
  private final static int PERSIST = CREATE | MODIFY;
  private int _perm;
  }
