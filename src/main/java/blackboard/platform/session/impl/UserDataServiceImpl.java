package blackboard.platform.session.impl;

import blackboard.data.registry.Registry;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.registry.UserRegistryEntryDbLoader;
import blackboard.persist.registry.UserRegistryEntryDbPersister;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.ScopeNotSupportedException;
import blackboard.platform.session.UserDataService;
import blackboard.util.Base64Codec;
import blackboard.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Provide a convenience, unified interface for storing and retrieving data about
 * a user.  Data can be stored in permanent, persistent storage or temporarily,
 * for the duration of the user's login session.  Permanent scope requires a
 * logged-in user.
 */
public class UserDataServiceImpl implements UserDataService
{
  /**
   * Convenience method to get a boolean data value.
   */
  public boolean getBoolean(String key, UserDataService.Scope scope, boolean def)
  {
    // Only a missing key yields def; any stored text other than "true" (in any case) returns
    // false, not the default.
    String str = getString(key, scope, null);
    if (str != null)
    {
      return Boolean.parseBoolean(str);
    }

    return def;
  }

  /**
   * Convenience method to get a byte array data value.
   */
  public byte[] getByteArray(String key, UserDataService.Scope scope, byte[] def)
  {
    // Any decoding failure, not just a missing key, falls back to def.
    String str = getString(key, scope, null);
    if (str != null)
    {
      try
      {
        return Base64Codec.decodeString(str);
      }
      catch (Exception exc) {} //ignore and return default
    }

    return def;
  }

  /**
   * Convenience method to get a double data value.
   */
  public double getDouble(String key, UserDataService.Scope scope, double def)
  {
    // Stored text that is not a valid double returns def rather than throwing.
    String str = getString(key, scope, null);
    if (str != null)
    {
      try
      {
        return Double.parseDouble(str);
      }
      catch (NumberFormatException exc) {} //ignore and return default
    }

    return def;
  }

  /**
   * Convenience method to get a float data value.
   */
  public float getFloat(String key, UserDataService.Scope scope, float def)
  {
    String str = getString(key, scope, null);
    if (str != null)
    {
      try
      {
        return Float.parseFloat(str);
      }
      catch (NumberFormatException exc) {} //ignore and return default
    }

    return def;
  }

  /**
   * Convenience method to get an int data value.
   */
  public int getInt(String key, UserDataService.Scope scope, int def)
  {
    // Out-of-range text such as "3000000000" fails Integer.parseInt and returns def.
    String str = getString(key, scope, null);
    if (str != null)
    {
      try
      {
        return Integer.parseInt(str);
      }
      catch (NumberFormatException exc) {} //ignore and return default
    }

    return def;
  }

  /**
   * Convenience method to get a long data value.
   */
  public long getLong(String key, UserDataService.Scope scope, long def)
  {
    String str = getString(key, scope, null);
    if (str != null)
    {
      try
      {
        return Long.parseLong(str);
      }
      catch (NumberFormatException exc) {} //ignore and return default
    }

    return def;
  }

  /**
   * Returns a String representing the data store under the given key.
   *
   * @param key       The key identifying the local data.
   * @param scope     Scope of storage: temporary or permanent
   * @param def       Default String
   *
   * @return The corresponding data value, or the default value,
   *    if the given key is not bound in this data store. The method will also
   *    return the default value if the method was called with an unauthenticated
   *    user for the PERMANENT scope.
   */
  public String getString(String key,
      UserDataService.Scope scope, String def)
  {
    // A missing key and an entry with no value both yield def. PERMANENT with no logged-in user
    // also yields def, but TEMPORARY with no session throws ScopeNotSupportedException.
    String result = null;
    Context ctx = ContextManagerFactory.getInstance().getContext();

    // A null scope throws NullPointerException here, as switching on a null enum always does.
    switch (scope)
    {
      case TEMPORARY:
        result = getStringTemporary(key, ctx);
        break;
      case PERMANENT:
        result = getStringPermanent(key, ctx);
        break;
    }

    // If result does not match any scope that's fine.
    if (result == null)
    {
      result = def;
    }

    return result;
  }


