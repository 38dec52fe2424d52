package blackboard.persist;

import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Use to acquire instances of Loaders that are not known at compile time.
 * 
 * @param <T>
 *          the type of Loader expected from the caller.
 */
public class DbLoaderFactory<T extends Loader>
  {
  /**
   * Creates a new factory for acquiring loaders of the given class type.
   * 
   * @param cls
   *          the class type of loader.
   * @return a new DbLoaderFactory instance.
   */
  public static final <T extends Loader> DbLoaderFactory<T> newInstance(Class<T> cls)
    {
    // The loader is looked up under the class's fully qualified name.
    return new DbLoaderFactory<T>(cls);
    }

  /**
   * Creates a new factory for acquiring loaders registered under the given key.
   * 
   * @param cls
   *          the class type of loader.
   * @param key
   *          the loader key.
   * @return a new DbLoaderFactory instance.
   */
  public static final <T extends Loader> DbLoaderFactory<T> newInstance(Class<T> cls, String key)
    {
    // The class argument only fixes T; the lookup uses the key alone, and the cast in getInstance
    // is unchecked, so a key bound to another loader type fails at the caller's use site.
    return new DbLoaderFactory<T>(key);
    }

  private DbLoaderFactory(Class<T> cls)
    {
    this(cls.getName());
    }

  private DbLoaderFactory(String type)
    {
    _type = type;
    }

  /**
   * Lookups the Loader of type T for this factory.
   * 
   * @return the Loader to use.
   * @throws PersistenceException
   *           if the loader can not be obtained.
   */
  public T getInstance() throws PersistenceException
    {
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    // Unchecked cast: a wrong registration shows up as a ClassCastException where the result is
    // first used as T.
    return (T) pm.getLoader(_type);
    }

  private String _type;

  } // end DbLoaderFactory
