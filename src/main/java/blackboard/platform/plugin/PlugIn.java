/*
 * Models a plug-in record as a BbObject whose fields live in the inherited _bbAttributes store
 * under fixed string keys. The constructor seeds every key with a default. When a default locale
 * is set, the name, description and vendor description getters treat the stored text as a key into
 * the "common" bundle; the Persistent getters return the raw text. validate() checks the raw
 * values against length limits and appends localized warnings to a list that only
 * clearValidationWarnings empties. Permissions are kept twice: as a live object and as a
 * serialized string attribute. Three nested BbEnum classes hold the status, default-on and
 * deploy-type values.
 */
package blackboard.platform.plugin;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.security.PermissionParser;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;

import java.security.Permissions;
import java.util.Vector;

public class PlugIn extends BbObject {
    /**
     * Kept in a plain field rather than in the attribute store; only the deprecated accessors read
     * or write it.
     */
    int _rowStatus;
    /**
     * Starts as an empty set; setPermissions replaces the whole object rather than adding to it.
     */
    Permissions _permissions = new Permissions();
    /**
     * Warnings pile up across validate() calls. Calling it twice without clearValidationWarnings
     * in between gives each warning twice.
     */
    Vector<ValidationWarning> _warnings = new Vector();
    static RuntimePermission _managePluginPerm = new RuntimePermission("plugIn.manage");
    /**
     * The single type descriptor that getDataType returns for every instance.
     */
    public static final DataType DATA_TYPE = new DataType(PlugIn.class);

    /**
     * Every key is written here, so a new object holds empty strings, Version 0.0.0, Available
     * false, LegacyUi true, Hidden false and Signed false. Status takes Status.DEFAULT, which is
     * INACTIVE.
     */
    public PlugIn() {
        _bbAttributes.setString("Name", "");
        _bbAttributes.setString("Handle", "");
        _bbAttributes.setString("VendorId", "");
        _bbAttributes.setString("VendorName", "");
        _bbAttributes.setString("VendorURL", "");
        _bbAttributes.setString("VendorDescription", "");
        _bbAttributes.setString("Description", "");
        _bbAttributes.setString("DefaultLocale", "");
        _bbAttributes.setString("HttpActionConfig", "");
        _bbAttributes.setString("HttpActionRemove", "");
        _bbAttributes.setBoolean("Available", Boolean.FALSE);
        _bbAttributes.setObject("Version", new Version(0, 0, 0));
        _bbAttributes.setString("PermissionsString", "");

        _bbAttributes.setBbEnum("Status", Status.DEFAULT);
        _bbAttributes.setBbEnum("DeployType", DeployType.DEFAULT);
        _bbAttributes.setBbEnum("DefaultOn", DefaultOn.DEFAULT);
        _bbAttributes.setBoolean("LegacyUi", Boolean.TRUE);
        _bbAttributes.setBoolean("Hidden", Boolean.FALSE);
        _bbAttributes.setBoolean("Signed", Boolean.FALSE);
    }

    /**
     * With DefaultLocale "en_US" and a stored name "plugin.name", the result is the "common"
     * bundle entry for "plugin.name", looked up with getId(). With an empty locale, "plugin.name"
     * itself is returned.
     */
    public String getName() {
        if (StringUtil.notEmpty(getDefaultLocale())) {
            return LocalizationUtil.getBundleString("common", getPersistentName(), getId());
        }

        return getPersistentName();
    }

    /**
     * The raw stored value. validate() checks this one, not the localized text from getName.
     */
    public String getPersistentName() {
        return _bbAttributes.getSafeString("Name");
    }

    public void setName(String name) {
        _bbAttributes.setString("Name", name);
    }

    public String getDescription() {
        if (StringUtil.notEmpty(getDefaultLocale())) {
            return LocalizationUtil.getBundleString("common", getPersistentDescription(), getId());
        }

        return getPersistentDescription();
    }

    public String getPersistentDescription() {
        return _bbAttributes.getSafeString("Description");
    }

    public void setDescription(String dscr) {
        _bbAttributes.setString("Description", dscr);
    }

    public String getHandle() {
        return _bbAttributes.getSafeString("Handle");
    }

    public void setHandle(String handle) {
        _bbAttributes.setString("Handle", handle);
    }

    public String getVendorId() {
        return _bbAttributes.getSafeString("VendorId");
    }

    public void setVendorId(String vid) {
        _bbAttributes.setString("VendorId", vid);
    }

