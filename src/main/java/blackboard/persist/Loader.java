package blackboard.persist;

import blackboard.base.AppVersion;

/**
 * Identifies instances capable of loading objects from one or more sources.
 *
 * @see blackboard.platform.persistence.PersistenceServiceFactory
 * @see BbPersistenceManager#getLoader(String)
 */
public interface Loader
  {
  /**
   * Initializes the Loader instance with the BbPersistenceManager for resolving other persistence
   * related objects.
   *
   * @param bbpm
   *          the BbPersistenceManager that instantiated the loader.
   * @param appVersion
   *          the {@link AppVersion} of the generated Loader request.
   */
  public void init(BbPersistenceManager bbpm, AppVersion appVersion);

  /**
   * Returns the associated AppVersion.
   */
  public AppVersion getAppVersion();
  }
