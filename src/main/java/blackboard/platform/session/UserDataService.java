package blackboard.platform.session;

/**
 * Provides the mechanisms for associating information with a user over their session via a
 * user-specific session attributes.
 * <p/>
 * A detail regarding the storage of attributes is the notion of <i>scope</i>. Users can store data
 * in one of two scopes: PERMANENT and TEMPORARY.
 * <ul>
 * <li> Data stored in permanent scope is persisted in the Blackboard database; if the user is
 * logged into Blackboard at any time, using any sessions, then permanent user data will be
 * available.
 * <li> Data stored in the temporary scope is stored in memory only and is only available to the
 * current active Blackboard user session.
 * </ul>
 * Users should consider using the permanent scope when storing information that needs to be
 * consistent across multiple user sessions and servers.
 * 
 * @see Scope
 */
public interface UserDataService
{
	/** Configuration key for the cache used for permanent scoped user data */
	public static final String PERMANENT_SCOPE_CACHE = "UserDataService.permanent_scope.cache";

	/**
	 * Storage level
	 * 
	 * <p/>
	 * This specifies how the value is stored. Values in <i>permanent</i> scope are persisted,
	 * values in <i>temporary</i> scope only exist for the currently active sessions that the user
	 * has.
	 */
	public enum Scope
	{
		/** User data in temporary user scope */
		TEMPORARY,
		/** User data in permanent user scope */
		PERMANENT
	}

	/**
	 * Sets a boolean value for the given key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 * @param scope
	 *            The {@link Scope} which defines how the value is stored
	 */
	public void setBoolean(String key, boolean value, Scope scope);

	/**
	 * Sets a boolean value for the given key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 * @param scope
	 *            The {@link Scope} which defines how the value is stored
	 * @param override
	 *            True to force the data to be persisted, false to ignore exact matches
	 */
	public void setBoolean(String key, boolean value, Scope scope, boolean override);

	/**
	 * Sets a byte[] value for the given key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 */
	public void setByteArray(String key, byte[] value, Scope scope);

	/**
	 * Sets a byte[] value for the given key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 */
	public void setByteArray(String key, byte[] value, Scope scope, boolean override);

	/**
	 * Sets a double value for the given key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 */
	public void setDouble(String key, double value, Scope scope);

	/**
	 * Sets a double value for the given key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 */
	public void setDouble(String key, double value, Scope scope, boolean override);

	/**
	 * Sets a float value for the given key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 */
	public void setFloat(String key, float value, Scope scope);

	/**
	 * Sets a float value for the given key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 */
	public void setFloat(String key, float value, Scope scope, boolean override);

	/**
	 * Sets a int value for the given key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 */
	public void setInt(String key, int value, Scope scope);

	/**
	 * Sets a int value for the given key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 */
	public void setInt(String key, int value, Scope scope, boolean override);

	/**
	 * Sets a long value for the given key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 */
	public void setLong(String key, long value, Scope scope);

	/**
	 * Sets a long value for the given key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 */
	public void setLong(String key, long value, Scope scope, boolean override);

	/**
	 * Sets a string value for the given key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 */
	public void setString(String key, String value, Scope scope);

	/**
	 * Sets a string value for the given key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 */
	public void setString(String key, String value, Scope scope, boolean override);

	/**
	 * Returns the user set boolean value associated with the input key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 * @return User value for given key
	 */
	public boolean getBoolean(String key, Scope scope, boolean value);

	/**
	 * Returns the user set byte[] value associated with the input key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 * @return User value for given key
	 */
	public byte[] getByteArray(String key, Scope scope, byte[] value);

	/**
	 * Returns the user set double value associated with the input key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 * @return User value for given key
	 */
	public double getDouble(String key, Scope scope, double value);

	/**
	 * Returns the user set float value associated with the input key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 * @return User value for given key
	 */
	public float getFloat(String key, Scope scope, float value);

	/**
	 * Returns the user set integer value associated with the input key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 * @return User value for given key
	 */
	public int getInt(String key, Scope scope, int value);

	/**
	 * Returns the user set long value associated with the input key.
	 * 
	 * @param key
	 *            User specified key name
	 * @param value
	 *            User specified value
	 * @return User value for given key
	 */
	public long getLong(String key, Scope scope, long value);

	/**
	 * Returns the user set String value associated with the input key.
	 * 
	 * @param key
	 *            User specified
	 * @param value
	 *            User specified value
	 * @return User value for given key
	 */
	public String getString(String key, Scope scope, String value);

	/**
	 * Remove keys from persistent user data and cache.
	 * 
	 * @param key
	 *            User specified key name
	 */
	public void removeValue(final String key, final Scope scope);

}
