/*
 * Declares string constants that name the attributes of a plug-in object, extending BbObjectDef;
 * most values are the constant's name in mixed case without underscores.
 */
package blackboard.platform.plugin;

import blackboard.data.BbObjectDef;

/**
 * Plug-In definition.
 *
 */
public interface PlugInDef extends BbObjectDef
{
    public static final String NAME = "Name";
    public static final String HANDLE = "Handle";
    public static final String VENDOR_NAME = "VendorName";
    public static final String VENDOR_ID = "VendorId";
    public static final String VENDOR_URL = "VendorURL";
    public static final String VENDOR_DESCRIPTION = "VendorDescription";
    public static final String DESCRIPTION = "Description";
    public static final String DEFAULT_LOCALE = "DefaultLocale";
    public static final String HTTP_ACTION_CONFIG = "HttpActionConfig";
    public static final String HTTP_ACTION_REMOVE = "HttpActionRemove";
    public static final String AVAILABLE = "Available";
    /**
     * A plug-in's version is a Version object, which orders by major, then minor, then patch and
     * build only when both sides set them.
     */
    public static final String VERSION = "Version";
    public static final String STATUS = "Status";
    public static final String PERMISSIONS_STRING = "PermissionsString";
    /**
     * Deploy type separates Java, .NET and extended Java webapps; the .NET kind gets a
     * "/webapps-net" URI stem.
     */
    public static final String DEPLOY_TYPE = "DeployType";
    public static final String DEFAULT_ON = "DefaultOn";
    public static final String LEGACY_UI = "LegacyUi";
    
}
