package blackboard.platform.branding;

import blackboard.data.course.Course;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.common.ColorPalette;
import blackboard.platform.branding.common.Theme;
import blackboard.platform.branding.service.BrandingManager;
import blackboard.platform.branding.service.BrandingManagerFactory;
import blackboard.platform.branding.service.ColorPaletteDAO;
import blackboard.platform.branding.service.ThemeManager;
import blackboard.platform.branding.service.ThemeManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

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

    /**
     * The style sheets of the brand that fits the request's host and the user: the theme's (its
     * right-to-left version for rtl) and, unless high contrast is on, the color palette's. The
     * course is not part of the brand's style sheets.
     * 
     * @param theme the theme to use in place of the brand's, or null for the brand's
     * @return the server-relative style sheet URLs, in the order they are to be applied
     */
    public static List<String> getCssUrls(HttpServletRequest request, User user, Course course, Theme theme,
                                          boolean highContrast, boolean rtl) {
        List<String> cssUrls = new ArrayList<String>();
        try {
            BrandingManager brandingManager = BrandingManagerFactory.getInstance();
            Branding branding = (user == null) ? brandingManager.getBrandingByHostNameAndRole(request.getServerName(), null)
                                               : brandingManager.getBrandingByHostNameAndUser(request.getServerName(), user.getId());
            if (theme == null) {
                theme = ThemeManagerFactory.getInstance().getThemebyBrandingId(branding.getId());
            }
            if (theme != null) {
                cssUrls.add(rtl ? theme.getRtlCssLocation() : theme.getCssLocation());
            }
            if (!highContrast) {
                ColorPalette colorPalette = ColorPaletteDAO.DEFAULT.getInstance().getColorPaletteByBrandingId(branding.getId());
                if (colorPalette != null) {
                    cssUrls.add(colorPalette.getCssLocation());
                }
            }
        } catch (Exception e) {
            // As in getCurrentBrandTheme, a brand that cannot be found gives no style sheets.
            LogServiceFactory.getInstance().logError("getCssUrls: Cannot get the brand style sheets", e);
        }
        return cssUrls;
    }

}