  /**
   * Session keys carry SESSION_KEY_PREFIX, so key "theme" is read as "UserDataService_theme";
   * PERMANENT keys are used unprefixed.
   */
  private String getStringTemporary(String key, Context ctx)
  {
    BbSession session = ctx.getSession();
    if (session != null)
    {
      try
      {
        return session.getGlobalKey(SESSION_KEY_PREFIX + key);
      }
      catch (Exception exc)
      {
        // Session failures are rethrown unchecked, so a broken session never falls back to def.
        throw new PersistenceRuntimeException(exc);
      }
    }
    else
    {
      throw new ScopeNotSupportedException("TEMPORARY scope is unavailable.");
    }
  }

  private String getStringPermanent(String key, Context ctx)
  {
    if (userNotLoggedIn(ctx))
    {
      return null;
    }

    Map<String, UserRegistryEntry> permanentAttributes;
    try
    {
      // The first call in a context loads every entry for the user; later calls reuse the map kept
      // on the context.
      permanentAttributes = loadPermanentAttributes(ctx);
    }
    catch (PersistenceException e)
    {
      throw new ScopeNotSupportedException("PERMANENT scope is unavailable.", e);
    }

    UserRegistryEntry entry = permanentAttributes.get(key);
    if (entry != null)
    {
      // Values over 255 characters live in the long value; an empty long value means the short
      // persistent value is the one to return.
      String longValue = entry.getLongValue();
      if (StringUtil.notEmpty(longValue))
      {
        return longValue;
      }
      else
      {
        return entry.getPersistentValue();
      }
    }
    return null;
  }

  /**
   * Remove the {key, value} pair from the local data.
   */
  public void removeValue(String key, UserDataService.Scope scope)
  {

    Context ctx = ContextManagerFactory.getInstance().getContext();
    switch (scope)
    {
      case TEMPORARY:
        removeValueTemporary(key, ctx);
        break;
      case PERMANENT:
        removeValuePermanent(key, ctx);
        break;
    }
  }

  private void removeValueTemporary(String key, Context ctx)
  {
    BbSession session = ctx.getSession();
    if (session != null)
    {
      try
      {
        session.removeGlobalKey(SESSION_KEY_PREFIX + key);
      }
      catch (Exception exc)
      {
        throw new PersistenceRuntimeException(exc);
      }
    }
    else
    {
      throw new ScopeNotSupportedException("TEMPORARY scope is unavailable.");
    }
  }

  private void removeValuePermanent(String key, Context ctx)
  {
    // With no valid user id this quietly does nothing, matching the read path returning def.
    if (userNotLoggedIn(ctx))
    {
      return;
    }

    try
    {
      // If we've already cached the data, remove it from the cache.
      Map<String, UserRegistryEntry> permanentAttributes = (Map<String, UserRegistryEntry>) ctx.getAttribute("UserDataService.permanent_scope.cache");
      // Only an already loaded cache is touched; removal does not force a full load.
      if (permanentAttributes != null)
      {
        permanentAttributes.remove(key);
      }

      // The row is deleted even when the cache never held the key.
      UserRegistryEntryDbPersister.Default.getInstance().deleteByKeyAndUserId(key, ctx.getUserId());
    }
    catch (PersistenceException e)
    {
      throw new ScopeNotSupportedException("PERMANENT scope is unavailable.", e);
    }
  }

  /**
   * Convenience method to store a boolean value.
   */
  public void setBoolean(String key, boolean value, UserDataService.Scope scope)
  {
    // Overloads without the required flag store the value as required.
    setBoolean(key, value, scope, true);
  }

  /**
   * Convenience method to store a boolean value.
   */
  public void setBoolean(String key, boolean value, UserDataService.Scope scope, boolean required)
  {
    setString(key, String.valueOf(value), scope, required);
  }

  /**
   * Convenience method to store a byte array value.
   */
  public void setByteArray(String key, byte[] value, UserDataService.Scope scope)
  {
    setByteArray(key, value, scope, true);
  }

  /**
   * Convenience method to store a byte array value.
   */
  public void setByteArray(String key, byte[] value, UserDataService.Scope scope, boolean required)
  {
    // Pairs with getByteArray, which decodes the same Base64 text.
    setString(key, Base64Codec.encode(value), scope, required);
  }

