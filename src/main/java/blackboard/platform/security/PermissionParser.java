package blackboard.platform.security;

import blackboard.data.AttributePermission;
import blackboard.persist.PersistPermission;
import blackboard.platform.blti.BasicLTIPermission;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ExceptionUtil;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.lang.reflect.Constructor;
import java.net.SocketPermission;
import java.security.Permission;
import java.security.Permissions;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This class handles serialization and de-serialzaition of permissions objects.
 * 
 * 
 */
public class PermissionParser
{
  /**
   * Substituted only when the name starts with this token; see resolvePermissionName.
   */
  private static final String BB_HOME = "BB_HOME";
  private static final String BB_CONTENT = "BB_CONTENT";

  /**
   * mapping of permission types to permission classes
   */
  private static final Map<String, Class<? extends Permission>> _permMap;

  /**
   * reverse lookup for permission types
   */
  private static final Map<Class<? extends Permission>, String> _nameMap;

  /**
   * set of strings for forbidden permission definitions
   */
  private static final HashSet<String> _restrictedPerms;

  /**
   * Permission classes need a public (String name, String actions) constructor; classes without
   * one yield null from buildPermissionObject.
   */
  private static final Class[] CONSTRUCTOR_ARGS = { String.class, String.class };

  private static final String STR_TYPE = "type";
  private static final String STR_NAME = "name";
  private static final String STR_ACTIONS = "actions";
  private static final String STR_PERMISSION = "permission";
  private static final String STR_PERMISSIONS = "permissions";

  /**
   * Matches ${key} with no space or closing brace inside the braces.
   */
  private static Pattern PROPERTY_KEY_PATTERN = Pattern.compile("\\$\\{([^ }]+)\\}");

  static
  {
    _permMap = new HashMap<String, Class<? extends Permission>>();
    _permMap.put("runtime", RuntimePermission.class);
    _permMap.put("socket", SocketPermission.class);
    _permMap.put("attribute", AttributePermission.class);
    _permMap.put("persist", PersistPermission.class);
    _permMap.put("basiclti", BasicLTIPermission.class);

    _nameMap = new HashMap<Class<? extends Permission>, String>();
    // Assumes each class is listed under one label; a duplicate class would keep only the last
    // label seen.
    for(String label : _permMap.keySet())
    {
      _nameMap.put(_permMap.get(label), label);
    }

    _restrictedPerms = new HashSet<String>();
  }

  /**
   * Gets the permission type string for this permission.
   * 
   * @param perm
   * @return
   */
  public static String getPermissionType(Permission perm)
  {
    // Returns null for classes without a short name, e.g. FilePermission.
    return _nameMap.get(perm.getClass());
  }

  /**
   * Gets the permission class for this permission type
   * 
   * @param type
   * @return
   */
  public static Class<? extends Permission> getPermissionClass(String type)
  {
    if(type == null)
    {
      return null;
    }
    // Short names match case-insensitively; anything else is tried as a fully qualified class
    // name, and a failed lookup returns null.
    Class<? extends Permission> permType = _permMap.get(type.toLowerCase());
    if(permType == null)
    {
      try
      {
        permType = (Class<? extends Permission>) Class.forName(type);
      }
      catch(Exception e)
      {
        // nothing...
      }
    }
    return permType;
  }

  /**
   * Parse a set of permissions defined as a document
   * 
   * @param permDef
   * @return
   */
  public static Permissions parsePermissions(String permDef)
  {
    // An empty definition is an empty permission list, not a malformed one.
    if(StringUtil.isEmpty(permDef))
      return new Permissions();

    // Any failure is logged and yields an empty Permissions, so a malformed definition grants
    // nothing.
    try
    {
      Document permDoc = XmlUtil.createDocFromString(permDef);
      return parsePermissions(permDoc.getDocumentElement());
    }
    catch(Throwable e)
    {
      // ensure we don't swallow the ThreadDeath exception
      ExceptionUtil.checkForThreadDeath(e);
      LogServiceFactory.getInstance().logError("Failed to parse permissions", e);
      return new Permissions();
    }
  }

