package blackboard.persist;

/**
 * <BR>An expansion of the @see blackboard.persist.Loader interface
 * that addresses the need of caching implementations</BR>
 * <BR>Cache files need to be unique by their filename.</BR>
 *
 */
public interface CachingLoader extends Loader 
{

  /**
   * Reloads the loader's cached data; CachingLoaderListener calls it on refresh.
   */
  public void refreshCache() throws PersistenceException;

  /**
   * Used as the listener token, so it must be unique for each loader.
   */
  public String getCacheFileName();

}
