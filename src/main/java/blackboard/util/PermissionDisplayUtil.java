package blackboard.util;

import blackboard.data.AttributePermission;
import blackboard.persist.PersistPermission;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.log.LogServiceFactory;

import java.security.Permission;
import java.security.Permissions;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * A simple utility class that helps with generating the <code>PermissionDisplayBeans</code> for an
 * individual <code>Permissions</code> instance.  This object is mostly thread-safe and stateless, aside from
 * the disconnected <code>BbResourceBundle</code>
 * 
 */
public class PermissionDisplayUtil 
{
  BbResourceBundle _bundle;
  
  /**
   * Creates an immutable <code>PermissionDisplayUtil</code> suitable for considerably repetitive use
   * @param bundle the resource bundle that contains the information on the permissions
   */
  public PermissionDisplayUtil(BbResourceBundle bundle) { _bundle = bundle; }
  
  /**
   * Gets a human-readable string suitable to print on the screen as the name of the given <code>Permission</code>
   * @param perm
   * @return if there is an issue with the localization string, we just return a decent default, not an exception
   */
  public String getPermissionName(Permission perm)
  {
    // The key is built from the fully qualified class name, then lower-cased as a whole, so bundle
    // keys must be all lower case.
    String key = perm.getClass().getName() + "." + perm.getName() + ".name";
    String value = _bundle.getString(key.toLowerCase());
    // A bundle lookup that fails is detected by its text starting with "Error" rather than by an
    // exception; a real message beginning with that word would also trigger the fallback.
    if(value.startsWith("Error"))
    {
      // Falls back to a class-wide key and finally to the raw permission name, so the result is
      // never the bundle's error text.
      value = getSafeMessage(perm.getClass().getName().toLowerCase() + ".name", perm.getName());
    }
    return value;
  }
  
  /**
   * Gets a human-readable string suitable to print on the screen as the description of the given permission
   * @param perm
   * @return if there is an issue with the localization string, we just return a decent default, not an exception
   */
  public String getPermissionDescription(Permission perm)
  {
    String key = perm.getClass().getName() + "." + perm.getName() + ".description";
    String value = _bundle.getString(key.toLowerCase());
    if(value.startsWith("Error"))
    {
      value = getSafeMessage(perm.getClass().getName().toLowerCase() + ".description", perm.getName());
    }
    return value;
  }

  /**
   * Gets the list of actions as a html-formatted string (and unordered list)
   * @param perm
   * @return if there is an issue with the localization string, we just return a decent default, not an exception
   */
  public String getActionString(Permission perm) 
  {
    String actionString = perm.getActions();
    StringBuffer buf = new StringBuffer();
    String permClassName = perm.getClass().getName();
    // Actions are split on commas only; each token keeps any surrounding spaces, which then become
    // part of the lookup key.
    StringTokenizer tok = new StringTokenizer(actionString,",");
    String action;
    String key;
    buf.append("<UL>");
    while(tok.hasMoreTokens())
    {
      buf.append("<LI>");
      action = tok.nextToken();
      key = permClassName + ".action." + action;
      // An action without a bundle entry is displayed as its raw token.
      buf.append(getSafeMessage(key.toLowerCase(),action));
      buf.append("</LI>");
    }
    buf.append("</UL>");
    return buf.toString();
  }

  /**
   * Returns def whenever the bundle answers with text starting with "Error".
   */
  private String getSafeMessage(String key, String def)
  {
    String value = _bundle.getString(key);
    if(value.startsWith("Error")) { return def; }
    return value;
  }


  /**
   * Returns the ready-generated set of PermissionDisplayBean's that are needed to display all of the bbPerms
   * We hard-code the permissions that fall under this category so that we are guaranteed a complete
   * list at runtime.
   * 
   * @param pinPerms
   */
  public ArrayList<PermissionDisplayBean> getBbPerms(Permissions pinPerms)
  {
    Class<PersistPermission> persistPermClass = PersistPermission.class;
    ArrayList<PermissionDisplayBean> bbPerms = new ArrayList<PermissionDisplayBean>();
    // One failing bean constructor stops the loop; the list is returned holding only the beans
    // built before the failure, and the error is only logged.
    try
    {
      // A null Permissions yields an empty list instead of an exception.
      if(pinPerms == null) { return bbPerms; }  // skip if none
      
      // all of them are PersistPermissions for now
      bbPerms.add(new PermissionDisplayBean("announcement", persistPermClass, pinPerms, this));
      // These names and their order define the rows shown; each must resolve to a bundle key under
      // the PersistPermission class name.
      bbPerms.add(new PermissionDisplayBean("calendarentry", persistPermClass, pinPerms, this));
      bbPerms.add(new PermissionDisplayBean("content", persistPermClass, pinPerms, this));
      bbPerms.add(new PermissionDisplayBean("link", persistPermClass, pinPerms, this));
      bbPerms.add(new PermissionDisplayBean("course", persistPermClass, pinPerms, this));
      bbPerms.add(new PermissionDisplayBean("coursemembership", persistPermClass, pinPerms, this));
      bbPerms.add(new PermissionDisplayBean("outcome", persistPermClass, pinPerms, this));
      bbPerms.add(new PermissionDisplayBean("outcomedefinition", persistPermClass, pinPerms, this));
      bbPerms.add(new PermissionDisplayBean("user", persistPermClass, pinPerms, this));
      bbPerms.add(new PermissionDisplayBean("userrole", persistPermClass, pinPerms, this));
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logError("Exception when building bbPerms", e);
    }
    return bbPerms;
  }
  
  /**
   * Returns the ready-generated set of PermissionDisplayBean's that are needed to display all of the userPerms
   * We hard-code the permissions that fall under this category so that we are guaranteed a complete
   * list at runtime.  
   * 
   * @param pinPerms
   */
  public ArrayList<PermissionDisplayBean> getUserPerms(Permissions pinPerms)
  {
    // Raw Class is used because the bean constructor is typed for PersistPermission;
    // AttributePermission is not a supertype of it, so these beans take the get/set branch.
    Class attribPermClass = AttributePermission.class;
    ArrayList<PermissionDisplayBean> userPerms = new ArrayList<PermissionDisplayBean>();
    try
    {
      if(pinPerms == null) { return userPerms; } // skip if none
      userPerms.add(new PermissionDisplayBean("user.personalinfo", attribPermClass, pinPerms, this));
      userPerms.add(new PermissionDisplayBean("user.authinfo", attribPermClass, pinPerms, this));
    }
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logError("Exception when building userPerms", e);
    }
    return userPerms;
  }
  
  
  /**
   * Returns an ArrayList of all of the non-bb perms (i.e. whose class name does not start with "blackboard")
   * @param pinPerms
   */
  @SuppressWarnings("unchecked")
  public ArrayList<Object> getJavaPerms(Permissions pinPerms)
  {
    ArrayList<Object> javaPerms = new ArrayList<Object>();
    Object perm;
    Enumeration permEnum;
    if(pinPerms == null) { return javaPerms; }
    // these should all be extends java.security.Permission
    permEnum = pinPerms.elements();
    while(permEnum.hasMoreElements())
    {
      perm = permEnum.nextElement();
      // Filters by class name prefix, so any class in a package starting with "blackboard" is
      // excluded, not only this product's permissions.
      if(!perm.getClass().getName().startsWith("blackboard")) { javaPerms.add(perm); }
    }

    return javaPerms;
  }

}