  /**
   * Parse permissions, start with the permissions element
   * 
   * @param elem
   * @return
   */
  public static Permissions parsePermissions(Element elem)
  {
    Permissions permList = new Permissions();
    Permission perm = null;
    String type = null, name = null, actions = null;

    // getElementsByTagName searches all descendants, so nested permission elements are read too.
    NodeList permElements = elem.getElementsByTagName(STR_PERMISSION);
    for(int i = 0; i < permElements.getLength(); i++)
    {
      Element elemPerm = (Element) permElements.item(i);
      name = elemPerm.getAttribute(STR_NAME);
      type = elemPerm.getAttribute(STR_TYPE);
      actions = elemPerm.getAttribute(STR_ACTIONS);

      // DOM getAttribute returns "" for a missing attribute, so actions normally ends up empty
      // rather than null.
      if(actions == null)
        actions = "";
      else
        actions = actions.trim();

      // Entries with an empty name or type are skipped without logging; actions may be empty.
      if(!StringUtil.isEmpty(name) && !StringUtil.isEmpty(type))
      {
        name = resolvePermissionName(name);
        type = type.trim();
        // Permissions that cannot be built or are restricted come back null and are left out.
        perm = buildPermissionObject(type, name, actions);
        if(perm != null)
          permList.add(perm);
        perm = null;
      }
    }

    return permList;
  }

  /**
   * Resolve BB_HOME and BB_CONTENT
   * Clean name for forward slashes
   * 
   * @param permName
   * @return
   */
  private static String resolvePermissionName(String permName)
  {
    String pNm = permName.trim();

    if(pNm.startsWith(BB_HOME))
    {
      pNm = pNm.replace(BB_HOME, ConfigurationServiceFactory.getInstance().getBlackboardDir().getAbsolutePath());
    }
    else if(pNm.startsWith(BB_CONTENT))
    {
      pNm = pNm.replace(BB_CONTENT, ConfigurationServiceFactory.getInstance().getSharedContentDir().getAbsolutePath());
    }

    // Runs after substitution so the inserted directory path is converted as well.
    pNm = PlatformUtil.convertToForwardSlashes(pNm);

    return pNm;
  }

  /**
   * Serializes the permission collection to a string representation
   * 
   * @param permList
   * @return
   */
  public static String serializePermissions(Permissions permList)
  {
    StringBuilder buf = new StringBuilder();

    // Same shape parsePermissions reads back: a permissions root holding one permission element
    // per entry.
    buf.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    buf.append("<" + STR_PERMISSIONS + ">");

    Enumeration<Permission> perms = permList.elements();
    while(perms.hasMoreElements())
    {
      Permission perm = perms.nextElement();
      String permString = buildPermissionString(perm);
      buf.append(permString);
    }

    buf.append("</" + STR_PERMISSIONS + ">");

    return buf.toString();
  }

  /**
   * Build a permission object based on type, name and action
   * 
   * @param type
   * @param name
   * @param actions
   * @return
   */
  public static Permission buildPermissionObject(String type, String name, String actions)
  {
    // type must not be null here, unlike in getPermissionClass; a null type throws
    // NullPointerException.
    Class<? extends Permission> permClass = _permMap.get(type.toLowerCase());
    Object permObj = null;
    Object[] args = { name, actions };

    if(permClass == null)
    {
      try
      {
        permClass = (Class<? extends Permission>) Class.forName(type);
      }
      catch(Exception e)
      {
        // ignore...
      }
    }

    if(permClass != null)
    {
      try
      {
        // resolve any ${property} values
        name = resolvePropertyKeys(name);
        args[0] = name;

        // Any failure, such as a missing constructor or a rejected name or actions, leaves permObj
        // null and the method returns null.
        Constructor objConst = permClass.getConstructor(CONSTRUCTOR_ARGS);
        permObj = objConst.newInstance(args);
      }
      catch(Exception e)
      {
        // ignore...
      }
    }

    Permission perm = (Permission) permObj;
    if(null != perm && !isRestricted(perm))
    {
      return perm;
    }

    return null;
  }

