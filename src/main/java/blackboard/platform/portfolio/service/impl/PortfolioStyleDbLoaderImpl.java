/*
 * Loads portfolio styles and portfolio layouts. Styles are read fresh on every call through a
 * private join query that brings each style's background-image attachment back in the same row.
 * Layouts are read from the database once into an in-memory cache that this loader instance shares
 * across callers. Each overload without a Connection delegates with null.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.service.impl.AttachmentDbMap;
import blackboard.platform.portfolio.PortfolioLayout;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.service.PortfolioStyleDbLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioStyleDbLoaderImpl extends NewBaseDbLoader<PortfolioStyle> implements
    PortfolioStyleDbLoader
{

  /**
   * Null until the first layout request, then an unmodifiable id-to-layout map that this class
   * never replaces or clears. It is volatile so that the unsynchronized null checks in the getters
   * see a fully built map.
   */
  private volatile Map<Id, PortfolioLayout> _layoutCache;

  private synchronized void cachePortfolioLayouts(Connection con) throws PersistenceException
  {
    // Checked again under the lock, so two threads that both pass a getter's unsynchronized check
    // still load the table only once.
    if (_layoutCache == null)
    {
      // fill a local map first so other threads never see a partially loaded cache
      Map<Id, PortfolioLayout> layouts = new HashMap<Id, PortfolioLayout>();
      SimpleSelectQuery query = new SimpleSelectQuery(PortfolioLayoutDbMap.MAP);
      for (PortfolioLayout layout : new QueryLoader<PortfolioLayout>().loadList(this, query, con))
      {
        layouts.put(layout.getId(), layout);
      }
      _layoutCache = Collections.unmodifiableMap(layouts);
    }
  }

  public PortfolioLayout getPortfolioLayoutById(Id layoutId) throws KeyNotFoundException,
      PersistenceException
  {
    return getPortfolioLayoutById(layoutId, null);
  }

  /**
   * Returns a PortfolioLayout object if it can be found with this layoutId
   */
  public PortfolioLayout getPortfolioLayoutById(Id layoutId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Only the call that finds the cache empty uses its connection, and later calls never reach
    // the database.
    if (_layoutCache == null)
    {
      cachePortfolioLayouts(con);
    }
    // Returns null for an id that has no layout row; the map lookup does not throw.
    return _layoutCache.get(layoutId);
  }

  public List<PortfolioLayout> getAllPortfolioLayouts() throws KeyNotFoundException,
      PersistenceException
  {
    return getAllPortfolioLayouts(null);
  }

  /**
   * Returns all PortfolioLayout objects
   */
  public List<PortfolioLayout> getAllPortfolioLayouts(Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    if (_layoutCache == null)
    {
      cachePortfolioLayouts(con);
    }
    // Copies the values so that callers can change the list without touching the cache. The order
    // follows HashMap iteration and is not fixed.
    return new ArrayList<PortfolioLayout>(_layoutCache.values());
  }

  public PortfolioStyle loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Returns the PortfolioStyle object matching the given id
   */
  public PortfolioStyle loadById(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    PortfolioStyleQuery query = new PortfolioStyleQuery();
    Criteria c = query.getCriteria();
    // The filter is bound to the style alias s, so the id is matched against the style's key and
    // not the joined attachment's key.
    c.add(c.createBuilder(PortfolioStyleQuery.PORTFOLIO_STYLE_ALIAS).equal("id", id));
    return loadObject(query, con);
  }

  public List<PortfolioStyle> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  /**
   * Returns all PortfolioStyle objects
   */
  public List<PortfolioStyle> loadAll(Connection con) throws KeyNotFoundException,
      PersistenceException
  {

    return loadList(new PortfolioStyleQuery(), con);
  }

  private static final class PortfolioStyleQuery extends SimpleJoinQuery
  {

    private static final String PORTFOLIO_STYLE_ALIAS = "s";

    private static final String FILES_ALIAS = "b";

    public PortfolioStyleQuery()
    {
      super(PortfolioStyleDbMap.MAP, PORTFOLIO_STYLE_ALIAS);
      // A left outer join from the style's backgroundImageId to the attachment id, so styles
      // without an image are still returned.
      addJoin(JoinType.LeftOuter, AttachmentDbMap.MAP, FILES_ALIAS, "id", "backgroundImageId",
          true);
    }

    @Override
    protected Object transformRow(List<Object> objects)
    {
      // Row objects arrive in join order: index 0 holds the style and index 1 its attachment,
      // which is then set on the style.
      PortfolioStyle ps = (PortfolioStyle) objects.get(0);
      ps.setBackgroundImage((Attachment) objects.get(1), true);
      return ps;
    }
  }
}
