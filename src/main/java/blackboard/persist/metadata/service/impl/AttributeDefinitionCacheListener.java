package blackboard.persist.metadata.service.impl;

import blackboard.persist.CacheListener;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.util.ArrayList;
import java.util.Set;

/**
 *
 * The listener called during cache refreshes
 *
 */

public class AttributeDefinitionCacheListener
       implements CacheListener
{
  /**
   * Get the handles that this CacheListener should be informed of
   *
   * @return the String list of handles, like "attributedefinition:entityClass"
   * for each registered entity, plus "attributedefinition"
   */
  public String[] getTokens()
  {
    ArrayList <String> tokens = new ArrayList<String>();

    Set <EntityTypeRegistry.EntityRecord> entities =
    EntityTypeRegistryFactory.getInstance().getEntrySet();

    for(EntityTypeRegistry.EntityRecord record : entities)
    {

        String className = record.getClassName();

        // This is the same format that refreshDefinitionsByToken parses, so both must change
        // together.
        tokens.add(AttributeDefinitionCache.generateCacheToken(className));

    }

    // add the top-level listener
    // this token can be used to flush all definitions

    tokens.add(AttributeDefinitionCache.generateCacheToken(null));

    return tokens.toArray(new String[tokens.size()]);
  }

  /**
   * Refresh data in the cache
   *
   * @param handle indicates what to refresh
   */
  public void refresh( String handle )
      throws PersistenceException
  {
    AttributeDefinitionCache.getInstance().refreshDefinitionsByToken(handle);
  }

  /**
   * Get the name of the AttributeDefinitionCache CacheListener
   *
   * @return String class name
   * @see  blackboard.persist.CacheListener#getName()
   */
  public String getName()
  {
    return AttributeDefinitionCache.getCacheListenerName();
  }
}
