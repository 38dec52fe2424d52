package blackboard.platform.integration.extension.ce4;

import blackboard.persist.Id;
import blackboard.platform.integration.service.IntegrationServiceFactory;
import blackboard.platform.integration.service.IntegrationSettings;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings helper for the ce4 integration
 */
public class CE4SettingsHelper {
	/** The default shared secret value. */
	public static final String SHARED_SECRET_DEFAULT = "";
	
	/** The default front end cookie domain value. */
	public static final String FRONT_END_COOKIE_DOMAIN_DEFAULT = "";
	
	/** The default front end host value. */
	public static final String FRONT_END_HOST_DEFAULT = "";
	
	/** The default HTTP front end port value. */
	public static final String FRONT_END_HTTP_PORT_DEFAULT = "80";
	
	/** The default HTTPS front end port value. */
	public static final String FRONT_END_HTTPS_PORT_DEFAULT = "443";
	
	/** The default front end force SSL value. */
	public static final String FRONT_END_FORCE_SSL_DEFAULT = "false";
	
	/** A cache of the ce4 settings */
	private static ConcurrentHashMap<Id, SSOProperties> settingsCache = new ConcurrentHashMap<Id, SSOProperties>();

	/**
	 * Private Constructor
	 */
	private CE4SettingsHelper() {
	}
	
	/**
     * Retrieves the shared secret key used for authentication with the ce4
     * server.
     * 
     * @param integrationId
     *            the integration id for the server
     * @return String
     */
    public static String getSharedSecret(Id integrationId) {
        return getProperty(integrationId, SSOProperties.Property.SHARED_SECRET);
    }
	
    /**
	 * Retrieves the front end cookie domain for the ce4 server.
	 * 
	 * @param integrationId
	 *            the integration id for the server
	 * @return String
	 */
	public static String getFrontEndCookieDomain(Id integrationId) {
		return getProperty(integrationId, SSOProperties.Property.FRONT_END_COOKIE_DOMAIN);
	}
	
	/**
	 * Retrieves the front end host for the ce4 server.
	 * 
	 * @param integrationId
	 *            the integration id for the server
	 * @return String
	 */
	public static String getFrontEndHost(Id integrationId) {
		return getProperty(integrationId, SSOProperties.Property.FRONT_END_HOST);
	}
	
	/**
	 * Retrieves the front end HTTP port for the ce4 server.
	 * 
	 * @param integrationId
	 *            the integration id for the server
	 * @return String
	 */
	public static String getFrontEndHttpPort(Id integrationId) {
		return getProperty(integrationId, SSOProperties.Property.FRONT_END_HTTP_PORT);
	}
	
	/**
	 * Retrieves the front end HTTPS port for the ce4 server.
	 * 
	 * @param integrationId
	 *            the integration id for the server
	 * @return String
	 */
	public static String getFrontEndHttpsPort(Id integrationId) {
		return getProperty(integrationId, SSOProperties.Property.FRONT_END_HTTPS_PORT);
	}
	
	/**
	 * Retrieves whether to always use SSL for the ce4 server.
	 * 
	 * @param integrationId
	 *            the integration id for the server
	 * @return boolean
	 */
	public static boolean isAlwaysUseSsl(Id integrationId) {
		String frontEndForceSsl = getProperty(integrationId, SSOProperties.Property.FRONT_END_FORCE_SSL); 
		// Only "true", in any letter case, yields true. Any other text, or null, yields false.
		return Boolean.valueOf(frontEndForceSsl);
	}

	/**
	 * Retrieves the ce4 settings for an integration.
	 * 
	 * @param integrationId
	 *            the integration id for the server
	 * @param prop
	 *            the property to fetch
	 * @return String
	 */
	private static String getProperty(Id integrationId, SSOProperties.Property prop) {		
		// Settings are loaded once per integration Id and kept until flushCache runs. Changes to
		// the stored SSO properties stay unseen until then.
		SSOProperties ssoProperties = settingsCache.get(integrationId);
		// The check and the put are not atomic. Two threads can both load the settings, and the
		// later put replaces the earlier one.
		if (ssoProperties == null) {
			IntegrationSettings iSettings = IntegrationServiceFactory.getInstance().getIntegrationSettings(integrationId);
			ssoProperties = new SSOProperties(iSettings.getSSOProperties());
			settingsCache.put(integrationId, ssoProperties);
		}
		return ssoProperties.getProperty(prop);
	}	
	
	/**
	 * Flushes the entire ce4 settings cache.
	 */
	public static void flushCache() {
		// Clears every integration's entry at once. The next getProperty call for each Id reloads
		// it from the integration settings.
		settingsCache.clear();
	}
}
