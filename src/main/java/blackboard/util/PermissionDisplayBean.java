package blackboard.util;

import blackboard.persist.PersistPermission;

import java.lang.reflect.Constructor;
import java.security.Permission;
import java.security.Permissions;

/**
 * Helper for displaying which read/create/modify/delete permissions are implied
 * by a set of permissions.
 */
public class PermissionDisplayBean
{

    /**
     * Builds the permission checks for the given permission name and class.
     * 
     * @param permName - name of the permission
     * @param permClass - class of the permission, must have a (String, String) constructor
     * @param perms - complete set of permissions to check against
     * @param util - utility for displaying permissions
     * @throws Exception
     */
    public PermissionDisplayBean(String permName, Class<? extends Permission> permClass, Permissions perms, PermissionDisplayUtil util) 
    throws Exception
    {
        _name = permName; // short name of permission
        _permClass = permClass; // class name of permission
        _perms = perms; // complete set of permissions
        _util = util; // utility for displaying permissions
        // This throws NoSuchMethodException when the class has no public (String, String)
        // constructor, so the bean is never built.
        Constructor<?> objConst = permClass.getConstructor(_constructorArgs); // get constructor for permission class
        // The slots are fixed: 0 is read or get, 1 is create, 2 is modify and 3 is delete. The
        // four getHas methods index them in that order.
        _permCheck = new Permission[4]; // instantiate permission object array (will contain our permission checks)
        // This is true only when permClass is PersistPermission itself or one of its supertypes. A
        // subclass of PersistPermission takes the attribute branch below.
        if (permClass.isAssignableFrom(persistPermClass)){ // if this is a persist permission...
            // With this false, getHasRead always returns the checkbox, because Read is never
            // tested.
            _doCheck = false; // then we don't want to check Read permission
            fillPersistPermissions(permName, objConst); // instantiate object array with the CRUD permissions
        }
        else { // we're reading/setting attibutes (e.g. -- student(get) and student(get,set))
            _doCheck = true; // then we do want to check the first get permission
            fillAttributePermissions(permName, objConst); // instantiate object array with the appropriate attribute permissions
        }
    }

    /**
     * Retrieve short, user-friendly permission name which is derived from fully qualified class name
     * 
     * @return short permission name
     */
    public String getName(){
        // Slot 0 is filled on both paths, so the name comes from the read or get permission rather
        // than from _name.
        return _util.getPermissionName(_permCheck[0]); // short permission name
    }
    
    /**
     * Retrieve a checkbox if user has Read permission for this permission,
     * or if Read permission is not checked for this permission
     * 
     * @return HTML string containing checkbox icon if user has permission
     */
    public String getHasRead() {
        // Other perms combine through java.security.Permissions.implies, so a broader granted
        // permission can imply this one.
        if (_doCheck && !_perms.implies(_permCheck[0])) // Read is checked and user doesn't have it: return blank
            return "";
        
        return CHECK_ICON; // otherwise return a checkbox
    }

    /**
     * Retrieve a checkbox if user has Create permission for this permission 
     * 
     * @return HTML string containing checkbox icon if user has permission
     */
    public String getHasCreate() {
        if (_perms.implies(_permCheck[1])) // if user has Create permission then return a checkbox
            return CHECK_ICON;
        
        return ""; // if user doesn't have this permission return blank
    }
    
    /**
     * Retrieve a checkbox if user has Modify permission for this permission 
     * 
     * @return HTML string containing checkbox icon if user has permission
     */
    public String getHasModify() {
        if (_perms.implies(_permCheck[2])) // if user has Modify permission then return a checkbox
            return CHECK_ICON;
        
        return ""; // if user doesn't have this permission return blank
    }
    
    /**
     * Retrieve a checkbox if user has Delete permission for this permission 
     * 
     * @return HTML string containing checkbox icon if user has permission
     */
    public String getHasDelete() {
        if (_perms.implies(_permCheck[3])) // if user has Delete permission then return a checkbox
            return CHECK_ICON;
        
        return ""; // if user doesn't have this permission return blank
    }
    
    /**
     * Retrieve the description of this permission
     * 
     * @return the description string of this permission
     */
    public String getComments(){
        return _util.getPermissionDescription(_permCheck[0]);
    }
    
    /**
     * Instantiate permission objects with their corresponding Persist permission actions 
     * 
     * @param permName - Instantiated class name of permission
     * @param objConst - Related constructor for permission
     * @throws Exception
     */
    private void fillPersistPermissions(String permName, Constructor<?> objConst) throws Exception{       
       // If the permission's own constructor throws, newInstance wraps the error in an
       // InvocationTargetException and the bean constructor fails.
       _permCheck[0] = (Permission)objConst.newInstance(permName,"read");
       _permCheck[1] = (Permission)objConst.newInstance(permName,"create");
       _permCheck[2] = (Permission)objConst.newInstance(permName,"modify");
       _permCheck[3] = (Permission)objConst.newInstance(permName,"delete");
   }
   
   /**
    * Instantiate permission objects with their corresponding Attribute permission actions 
    * 
    * @param permName - Instantiated class name of permission
    * @param objConst - Related constructor for permission
    * @throws Exception
    */
   private void fillAttributePermissions(String permName, Constructor<?> objConst) throws Exception{      
       // "get" sits in slot 0, so getName, getComments and getHasRead all work from the get
       // permission.
       _permCheck[0] = (Permission)objConst.newInstance(permName,"get");
       // The same "set" action fills slots 1 to 3. Create, Modify and Delete therefore always show
       // the same result for attribute permissions.
       _permCheck[1] = (Permission)objConst.newInstance(permName,"set");
       _permCheck[2] = (Permission)objConst.newInstance(permName,"set");
       _permCheck[3] = (Permission)objConst.newInstance(permName,"set");
   }
   
   // Class member attributes
   String _name;
   Class<? extends Permission> _permClass;
   Permissions _perms;
   PermissionDisplayUtil _util;
   Permission[] _permCheck;
   boolean _doCheck;
  
   // HTML expression of a checkbox
   static final String CHECK_ICON = "<bbNG:image SRC=\"/images/ci/icons/check.gif\">";
   
   // Formal parameter type list for setting permission object attributes
   static Class<?>[] _constructorArgs = new Class[] {String.class, String.class};
   
    /////////////////////////////////////
    // ----- DEFINE VALIDATION CLASSES --------
    // use "PersistPermission" as a base for comparing instances of Persist-type permissions
    static Class<PersistPermission> persistPermClass = PersistPermission.class;
}
