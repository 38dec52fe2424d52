/*
 * Declares a loader of content metadata by content Id; its nested Default class fetches the
 * implementation registered with the database persistence manager under the loader's type name.
 */
package blackboard.persist.content.metadata;

import blackboard.data.content.metadata.Metadata;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Loads the metadata of content items from the database.
 */
public abstract interface MetadataDbLoader extends Loader
{
  /**
   * Name the loader is registered under; getInstance looks it up by the same literal, so both must
   * change together.
   */
  public static final String TYPE = "MetadataDbLoader";

  public abstract Metadata loadByContentId(Id contentId)
    throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static MetadataDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (MetadataDbLoader)pm.getLoader("MetadataDbLoader");
    }
  }
}
