/*
 * Declares loading the external links that belong to one tab, returned as ExternalLink objects,
 * with or without a caller's Connection; it is a CachingLoader.
 */
package blackboard.persist.navigation;

import blackboard.data.content.ExternalLink;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * Loads TabLink objects from the database.
 */
public abstract interface TabLinkDbLoader extends CachingLoader
{
  public static final String TYPE = "TabLinkDbLoader";

  /**
   * Takes the id of the tab, not of a link.
   */
  public abstract List<ExternalLink> loadByTabId(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<ExternalLink> loadByTabId(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;
}

