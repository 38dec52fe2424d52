/*
 * Looks up an integration's SSO settings by property name and holds one SSOProperties per
 * integration id in a static cache. The public getters cover the shared secret, cookie domain,
 * host, HTTP and HTTPS ports and the force-SSL flag, and each passes a fixed key to getProperty.
 * Entries load lazily on first use and stay until flushCache, so a settings change is not seen
 * until after a flush.
 */
package blackboard.platform.integration.extension.vista;

import blackboard.persist.Id;
import blackboard.platform.integration.service.IntegrationService;
import blackboard.platform.integration.service.IntegrationServiceFactory;
import blackboard.platform.integration.service.IntegrationSettings;

import com.webct.platform.sdk.integration.common.SSOProperties;

import java.util.concurrent.ConcurrentHashMap;

public class VistaSettingsHelper {
    /**
     * System key for the shared secret property.
     */
	public static final String SHARED_SECRET_PROPERTY = "sharedSecret";
	public static final String SHARED_SECRET_DEFAULT = "";

    /** 
     * System key for the front end cookie domain.
     */
    public static final String FRONT_END_COOKIE_DOMAIN_PROPERTY = "frontEndCookieDomain";
    public static final String FRONT_END_COOKIE_DOMAIN_DEFAULT = "";
    
	public static final String FRONT_END_HOST_PROPERTY = "frontEndHost";
	public static final String FRONT_END_HOST_DEFAULT = "";
	
	public static final String FRONT_END_HTTP_PORT_PROPERTY = "frontEndHttpPort";
	public static final String FRONT_END_HTTP_PORT_DEFAULT = "80";
	
	public static final String FRONT_END_HTTPS_PORT_PROPERTY = "frontEndHttpsPort";
	public static final String FRONT_END_HTTPS_PORT_DEFAULT = "443";
	
	// determines that SSL should always be used
	public static final String FRONT_END_FORCE_SSL_PROPERTY = "frontEndForceSsl";
	public static final String FRONT_END_FORCE_SSL_DEFAULT = "false";
	
	/**
	 * Shared by all threads; ConcurrentHashMap lets lookups run concurrently, and two first calls
	 * for one id may each load the settings, with the later put replacing the earlier.
	 */
	private static ConcurrentHashMap<Id,SSOProperties> settingsCache = new ConcurrentHashMap<Id, SSOProperties>(); 
    
	private VistaSettingsHelper() {

	}
	
	public static String getSharedSecret(Id integrationId) {
		return getProperty(integrationId, SHARED_SECRET_PROPERTY);
	}
	
	public static String getFrontEndCookieDomain(Id integrationId) {
		return getProperty(integrationId, FRONT_END_COOKIE_DOMAIN_PROPERTY);
	}
	
	public static String getFrontEndHost(Id integrationId) {
		return getProperty(integrationId, FRONT_END_HOST_PROPERTY);
	}
	
	public static String getFrontEndHttpPort(Id integrationId) {
		return getProperty(integrationId, FRONT_END_HTTP_PORT_PROPERTY);
	}
	
	public static String getFrontEndHttpsPort(Id integrationId) {
		return getProperty(integrationId, FRONT_END_HTTPS_PORT_PROPERTY);
	}
	
	public static boolean isAlwaysUseSsl(Id integrationId) {
		String frontEndForceSsl = getProperty(integrationId, FRONT_END_FORCE_SSL_PROPERTY);
		
		// Boolean.valueOf gives true only for "true" in any letter case; "yes", "1" or null give
		// false.
		return Boolean.valueOf(frontEndForceSsl).booleanValue();
	}
	
	/**
	 * Retrieve a property, caching the integration settings per integration.
	 * 
	 * @param integrationId the ID of the integration
	 * @param name the name of the property to retrieve
	 * @return the property value
	 */
	private static String getProperty(Id integrationId, String name) {
		SSOProperties ssoProperties = settingsCache.get(integrationId);
		
		// On a miss the settings are read through IntegrationService and copied into a new
		// SSOProperties before being cached.
		if (ssoProperties == null) {
			IntegrationService factory = IntegrationServiceFactory.getInstance();
			IntegrationSettings iSettings = factory.getIntegrationSettings(integrationId);
			
			ssoProperties = new SSOProperties(iSettings.getSSOProperties());
			settingsCache.put(integrationId, ssoProperties);
		}
		
		return ssoProperties.getProperty(name);
	}
	
	/**
	 * Flush the cache of system settings.
	 */
	public static void flushCache() {
		// After this, every integration reloads its settings on its next getProperty call.
		settingsCache.clear();
	}
}
