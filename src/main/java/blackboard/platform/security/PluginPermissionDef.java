package blackboard.platform.security;

import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.security.Permission;

/**
 * Represents a permission definition that comes from a Bb module (parsed from module.xml file).
 * 
 */
public final class PluginPermissionDef
{
  private final String _name;
  private final String _description;
  private final String _type;
  private final String _actions;
  private final Permission _permission;

  /**
   * Construct a new instance from the specified Java Permission class attributes. If the permission
   * cannot be created using the specified parameter values, it is null. This would happen if the
   * permission constructor threw an exception instantiating the Permission
   * 
   * @param name
   *          name of the permission
   * @param type
   *          Java Permission class name
   * @param actions
   *          permission actions string
   * @param description
   *          the description text of the permission's purpose
   * @param source
   *          the module name that defines the permission
   * @throws IllegalArgumentException
   *           if the name or type is empty
   */
  public PluginPermissionDef(final String name, final String type, final String actions,
      final String description, final String source)
  {
    // A permission can't be built without a name and a type, so construction fails here with no
    // message.
    if(StringUtil.isEmpty(name) || StringUtil.isEmpty(type))
    {
      throw new IllegalArgumentException();
    }

    // Name and type are trimmed before they reach the parser, so surrounding whitespace never
    // becomes part of them.
    _name = name.trim();
    _type = type.trim();

    // Missing actions become "" rather than null, so getActions and the parser always get a
    // string.
    _actions = StringUtil.isEmpty(actions) ? "" : actions.trim();

    // A blank description is stored as null, never as an empty string.
    _description = StringUtil.isEmpty(description) ? null : description.trim();

    // This is built once with name resolution on and no validator. A failure leaves it null and is
    // only logged, so getPermission() may return null.
    _permission = PermissionParser.buildPermissionObject(_type, _name, _actions, true, null);

    if(_permission == null)
    {
      // toString reads every field, so this must stay after all fields are assigned.
      final String msg = String.format("Error instantiating permission for module '%s': %s",
          source, this.toString());
      LogServiceFactory.getInstance().logError(msg);
    }
  }

  /**
   * Construct a new instance from a Java Permission instance
   * @param permission define the permission to wrap
   */
  public PluginPermissionDef(Permission permission)
  {
    if(permission == null)
    {
      throw new IllegalArgumentException();
    }
    
    _permission = permission;
    _name = permission.getName();
    // Values are copied from the given permission without trimming. The description is always null
    // here.
    _type = PermissionParser.getPermissionType(permission);
    _actions = permission.getActions();
    _description = null;
  }

  /**
   * @return Java Permission instance
   */
  public Permission getPermission()
  {
    return _permission;
  }

  /**
   * Builds a permission object using the given permission validator.
   * @param resolvePermissionName {@code true} to resolve the permission name
   * @param validator implementation that validates the permission name
   * @return Java Permission
   */
  public Permission getPermission(boolean resolvePermissionName, PermissionParser.PermissionValidator validator)
  {
    // Each call builds a new object, so the caller's resolve flag and validator apply instead of
    // the cached instance.
    return PermissionParser.buildPermissionObject(_type, _name, _actions, resolvePermissionName,
        validator);
  }

  /**
   * @return name of the permission (may be a EL expression)
   */
  public String getName()
  {
    return _name;
  }

  /**
   * @return Java Permission class name
   */
  public String getType()
  {
    return _type;
  }

  /**
   * @return permission actions string
   */
  public String getActions()
  {
    return _actions;
  }

  /**
   * @return the description text of the permission's purpose
   */
  public String getDescription()
  {
    return _description;
  }

  /** {@inheritDoc} */
  @Override
  public String toString()
  {
    return "PluginPermissionDef [_name=" + _name + ", _description=" + _description + ", _type="
        + _type + ", _actions=" + _actions + "]";
  }
}
