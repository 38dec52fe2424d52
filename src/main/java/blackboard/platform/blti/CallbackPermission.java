package blackboard.platform.blti;

import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.lang.reflect.Constructor;
import java.security.BasicPermission;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/**
 * Means by which incoming client access to publicly exposed endpoints is
 * controlled. Can be explicitly extended for even finer-grained permissioning,
 * if necessary (e.g., for gradebook callbacks)
 */
public abstract class CallbackPermission extends BasicPermission
{
    public static final String ACTION_ALLOW_POST_CALLBACK = "post";
    public static final String ACTION_ALLOW_GET_CALLBACK = "get";

    private static final long serialVersionUID = -410923244287236147L;
   
    // We're only dealing with 2 bit flags here, so no need in a BitSet
    private static final int NONE = 0x00;
    /**
     * Bit flags combined into _mask. Both set (0x03) means get and post are allowed.
     */
    private static final int ALLOW_GET = 0x01;
    private static final int ALLOW_POST = 0x02;

    // Processed actions
    private String _actions;
    // Parsed mask
    private int _mask;

    public CallbackPermission(String name, String actions)
    {
        super(name, actions);
        // BasicPermission ignores the actions string, so the mask and canonical actions are kept
        // here. BasicPermission rejects a null or empty name before this runs.
        processActions(actions);
    }

    @Override
    public boolean implies(Permission p)
    {
        if(!(p instanceof CallbackPermission))
        {
            return false;
        }
        
        CallbackPermission perm = (CallbackPermission)p;
        String thisName = getName();
        String otherName = perm.getName();
        
        // Every action bit of the other permission must be in this mask, and the names must be
        // equal. The class is not compared. For example, "get,post" implies "get", but "get" does
        // not imply "post". A permission with no actions is implied by any permission with the
        // same name.
        return ((_mask & perm._mask) == perm._mask) && otherName.equals(thisName);
    }

    /**
     * Get fully qualified name for a permission. This is used internally.
     * Should match the return of getClass().getCanonicalName()
     * 
     * @return Canonical name of permission class
     */
    public String getFullCanonicalName()
    {
        return getClass().getCanonicalName();
    }

    /**
     * Utility API to encode (serialize) Permission into string
     */
    public static String encodePermission(CallbackPermission perm)
    {
        // The actions part is the canonical form from processActions, such as "get,post".
        return perm.getFullCanonicalName() + "::" + perm.getActions();
    }

    /**
     * Utility API to decode (un-serialize) Permission from string
     * 
     * @param permString - encoded as <CanonicalName>::<FullPermissionsString>
     * @return Instantiated permission
     */
    public static CallbackPermission decodePermission(String permString)
    {
        try
        {
            String[] permParts = permString.split("::");
            // String.split drops trailing empty strings. An encoded permission with no actions,
            // such as "a.B::", therefore splits into one part and decodes to null.
            if(permParts.length != 2)
            {
                LogServiceFactory.getInstance().logDebug("Could not parse passed string: " + permString + " into constituent parts.");
                return null;
            }

            String name = permParts[0];
            String actions = permParts[1];
            // The simple name is passed as the permission name. This matches subclasses that use
            // getSimpleName(), so decoded and directly built permissions compare equal in
            // implies().
            String simpleName = name.substring(name.lastIndexOf('.') + 1);
            Class<?> clazz = Class.forName(name);
            // The class must have a public (String, String) constructor. That is why
            // CaliperProfileCallbackPermission declares one.
            Constructor<?> ctor = clazz.getConstructor(new Class<?>[] {String.class, String.class});
            return (CallbackPermission)ctor.newInstance(simpleName, actions);
        }
        catch(Exception e)
        {
            // Any failure returns null: unknown class, missing constructor, or a class that is not
            // a CallbackPermission (ClassCastException).
            LogServiceFactory.getInstance().logDebug("Unexpected exception trying to instantiate CallbackPermission from string: " + permString, e);
        }

        return null;
    }

    /**
     * Utility API to decode (un-serialize) list of Permission from encoded strings
     * (see decodePermission)
     * 
     * @return List of decoded permissions
     */
    public static List<CallbackPermission> decodePermissions(List<String> permStrings)
    {
        // Strings that cannot be decoded are skipped, so the result can be shorter than the input.
        // A null list throws.
        List<CallbackPermission> decodedPerms = new ArrayList<CallbackPermission>(permStrings.size());
        for (String permString : permStrings)
        {
            CallbackPermission decodedPerm = decodePermission(permString);
            if (decodedPerm != null)
            {
                decodedPerms.add(decodedPerm);
            }
        }
        return decodedPerms;
    }

    private void processActions(String actions)
    {
        // Reset mask first
        _mask = NONE;
        
        // Handle empties
        if(StringUtil.isEmpty(actions))
        {
            _actions = "";
            return;
        }
        
        List<String> actionList = new ArrayList<String>();
        // Matching is case-insensitive and by substring. "GET" and "post,get" both match, while
        // "*" grants both actions only when it is the whole string.
        actions = actions.toLowerCase();
        
        // Join storage string from constituent actions
        if(actions.contains(ACTION_ALLOW_GET_CALLBACK) || actions.equals("*"))
        {
            actionList.add(ACTION_ALLOW_GET_CALLBACK);
            _mask |= ALLOW_GET;
        }

        if(actions.contains(ACTION_ALLOW_POST_CALLBACK) || actions.equals("*"))
        {
            actionList.add(ACTION_ALLOW_POST_CALLBACK);
            _mask |= ALLOW_POST;
        }
        
        // get is always listed before post, so "POST, Get" becomes "get,post" with mask 0x03.
        _actions = StringUtil.join(actionList, ",");
    }

    @Override
    public String getActions()
    {
        return _actions;
    }
}
