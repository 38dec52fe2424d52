/*
 * Stores data integration handlers and their custom links through two private SimpleDAO
 * subclasses: one selects handlers by a property value, the other deletes links by a property
 * value. Saving writes the handler first so that it has an id, then replaces its links. Deleting
 * by plug-in removes each handler's links before the handler itself.
 */
package blackboard.platform.dataintegration.framework.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.dataintegration.framework.DataIntegrationHandler;
import blackboard.platform.dataintegration.framework.DataIntegrationHandlerLink;
import blackboard.platform.dataintegration.framework.DataIntegrationHandlerManager;

import java.util.List;

public class DataIntegrationHandlerManagerImpl implements DataIntegrationHandlerManager
{
  private final HandlerDAO _handlerDao = new HandlerDAO();
  private final LinkDAO _linkDao = new LinkDAO();

  public DataIntegrationHandler loadByTypeHandle( String typeHandle )
  {
    List<DataIntegrationHandler> handlers = _handlerDao.loadByProperty( "typeHandle", typeHandle );
    // If several handlers share one type handle, the first in load order wins; if there is none,
    // the result is null.
    return handlers.isEmpty() ? null : handlers.get( 0 );
  }

  /**
   * The links replace those the handler had.
   */
  public void saveHandlerAndCustomLinks( DataIntegrationHandler handler, List<DataIntegrationHandlerLink> customLinks )
  {
    _handlerDao.persist( handler );
    // This uses the id that persist just gave the handler. Old links are deleted even when
    // customLinks is null, so passing null clears all of the handler's links.
    _linkDao.deleteByProperty( "handlerId", handler.getId() );
    if ( customLinks != null )
    {
      for ( DataIntegrationHandlerLink link : customLinks )
      {
        link.setHandlerId( handler.getId() );
        _linkDao.persist( link );
      }
    }
  }

  public void deleteHandlersByPluginId( Id pluginId )
  {
    for ( DataIntegrationHandler handler : _handlerDao.loadByProperty( "pluginsId", pluginId ) )
    {
      // Links go before their handler, so no link row is left pointing at a deleted handler.
      _linkDao.deleteByProperty( "handlerId", handler.getId() );
      _handlerDao.deleteById( handler.getId() );
    }
  }

  private static class HandlerDAO extends SimpleDAO<DataIntegrationHandler>
  {
    HandlerDAO()
    {
      super( DataIntegrationHandler.class );
    }

    List<DataIntegrationHandler> loadByProperty( String property, Object value )
    {
      SimpleSelectQuery query = new SimpleSelectQuery( getDAOSupport().getMap() );
      query.addWhere( property, value );
      return getDAOSupport().loadList( query );
    }
  }

  private static class LinkDAO extends SimpleDAO<DataIntegrationHandlerLink>
  {
    LinkDAO()
    {
      super( DataIntegrationHandlerLink.class );
    }

    void deleteByProperty( String property, Object value )
    {
      SimpleDeleteQuery query = new SimpleDeleteQuery( getDAOSupport().getMap() );
      query.addWhere( property, value );
      getDAOSupport().execute( query );
    }
  }
}
