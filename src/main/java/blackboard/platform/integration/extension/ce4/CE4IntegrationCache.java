package blackboard.platform.integration.extension.ce4;

import blackboard.persist.Id;

import com.webct.cms.pdk.context.gen.Session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds process-wide static caches for trusted sessions and course ids. flush() empties both.
 */
public final class CE4IntegrationCache {
	// The trusted user name for all integrations.
	public static final String TRUSTED_USER = ".BB_TRUSTED_USER.";

	// The trusted session mode for all integrations.
	public static final int TRUSTED_SESSION_MODE = 1;

	// Stores all the trusted sessions by integration id
	private static Map<Id, Session> _trustedSessions = new ConcurrentHashMap<Id, Session>();
	
	// Stores courseId by integration id, imsSourceName and imsSourceId
	private static Map<String, String> _courseIdCache = new ConcurrentHashMap<String, String>();
	
	/**
	 * @return Returns the trustedSessions.
	 */
	public static Map<Id, Session> getTrustedSessions() {
		// Returns the live map itself, and callers read and write it directly.
		return _trustedSessions;
	}

	/**
	 * @param trustedSessions
	 *            The trustedSessions to set.
	 */
	public static void setTrustedSessions(Map<Id, Session> trustedSessions) {
		// Replaces the map reference; the old map is no longer used by this class.
		CE4IntegrationCache._trustedSessions = trustedSessions;
	}
	/**
	 * @return Returns the courseIdCache.
	 */
	public static Map<String, String> getCourseIdCache() {
		return _courseIdCache;
	}
	/**
	 * @param idCache
	 *            The courseIdCache to set.
	 */
	public static void setCourseIdCache(Map<String, String> idCache) {
		CE4IntegrationCache._courseIdCache = idCache;
	}
	
	/**
	 * Flush all cached records
	 */
	public static void flush()
	{
		// After this, the next calls log in again and look up course ids again.
		_trustedSessions.clear();
		_courseIdCache.clear();
	}	
}
