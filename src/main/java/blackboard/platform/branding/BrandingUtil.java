package blackboard.platform.branding;

import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.common.Theme;
import blackboard.platform.branding.service.BrandingManager;
import blackboard.platform.branding.service.BrandingManagerFactory;
import blackboard.platform.branding.service.ThemeManager;
import blackboard.platform.branding.service.ThemeManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.StringUtil;

import javax.servlet.ServletRequest;

/**
 * BrandingUtil is a collection of common methods geared for brand management
 * operations. It also has some methods that can be used in JSPs.
 * 
 */
public class BrandingUtil {
    /*
     * Value standing for "no role association".
     */
    public static final String NULL_ROLE = "NULL";

    /**
     * retrieve the localized text associated with the key from the branding bundle.
     * 
     * @param key
     * @param args
     */
    public static String getLocalizedMessage(String key, String... args) {
        // Always reads from the "branding" bundle. The args fill the placeholders in the message.
        return BundleManagerFactory.getInstance().getBundle("branding").getString(key, args);
    }

    /**
     * Get the name of the theme associated with the brand that fits the URL of
     * the current request.
     * 
     * @param request
     * @return name of the current theme. Returns the localized "unknown" theme
     *         name if the current theme cannot be determined.
     */
    public static String getCurrentBrandThemeName(ServletRequest request) {
        Theme currentTheme = getCurrentBrandTheme(request.getServerName());
        // This literal is always replaced: on success by the theme name, and otherwise by the
        // localized "unknown" text.
        String themeName = "Unknown";

        if (currentTheme != null) {
            themeName = currentTheme.getName();
        } else {
            // Theme not found. Display "Unknown"
            BundleManager bundleMgr = BundleManagerFactory.getInstance();
            BbResourceBundle bundle = bundleMgr.getBundle("branding");
            themeName = bundle.getString("theme.name.unknown");
        }

        return themeName;
    }

    /**
     * return the theme associated with the brand based on the given serverName
     * 
     * @param serverName
     * @return theme associated with the given serverName. If no branding or theme
     *         is associated with the server Name, null is returned.
     * 
     */
    public static Theme getCurrentBrandTheme(String serverName) {
        String methodSignature = "getCurrentBrandTheme( String serverName )";

        try {
            // Get branding object associated with the server name
            BrandingManager brandingManager = BrandingManagerFactory.getInstance();
            // Passing null as the role
            Branding branding = brandingManager.getBrandingByHostNameAndRole(serverName, null);

            // Get theme associated with the branding object
            ThemeManager themeManager = ThemeManagerFactory.getInstance();
            // When no branding matches, the resulting exception is caught below. The method then
            // returns null instead of throwing.
            return themeManager.getThemebyBrandingId(branding.getId());

        } catch (Exception e) {
            // Log the exception and ignore the error.
            LogServiceFactory.getInstance().logError(
                    methodSignature + ": Cannot get Current Brand Theme ", e);
            return null;
        }
    }

    /**
     * Returns Id associated with the given role id as a string. If role id is
     * not specified or is "NULL", null is returned.
     * 
     * @param strId
     */
    public static Id returnSafeRoleId(String strId) throws PersistenceException {
        // Null, empty, or the NULL_ROLE marker all mean no role and yield null rather than an id.
        if (!StringUtil.notEmpty(strId) || NULL_ROLE.equals(strId)) {
            return null;
        }

        BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance()
                .getDbPersistenceManager();
        Id roleId = bbPm.generateId(PortalRole.DATA_TYPE, strId);

        return roleId;
    }

}
