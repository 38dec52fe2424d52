package blackboard.platform.integration.extension.ce4;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.service.UserLmsIntegrationDbLoader;
import blackboard.util.UrlUtil;

import com.webct.cms.pdk.context.client.ContextPDK;
import com.webct.cms.pdk.context.gen.Session;
import com.webct.cms.pdk.integration.client.IntegrationPDK;

import java.net.URL;

public class CE4Helper {
		
	/**
	 * Gets a trusted session from the cache.  If not found in the cache
	 * it logs in to get the trusted session.
	 * @param integrationId blackboard.persist.Id
	 * @return Session
	 * @throws Exception
	 */
	public static Session getTrustedSession(Id integrationId) throws Exception {
		// The cache is keyed by integration id. On a miss it logs in again, and only a non-null
		// session is stored, so a failed login is tried again on the next call.
		Session session = CE4IntegrationCache.getTrustedSessions().get(
				integrationId);
		if (session == null) {
			StringBuffer contextServiceURL = new StringBuffer(getFrontEndUrl(integrationId));
			contextServiceURL.append("/webct/axis/services/Context");
			URL contextURL = new URL(contextServiceURL.toString());
			ContextPDK ctxt = new ContextPDK(contextURL);
			String secret = CE4SettingsHelper.getSharedSecret(integrationId);
			// Every integration logs in with the same trusted user and session mode; only the
			// shared secret differs per integration.
			session = ctxt.login(
					CE4IntegrationCache.TRUSTED_USER,
					secret,
					CE4IntegrationCache.TRUSTED_SESSION_MODE);
			if (session != null) {
				CE4IntegrationCache.getTrustedSessions().put(integrationId,
						session);
			}
		}
		return session;
	}
	
	/**
	 * Creates a Integration PDK using the field values from the
	 * integration record
	 * @param integrationId blackboard.persist.Id
	 * @return IntegrationPDK
	 * @throws Exception
	 */
	public static IntegrationPDK getIntegrationPDK(Id integrationId) throws Exception {
		// A new IntegrationPDK is built on every call; only sessions and course ids are cached.
		StringBuffer contextServiceURL = new StringBuffer(getFrontEndUrl(integrationId));
		contextServiceURL.append("/webct/axis/services/Integration");
		URL contextURL = new URL(contextServiceURL.toString());
		return new IntegrationPDK(contextURL);
	}

	/**
	 * Get the LMS userName value from the IMS sourcedid information
	 * @param integrationId blackboard.persist.Id
	 * @param imsSourceName String
	 * @param imsSourceId String
	 * @return String
	 */
	public static String getUserName(Id integrationId, String imsSourceName, String imsSourceId) {
		UserLmsIntegration userInt = null;
		try {
			userInt = UserLmsIntegrationDbLoader.Default.getInstance().getIntegrationBySourcedid(integrationId, imsSourceName, imsSourceId);
		} catch (KeyNotFoundException e) {
			// Lookup failures are rethrown unchecked so callers need no throws clause.
			throw new RuntimeException(e);
		} catch (PersistenceException e) {
			throw new RuntimeException(e);
		}
		return userInt.getLmsUsername();
	}

	/**
	 * Get the trusted session and return the associated 
	 * courseId value from the IMS sourcedid information.
	 * @param integrationId blackboard.persist.Id
	 * @param imsSourceName String
	 * @param imsSourceId String
	 * @return courseId String
	 */
	public static String getCourseId(Id integrationId, String imsSourceName, String imsSourceId) {
		// The key is the external id string, imsSourceName and imsSourceId joined by "|", e.g.
		// "_1_1" + "SRC" + "ABC" gives "_1_1|SRC|ABC".
		String key = integrationId.getExternalString() + "|" + imsSourceName + "|" + imsSourceId;
		if (! CE4IntegrationCache.getCourseIdCache().containsKey(key)) {
			try {
				String courseId = getIntegrationPDK(integrationId).getCourseIdBySourcedId(getTrustedSession(integrationId), imsSourceName, imsSourceId);
				// A null or empty course id fails here, before the put, so it never enters the
				// cache.
				if (courseId == null || courseId.length() == 0) {
					throw new RuntimeException("integrationId=" + integrationId.getExternalString() + "; imsSourceName=" + imsSourceName + "; imsSourceId=" + imsSourceId + "; courseId=" + ((courseId == null) ? "null" : "''"));
				}
				CE4IntegrationCache.getCourseIdCache().put(key, courseId);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return CE4IntegrationCache.getCourseIdCache().get(key);
	}
	
	/**
	 * Gets the WebCT front end URL using the field values from the integration record.
	 * @param integrationId (blackboard.persist.Id) 
	 * @return String
	 */
	public static String getFrontEndUrl(Id integrationId) {
		String frontEndHost = CE4SettingsHelper.getFrontEndHost(integrationId);
		String frontEndHttpPort = CE4SettingsHelper.getFrontEndHttpPort(integrationId);
		String frontEndHttpsPort = CE4SettingsHelper.getFrontEndHttpsPort(integrationId);
		boolean alwaysUseSsl = CE4SettingsHelper.isAlwaysUseSsl(integrationId);
		StringBuffer url = new StringBuffer();

		if (UrlUtil.isSystemSSL() || alwaysUseSsl) {
			url.append("https://");
			url.append(frontEndHost);
			if (! frontEndHttpsPort.equals("443")) {
				url.append(":");
				url.append(frontEndHttpsPort);
			}
		} else {
			url.append("http://");
			url.append(frontEndHost);
			if (! frontEndHttpPort.equals("80")) {
				url.append(":");
				url.append(frontEndHttpPort);
			}
		}
		return url.toString();
	}
}
