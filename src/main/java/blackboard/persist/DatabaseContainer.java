package blackboard.persist;

import blackboard.base.AppVersion;
import blackboard.db.BbDatabase;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * The implementation from which Database Ids are instantiated. One {@link DatabaseContainer} exists per
 * {@link BbDatabase} name; each wraps the {@link BbDatabase} obtained for that name.
 * <p>
 * Application developers should generally interact with this level only by obtaining a new {@link Id}
 * instance, which can then be used to perform all necessary loading and persist processing.
 */
public class DatabaseContainer implements Container
  {

  /**
   * Creates an instance corresponding to the specified {@link BbDatabase} instance.
   * 
   * @param bbDatabase
   *          the target {@link BbDatabase} that will be used for handling all database interactions.
   * @throws NullPointerException
   *           if bbDatabase is null. Can occur if {@link BbDatabase#getInstance(String)} returns no database
   *           for the requested name.
   */
  public DatabaseContainer(BbDatabase bbDatabase)
    {
    // The field is assigned before the null check, so a failed construction never escapes;
    // getNamedInstance caches nothing when this throws.
    _bbDatabase = bbDatabase;
    if(_bbDatabase == null)
      throw new NullPointerException("Database can't be null");
    }

  /**
   * Returns the AppVersion of the underlying {@link BbDatabase} instance.
   * 
   * @return the AppVersion that this DatabaseContainer is associated with.
   */
  public AppVersion getAppVersion()
    {
    return _bbDatabase.getAppVersion();
    }

  /**
   * Returns the underlying BbDatabase for this DatabaseContainer.
   * 
   * @return BbDatabase supporting this DatabaseContainer.
   */
  public BbDatabase getBbDatabase()
    {
    return _bbDatabase;
    }

  /**
   * Provides the container instance for the virtual installation of the current context.
   * 
   * @return the default DatabaseContainer instance.
   */
  public static synchronized DatabaseContainer getDefaultInstance()
    {
    try
      {
      ContextManager cm = ContextManagerFactory.getInstance();
      // Each virtual installation is keyed by its BbUid, so the default container is just the
      // named instance for the current context's installation.
      return getNamedInstance(cm.getContext().getVirtualInstallation().getBbUid());
      }
    catch(Exception e)
      {
      // Any failure here, including a missing context or a null database for the name, surfaces as
      // an unchecked exception carrying only the cause's message.
      throw new RuntimeException("Failed to retrieve default database container instance. "
          + (e.getLocalizedMessage()));
      }
    }

  /**
   * Provides a single instance for the specified name, creating it on first request.
   * 
   * @param name
   *          the alias name of the container to be returned.
   * @return a single {@link DatabaseContainer} container instance.
   */
  public static synchronized DatabaseContainer getNamedInstance(String name)
    {
    // The map is a plain HashMap, so every read and write must stay inside this synchronized
    // method; the lookup and insert together make creation happen once per name.
    DatabaseContainer dc = (DatabaseContainer) _dcMap.get(name);
    if(dc == null)
      {
      // If no database exists for the name the constructor throws and nothing is put in the map,
      // so a later call retries the lookup.
      dc = new DatabaseContainer(BbDatabase.getInstance(name));
      _dcMap.put(name, dc);
      }
    return dc;
    }

  // implementation of blackboard.persist.Container interface

  /**
   * Returns a new {@link Id} for an external key string. If the key equals the external string of
   * {@link Id#UNSET_ID}, {@link Id#UNSET_ID} itself is returned; otherwise a new PkId is created.
   * 
   * @param dataType
   *          the DataType for the new Id.
   * @param strKey
   *          the external key string for the new Id.
   * @return the new Id instance.
   * @throws PersistenceException
   *           if the Id can't be generated from the given values.
   * @see Container
   */
  public Id generateId(DataType dataType, String strKey) throws PersistenceException
    {
    try
      {
      // UNSET_ID is a shared singleton, so its external string maps back to that same instance
      // rather than to a new PkId; a null strKey throws NullPointerException, which this catch
      // does not handle.
      if(strKey.equals(Id.UNSET_ID.toExternalString()))
        {
        return Id.UNSET_ID;
        }

      return new PkId(this, dataType, strKey);
      }
    catch(IllegalArgumentException iae)
      {
      Object args[] =
        {
          dataType.toString(), strKey
        };
      // Both overloads share one bundle key; the argument list differs, with two values here and
      // three in the int form.
      throw new PersistenceException(buildMessage("db.container.err.generate.id", args), iae);
      }
    }

  /**
   * Returns a new PkId for a given pk1, pk2 combination.
   * 
   * @param dataType
   *          the DataType for the new Id.
   * @param nKey1
   *          the first key integer value for the new Id.
   * @param nKey2
   *          the second key integer value for the new Id.
   * @return the new Id instance.
   * @throws PersistenceException
   *           if the Id can't be generated from the given values.
   * @see Container
   */
  public Id generateId(DataType dataType, int nKey1, int nKey2) throws PersistenceException
    {
    try
      {
      return new PkId(this, dataType, nKey1, nKey2);
      }
    catch(IllegalArgumentException iae)
      {
      Object args[] =
        {
          dataType.toString(), nKey1, nKey2
        };
      throw new PersistenceException(buildMessage("db.container.err.generate.id", args), iae);
      }
    }

  /**
   * Returns a new PkId for a given pk1 (pk2 is defaulted to 1).
   * 
   * @param dataType
   *          the DataType for the new Id.
   * @param nKey1
   *          the integer key value for the new Id.
   * @return the new Id instance.
   * @throws PersistenceException
   *           if the Id can't be generated from the given values.
   * @see Container
   */
  public Id generateId(DataType dataType, int nKey1) throws PersistenceException
    {
    // A single-key Id always gets 1 as its second key, so generateId(type, 42) equals
    // generateId(type, 42, 1).
    return generateId(dataType, nKey1, 1);
    }
    

  /**
   * Returns a boolean indicating if the specified Id is valid for this container: it must be non-null, set,
   * belong to this container and be a PkId.
   * 
   * @param id
   *          the Id to be validated against this container.
   * @return boolean indicating if the specified Id is valid for this container.
   */
  public boolean isValidId(Id id)
    {
    // Identity comparison on the container: an Id from another container instance fails even if
    // that container wraps the same database.
    return (id != null && id.isSet() && (id.getContainer() == this && id instanceof PkId));
    }

  @Override
  public boolean equals(Object obj)
    {
    boolean result = false;
    if(obj instanceof DatabaseContainer)
      {
      // Equality is identity of the wrapped BbDatabase, matching hashCode, which delegates to that
      // same object.
      result = (_bbDatabase == ((DatabaseContainer) obj)._bbDatabase);
      }

    return result;
    }

  @Override
  public int hashCode()
    {
    return _bbDatabase.hashCode();
    }

  // private methods

  private String buildMessage(String bundleKey, Object[] args)
    {
    String msg = BundleManagerFactory.getInstance().getBundle("platform").getString(bundleKey, args);
    return msg;
    }

  // private variables

  private BbDatabase _bbDatabase = null;

  private static Map<String, DatabaseContainer> _dcMap = new HashMap<String, DatabaseContainer>();

  } // end DatabaseContainer