  /**
   * Checks the name of a permission before the permission is built.
   */
  public static interface PermissionValidator
  {
    /**
     * @return true if a permission of this name may be built
     */
    public boolean isValidPermissionName(String name);
  }

  /**
   * Build a permission object based on type, name and action, first resolving BB_HOME and
   * BB_CONTENT in the name if asked to, and refusing (null) a name the validator rejects.
   */
  public static Permission buildPermissionObject(String type, String name, String actions,
                                                 boolean resolvePermissionName, PermissionValidator validator)
  {
    String permName = resolvePermissionName ? resolvePermissionName(name) : name;
    if(validator != null && !validator.isValidPermissionName(resolvePropertyKeys(permName)))
    {
      return null;
    }
    return buildPermissionObject(type, permName, actions);
  }

  /**
   * Checks for restricted permission sets
   * 
   * @param perm
   * @return
   */
  public static boolean isRestricted(Permission perm)
  {
    // Keys are the lowercase class name, a dot, then the lowercase permission name, e.g.
    // "java.lang.runtimepermission.exitvm".
    return _restrictedPerms.contains(perm.getClass().getName().toLowerCase() + "." + perm.getName().toLowerCase());
  }

  /**
   * Builds a permission definition line element for a permission object
   * 
   * @param perm
   * @return
   */
  private static String buildPermissionString(Permission perm)
  {
    // Classes without a short name are written by full class name, which getPermissionClass
    // resolves with Class.forName when read back.
    String type = _nameMap.get(perm.getClass());

    if(type == null)
    {
      type = perm.getClass().getName();
    }

    String name = perm.getName();
    String actions = perm.getActions();

    if(actions == null)
    {
      actions = "";
    }

    return "<" + STR_PERMISSION + " " + STR_TYPE + "=\"" + xmlEncodeAttr(type) + "\" " + STR_NAME + "=\""
        + xmlEncodeAttr(name) + "\" " + STR_ACTIONS + "=\"" + xmlEncodeAttr(actions) + "\"/>";
  }

  /**
   * XML Encoding for attribute values
   * 
   * @param str
   * @return
   */
  private static String xmlEncodeAttr(String str)
  {
    // & goes first so the entities added afterwards are not escaped twice; single quotes stay as
    // is because attributes are double-quoted.
    StringBuilder sb = new StringBuilder(str);
    StringUtil.replace(sb, "&", "&amp;");
    StringUtil.replace(sb, "<", "&lt;");
    StringUtil.replace(sb, ">", "&gt;");
    StringUtil.replace(sb, "\"", "&quot;");
    return sb.toString();
  }

  private static String resolvePropertyKeys(String name)
  {
    String tmp;
    Map<String, String> propMap = new HashMap<String, String>();

    try
    {
      Matcher m = PROPERTY_KEY_PATTERN.matcher(name);

      // Find all unique matches to pattern and make a collection
      // Use a map to remove duplicates and preserve the original substring as well.
      while(m.find())
      {
        tmp = m.group(0);
        // Strips the leading "${" and trailing "}", e.g. "${user.home}" maps to "user.home"; the
        // map keeps each token once.
        propMap.put(tmp, tmp.substring(2, tmp.length() - 1));
      }

    }
    catch(PatternSyntaxException pse)
    {
      pse.printStackTrace();
    }

    for(Map.Entry<String, String> entry : propMap.entrySet())
    {
      // Every occurrence of a token is replaced with the matching system property value.
      name = StringUtil.replace(name, entry.getKey(), System.getProperty(entry.getValue()));
    }

    return name;
  }

}