  /**
   * Convenience method to store a double value.
   */
  public void setDouble(String key, double value, UserDataService.Scope scope)
  {
    setDouble(key, value, scope, true);
  }

  /**
   * Convenience method to store a double value.
   */
  public void setDouble(String key, double value, UserDataService.Scope scope, boolean required)
  {
    setString(key, String.valueOf(value), scope, required);
  }

  /**
   * Convenience method to store a float value.
   */
  public void setFloat(String key, float value, UserDataService.Scope scope)
  {
    setFloat(key, value, scope, true);
  }

  /**
   * Convenience method to store a float value.
   */
  public void setFloat(String key, float value, UserDataService.Scope scope, boolean required)
  {
    setString(key, String.valueOf(value), scope, required);
  }

  /**
   * Convenience method to store a int value.
   */
  public void setInt(String key, int value, UserDataService.Scope scope)
  {
    setInt(key, value, scope, true);
  }

  /**
   * Convenience method to store a int value.
   */
  public void setInt(String key, int value, UserDataService.Scope scope, boolean required)
  {
    setString(key, String.valueOf(value), scope, required);
  }

  /**
   * Convenience method to store a long value.
   */
  public void setLong(String key, long value, UserDataService.Scope scope)
  {
    setLong(key, value, scope, true);
  }

  /**
   * Convenience method to store a long value.
   */
  public void setLong(String key, long value, UserDataService.Scope scope, boolean required)
  {
    setString(key, String.valueOf(value), scope, required);
  }

  /**
   * Add the {key, value} pair to the local data store.  If the <code>key</code> already
   * exists in the data store, then the <code>value</code> will be overwritten.
   *
   * @param key       The key to be associated with this value in the local
   *    data store.
   * @param value     String value.
   * @param scope     Scope of storage: temporary or permanent
   */
  public void setString(String key, String value, UserDataService.Scope scope)
  {
    setString(key, value, scope, true);
  }