    public String getVendorName() {
        return _bbAttributes.getSafeString("VendorName");
    }

    public void setVendorName(String vendorName) {
        _bbAttributes.setString("VendorName", vendorName);
    }

    public String getVendorDescription() {
        if (StringUtil.notEmpty(getDefaultLocale())) {
            return LocalizationUtil.getBundleString("common", getPersistentVendorDescription(), getId());
        }

        return getPersistentVendorDescription();
    }

    public String getPersistentVendorDescription() {
        return _bbAttributes.getSafeString("VendorDescription");
    }

    public void setVendorDescription(String dscr) {
        _bbAttributes.setString("VendorDescription", dscr);
    }

    public String getVendorURL() {
        return _bbAttributes.getSafeString("VendorURL");
    }

    public void setVendorURL(String url) {
        _bbAttributes.setString("VendorURL", url);
    }

    /**
     * A non-empty value switches getName, getDescription and getVendorDescription to bundle
     * lookups.
     */
    public String getDefaultLocale() {
        return _bbAttributes.getSafeString("DefaultLocale");
    }

    public void setDefaultLocale(String locale) {
        _bbAttributes.setString("DefaultLocale", locale);
    }

    public String getHttpActionConfig() {
        return _bbAttributes.getSafeString("HttpActionConfig");
    }

    public void setHttpActionConfig(String actn) {
        _bbAttributes.setString("HttpActionConfig", actn);
    }

    public String getHttpActionRemove() {
        return _bbAttributes.getSafeString("HttpActionRemove");
    }

    public void setHttpActionRemove(String actn) {
        _bbAttributes.setString("HttpActionRemove", actn);
    }

    public boolean isLegacyUi() {
        return _bbAttributes.getSafeBoolean("LegacyUi");
    }

    public void setLegacyUi(boolean legacyUi) {
        _bbAttributes.setBoolean("LegacyUi", legacyUi);
    }

    /**
     * A hidden plug-in is left out of the lists of installed plug-ins.
     */
    public boolean isHidden() {
        return _bbAttributes.getSafeBoolean("Hidden");
    }

    public void setHidden(boolean hidden) {
        _bbAttributes.setBoolean("Hidden", hidden);
    }

    /**
     * Whether the package the plug-in was installed from was signed; not stored.
     */
    public void setSigned(boolean signed) {
        _bbAttributes.setBoolean("Signed", signed);
    }

    public boolean isAvailable() {
        return _bbAttributes.getSafeBoolean("Available");
    }

    /**
     * Despite its name, this overload is the setter for Available.
     */
    public void isAvailable(boolean avail) {
        _bbAttributes.setBoolean("Available", avail);
    }

    public Status getStatus() {
        return (Status) _bbAttributes.getBbEnum("Status");
    }

    public void setStatus(Status status) {
        _bbAttributes.setBbEnum("Status", status);
    }

    public DefaultOn getDefaultOn() {
        return (DefaultOn) _bbAttributes.getBbEnum("DefaultOn");
    }

    public void setDefaultOn(DefaultOn defOn) {
        _bbAttributes.setBbEnum("DefaultOn", defOn);
    }

    public DeployType getDeployType() {
        return (DeployType) _bbAttributes.getBbEnum("DeployType");
    }

    public void setDeployType(DeployType deployType) {
        _bbAttributes.setBbEnum("DeployType", deployType);
    }

    public Version getVersion() {
        return ((Version) _bbAttributes.getObject("Version"));
    }

    public void setVersion(Version v) {
        _bbAttributes.setObject("Version", v);
    }

	@Deprecated
    public int getRowStatus() {
		return _rowStatus;
	}

	@Deprecated
    public void setRowStatus(int rs) {
		_rowStatus = rs;
	}

    public DataType getDataType() {
        return DATA_TYPE;
    }

    public static class Status extends BbEnum {
        public static final Status AVAILABLE = new Status("Y");
        public static final Status UNAVAILABLE = new Status("N");
        public static final Status INACTIVE = new Status("I");
        /** An installation or update that failed part-way; reinstalling rewrites all components. */
        public static final Status CORRUPT = new Status("C");
        public static final Status DEFAULT = (Status) defineDefault(INACTIVE);

        private Status(String str) {
            super(str);
        }

        public static Status[] getValues() {
            return (Status[]) BbEnum.getValues(Status.class);
        }

