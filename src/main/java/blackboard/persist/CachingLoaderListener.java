package blackboard.persist;

/**
 * A CacheListener for a CachingLoader. Its single token is the loader's cache
 * file name and a refresh calls the loader's refreshCache method.
 */
public class CachingLoaderListener implements CacheListener {

  /**
   * Holds exactly one token, the loader's cache file name, taken once at construction.
   */
  String[] _tokens = new String[1];
  String _name;
  CachingLoader _cl;
  
  public CachingLoaderListener(CachingLoader cl)
  {
   _tokens[0] = cl.getCacheFileName();
   _name = cl.getClass().getName();
   _cl = cl;
  }
  
  /* (non-Javadoc)
   * @see blackboard.persist.CacheListener#getTokens()
   */
  public String[] getTokens() {
    return _tokens;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.CacheListener#refresh(java.lang.String)
   */
  public void refresh(String token) throws PersistenceException {
    _cl.refreshCache();
  }

  public String getName()
  {
    return _name;
  }
}
