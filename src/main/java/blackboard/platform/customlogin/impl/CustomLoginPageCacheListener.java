package blackboard.platform.customlogin.impl;

import blackboard.persist.CacheListener;
import blackboard.persist.PersistenceException;

/**
 * Copies the custom login pages into this node's login webapp when another node has changed
 * them.
 */
public class CustomLoginPageCacheListener implements CacheListener
{
  private static final String[] TOKENS = { "customLoginPageSyncToken" };

  @Override
  public String[] getTokens()
  {
    return TOKENS;
  }

  @Override
  public void refresh(String wildcard) throws PersistenceException
  {
    try
    {
      new CustomLoginPageManagerImpl().syncCustomLoginPagesToWebapp();
    }
    catch (Exception e)
    {
      throw new PersistenceException("Could not sync custom login pages to the webapp", e);
    }
  }

  @Override
  public String getName()
  {
    return CustomLoginPageCacheListener.class.getName();
  }
}