        /**
         * An external string that matches none of the four constants is reported through the
         * declared IllegalArgumentException.
         */
        public static Status fromExternalString(String externalString) throws IllegalArgumentException {
            return (Status) BbEnum.fromExternalString(externalString, Status.class);
        }
    }

    public static class DefaultOn extends BbEnum {
        public static final DefaultOn AVAILABLE = new DefaultOn("Y");
        public static final DefaultOn UNAVAILABLE = new DefaultOn("N");
        /**
         * A new PlugIn gets AVAILABLE ("Y") as its DefaultOn.
         */
        public static final DefaultOn DEFAULT = (DefaultOn) defineDefault(AVAILABLE);

        private DefaultOn(String str) {
            super(str);
        }

        public static DefaultOn[] getValues() {
            return (DefaultOn[]) BbEnum.getValues(DefaultOn.class);
        }

        public static DefaultOn fromExternalString(String externalString) throws IllegalArgumentException {
            return (DefaultOn) BbEnum.fromExternalString(externalString, DefaultOn.class);
        }
    }

    /**
     * JAVA and JAVAEXT use the two-argument constructor with true. NET uses the one-argument
     * constructor, so getIsJavaBased() gives false for it.
     */
    public static class DeployType extends BbEnum {
        public static final DeployType JAVA_WEBAPP = new DeployType("JAVA", true);
        public static final DeployType JAVA_EXT_WEBAPP = new DeployType("JAVAEXT", true);
        public static final DeployType NET_WEBAPP = new DeployType("NET");
        public static final DeployType DEFAULT = (DeployType) defineDefault(JAVA_WEBAPP);
        /**
         * The initializer runs after super(str) and before the body of the two-argument
         * constructor, so the assignment there overrides this false.
         */
        private boolean isJavaBased = false;

        private DeployType(String str) {
            super(str);
        }

        private DeployType(String str, boolean isJava) {
            this(str);
            this.isJavaBased = isJava;
        }

        public static DeployType[] getValues() {
            return (DeployType[]) BbEnum.getValues(DeployType.class);
        }

        public boolean getIsJavaBased() {
            return this.isJavaBased;
        }

        public static DeployType fromExternalString(String externalString) throws IllegalArgumentException {
            return (DeployType) BbEnum.fromExternalString(externalString, DeployType.class);
        }
    }

    /**
     * Returns the live object itself, so a caller that adds to it changes this plug-in's set, but
     * not the stored PermissionsString.
     */
    public Permissions getPermissions() {
        return this._permissions;
    }

    /**
     * The serialized permission string is written only when the attribute currently reads null or
     * empty, so a stored string is never overwritten here.
     */
    void setPermissions(Permissions perms) {
        this._permissions = perms;

        // Reads with getString rather than getSafeString, so null and "" both count as empty.
        // Because the constructor stores "", the first call always writes the string; later calls
        // leave it as it is.
        if( stringIsEmpty(_bbAttributes.getString("PermissionsString")) ) {
            String permString = PermissionParser.serializePermissions(perms);
            _bbAttributes.setString("PermissionsString", permString);
        }
    }

    /**
     * Joins the two parts with a hyphen and no escaping: vendor "abcd" and handle "tool" give
     * "abcd-tool". A null part becomes the text "null".
     */
    public static String getUniqueHandle (String vid, String hndl)
    {
        return vid + "-" + hndl;
    }

    public String getUniqueHandle ()
    {
        return getUniqueHandle (getVendorId(), getHandle());
    }


    protected String getPlugInURL(String relUrl) {
        String strTemp;

        if ((relUrl.startsWith("http://")) || (relUrl.startsWith("https://"))) {
            strTemp = relUrl;
        }else{
            strTemp = "/webapps/" + getUniqueHandle();

            if( !relUrl.startsWith("/")) {
                strTemp += "/";
            }

            strTemp += relUrl;
        }

        return strTemp;
    }

    /**
     * Returns the live Vector, so a caller that changes it changes this object's list.
     */
    public Vector<ValidationWarning> getValidationWarnings()
    {
        return _warnings;
    }

    public void clearValidationWarnings()
    {
        _warnings.clear();
    }