  /**
   * Add the {key, value} pair to the local data store.  If the <code>key</code> already
   * exists in the data store, then the <code>value</code> will be overwritten.
   *
   * @param key       The key to be associated with this value in the local
   *                  data store.
   * @param value     String value.
   * @param scope     Scope of storage: temporary or permanent
   * @param required  If the value is required by the user, this should be set to true.
   */
  public void setString(String key, String value, UserDataService.Scope scope, boolean required)
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    switch (scope)
    {
      case TEMPORARY:
        setStringTemporary(key, value, ctx);
        break;
      case PERMANENT:
        setStringPermanent(key, value, required, ctx);
        break;
    }
  }


  private void setStringTemporary(String key, String value, Context ctx)
  {
    BbSession session = ctx.getSession();
    if (session != null)
    {
      try
      {
        // Uses the same prefixed key as the read and remove paths; a different prefix here would
        // leave values unreachable.
        session.setGlobalKey(SESSION_KEY_PREFIX + key, value);
      }
      catch (Exception exc)
      {
        throw new PersistenceRuntimeException(exc);
      }
    }
    else
    {
      throw new ScopeNotSupportedException("TEMPORARY scope is unavailable.");
    }
  }

  private void setStringPermanent(String key, String value, boolean required, Context ctx)
  {
    // Without a logged-in user the write is dropped with no error.
    if (userNotLoggedIn(ctx))
    {
      return;
    }

    try
    {
      UserRegistryEntry entryToUpdate = null;
      // Loading here also makes sure the cache exists, so the saved entry can be added to it
      // afterwards.
      Map<String, UserRegistryEntry> permanentAttributes = loadPermanentAttributes(ctx);
      if (permanentAttributes.containsKey(key))
      {
        entryToUpdate = permanentAttributes.get(key);

        // If the permanently stored value is different than the value passed in
        // update its value.  Otherwise no need to make the save.
        boolean okToKeep = true;

        // One of the values that are allowed to change here is the required setting
        // for the key.  If the required setting doesn't match the pass value then
        // that value has to be updated.
        if(entryToUpdate.getIsRequired() != required)
        {
          // A changed required flag forces a save even when the value is unchanged.
          okToKeep = false;
          entryToUpdate.setIsRequired(required);
        }

        // 255 characters is the split point: a 256-character value goes to the long value, a
        // 255-character one to the short value. A null value throws here and surfaces as
        // ScopeNotSupportedException.
        if (value.length() > 255)
        {
          if (okToKeep && entryToUpdate.getLongValue() != null)
          {
            if (entryToUpdate.getLongValue().equals(value))
            {
              // Long value already matches the value passed in so at this point
              // no need to make any changes.
              return;
            }
          }

          if(entryToUpdate.getLongValue() == null)
          {
            // When an entry first moves to the long form, its short value is cleared so the two
            // are not both set.
            entryToUpdate.setValue(null);
          }
          entryToUpdate.setLongValue(value);
        }
        else
        {
          // An equal value with an unchanged required flag skips the database write entirely.
          if (okToKeep && value.equals(entryToUpdate.getValue()) && !StringUtil.notEmpty(entryToUpdate.getLongValue()))
          {
            // Value already matches the value passed in so at this point no need
            // to make any changes.
            return;
          }
          entryToUpdate.setValue(value);
        }
      }
      else
      {
        // The entry may already be persisted in the database without being
        // represented in the cache.  Go get it.
        try
        {
          entryToUpdate = UserRegistryEntryDbLoader.Default.getInstance().loadByKeyAndUserId(key, ctx.getUserId());
        }
        catch(KeyNotFoundException keyNotFound)
        {
          // Not found is the normal case for a new key and leads to creating an entry below.
          entryToUpdate = null;
        }

        if(entryToUpdate != null)
        {
          entryToUpdate.setIsRequired(required);
          if (value.length() > 255)
          {
            entryToUpdate.setLongValue(value);
          }
          else
          {
            entryToUpdate.setValue(value);
          }
        }
        else
        {
          // New entries need key and user id set explicitly; a loaded entry already carries them.
          entryToUpdate = new UserRegistryEntry();
          entryToUpdate.setIsRequired(required);
          entryToUpdate.setKey(key);
          entryToUpdate.setUserId(ctx.getUserId());
          if (value.length() > 255)
          {
            entryToUpdate.setLongValue(value);
          }
          else
          {
            entryToUpdate.setValue(value);
          }
        }
      }

      // Persist runs before the cache update, so a failed save never adds a new entry to the
      // cache.
      UserRegistryEntryDbPersister.Default.getInstance().persist(entryToUpdate);

      // Add it to the cache.
      permanentAttributes.put(key, entryToUpdate);
    }
    catch (Exception e)
    {
      // Every failure here, from loader, persister or otherwise, is reported as the scope being
      // unavailable.
      throw new ScopeNotSupportedException("PERMANENT scope is unavailable.", e);
    }
  }

  /**
   * Loads all user data, caches it, then returns it.
   */
  private Map<String, UserRegistryEntry> loadPermanentAttributes(Context ctx)
      throws KeyNotFoundException, PersistenceException
  {
    // The cache lives on the context under an attribute name also used by removeValuePermanent;
    // the two must stay identical or removals stop reaching the cache.
    Map<String, UserRegistryEntry> permanentAttributes = (Map<String, UserRegistryEntry>) ctx.getAttribute("UserDataService.permanent_scope.cache");
    if (null != permanentAttributes)
    {
      return permanentAttributes;
    }

    // Populate the cache
    permanentAttributes = new HashMap<>();
    Registry registry = UserRegistryEntryDbLoader.Default.getInstance().loadRegistryByUserId(ctx.getUserId());
    Collection<UserRegistryEntry> registryEntries = registry.entries();

    for (UserRegistryEntry e : registryEntries)
    {
      // Entries are keyed by their registry key; with a duplicate key the last one seen wins.
      permanentAttributes.put(e.getKey(), e);
    }

    ctx.setAttribute("UserDataService.permanent_scope.cache", permanentAttributes);
    return permanentAttributes;
  }

  private boolean userNotLoggedIn(Context ctx)
  {
    // An invalid user id counts as not logged in, which turns PERMANENT reads into defaults and
    // writes into no-ops.
    return !Id.isValid(ctx.getUserId());
  }

  /**
   * Namespace prefix for session keys
   */
  private static final String SESSION_KEY_PREFIX = "UserDataService_";
}
