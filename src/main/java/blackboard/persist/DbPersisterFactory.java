package blackboard.persist;

import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Use to acquire instances of Persisters that are not known at compile time.
 * 
 * @param <T>
 *          the type of Persister expected from the caller.
 */
public class DbPersisterFactory<T extends Persister>
  {
  /**
   * Creates a new factory for acquiring Persisters of the given class type.
   * 
   * @param cls
   *          the class type of persister.
   * @return a new DbPersisterFactory instance.
   */
  public static final <T extends Persister> DbPersisterFactory<T> newInstance(Class<T> cls)
    {
    // The persister is looked up under the class's fully qualified name.
    return new DbPersisterFactory<T>(cls);
    }

  /**
   * Creates a new factory for acquiring Persisters registered under the given key.
   * 
   * @param cls
   *          the class type of persister.
   * @param key
   *          the Persister key.
   * @return a new DbPersisterFactory instance.
   */
  public static final <T extends Persister> DbPersisterFactory<T> newInstance(Class<T> cls, String key)
    {
    // Only the key is used for lookup; cls just binds T, and nothing checks that the registered
    // persister is of that type.
    return new DbPersisterFactory<T>(key);
    }

  private DbPersisterFactory(Class<T> cls)
    {
    this(cls.getName());
    }

  private DbPersisterFactory(String type)
    {
    _type = type;
    }

  /**
   * Lookups the Persister of type T for this factory.
   * 
   * @return the Persister to use.
   * @throws PersistenceException
   *           if the persister can not be obtained.
   */
  public T getInstance() throws PersistenceException
    {
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    // Unchecked cast: a mismatched registration fails later, where the caller first uses the
    // result as T.
    return (T) pm.getPersister(_type);
    }

  private String _type;

  } // end DbPersisterFactory