    /**
     * Never throws; it only appends warnings. Empty name, handle, vendor id or vendor name add an
     * invalid.plugin warning. Values that are too long add an invalid.plugin.def warning. The
     * limits are name 50, description 255, handle 32, vendor id 4, vendor name 255 and vendor URL
     * 255. A vendor id "abcde" (5 characters) adds the vendor.id.exceed warning.
     */
    public void validate()
    {
        String strTemp = null;
        BbResourceBundle _bundle = BundleManagerFactory.getInstance().getBundle("plugin");

        strTemp = getPersistentName();
        // Comparing with false is the same as testing the boolean directly. The length check below
        // runs only when the name is non-empty.
        if( stringIsEmpty(strTemp)!= false )
        {
            _warnings.add( new ValidationWarning(_bundle.getString("plugin.warning.invalid.plugin"),
                                                 _bundle.getString("plugin.warning.name")));
        }
        else if( strTemp.length() > 50)
        {
            _warnings.add( new ValidationWarning(_bundle.getString("plugin.warning.invalid.plugin.def"),
                                                 _bundle.getString("plugin.warning.name.exceed")));
        }

        strTemp = getPersistentDescription();
        // Description and vendor URL may be empty; only their length is checked.
        if( strTemp != null && strTemp.length() > 255)
        {
            _warnings.add( new ValidationWarning(_bundle.getString("plugin.warning.invalid.plugin.def"),
                                                 _bundle.getString("plugin.warning.description.exceed")));
        }

        strTemp = getHandle();
        if( stringIsEmpty(strTemp) )
        {
            _warnings.add( new ValidationWarning(_bundle.getString("plugin.warning.invalid.plugin"),
                                                 _bundle.getString("plugin.warning.handle")));
        }
        else if( strTemp.length() > 32)
        {
            _warnings.add( new ValidationWarning(_bundle.getString("plugin.warning.invalid.plugin.def"),
                                                 _bundle.getString("plugin.warning.handle.exceed")));
        }

        strTemp = getVendorId();
        if( stringIsEmpty(strTemp) )
        {
            _warnings.add( new ValidationWarning(_bundle.getString("plugin.warning.invalid.plugin"),
                                                 _bundle.getString("plugin.warning.vendor.id")));
        }
        else if( strTemp.length() > 4)
        {
            _warnings.add( new ValidationWarning(_bundle.getString("plugin.warning.invalid.plugin.def"),
                                                 _bundle.getString("plugin.warning.vendor.id.exceed")));
        }

        strTemp = getVendorName();
        if( stringIsEmpty(strTemp) )
        {
            _warnings.add( new ValidationWarning(_bundle.getString("plugin.warning.invalid.plugin"),
                                                 _bundle.getString("plugin.warning.vendor.name")));
        }
        else if( strTemp.length() > 255)
        {
            _warnings.add( new ValidationWarning(_bundle.getString("plugin.warning.invalid.plugin.def"),
                                                 _bundle.getString("plugin.warning.vendor.name.exceed")));
        }

        strTemp = getVendorURL();
        if( strTemp != null && strTemp.length() > 255 )
        {
            _warnings.add( new ValidationWarning(_bundle.getString("plugin.warning.invalid.plugin.def"),
                                                 _bundle.getString("plugin.warning.vendor.url.exceed")));
        }

    }


    /**
     * Only null and the zero-length string count as empty; a value of " " passes.
     */
    public static boolean stringIsEmpty( String str )
    {
        return( str == null || str.equals("") );
    }

    /**
     * Uses the localized getters, so Name, Description and Vendor Description show bundle text
     * whenever a default locale is set. Status, deploy type, Hidden and permissions are not
     * printed.
     */
    public String toString() {
        StringBuffer strMessage = new StringBuffer("");
        String strLineSep = PlatformUtil.EOL();

        strMessage.append("Id: " + getId() + strLineSep );
        strMessage.append("Name: " + getName() + strLineSep );
        strMessage.append("Description: " + getDescription() + strLineSep );
        strMessage.append("Handle: " + getHandle() + strLineSep );
        strMessage.append("Vendor Id: " + getVendorId() + strLineSep );
        strMessage.append("Vendor Name: " + getVendorName() + strLineSep );
        strMessage.append("Vendor URL: " + getVendorURL() + strLineSep );
        strMessage.append("Vendor Description: " + getVendorDescription() + strLineSep );
        strMessage.append("Version: " + getVersion() + strLineSep );
        strMessage.append("HTTP Action Config: " + getHttpActionConfig() + strLineSep );
        strMessage.append("HTTP Action Remove: " + getHttpActionRemove() + strLineSep );
        strMessage.append("Available: " + isAvailable() + strLineSep );
        strMessage.append("Default On: " + getDefaultOn() + strLineSep );
        strMessage.append("Legacy UI: " + isLegacyUi() + strLineSep );

        return strMessage.toString();
    }

}
