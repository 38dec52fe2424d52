/*
 * SimpleDAO for ProxyLink that uses the annotation map. load_by_type picks one of two named
 * external queries depending on whether a content handler id is given. It binds the tool, the link
 * type and the optional handler, then returns the single result or null.
 */
package blackboard.platform.proxytool.dao;

import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

public class ProxyLinkDAO extends SimpleDAO<ProxyLink>
{
  public static ProxyLinkDAO get()
  {
    return new ProxyLinkDAO();
  }

  public ProxyLinkDAO()
  {
    super(ProxyLink.class);
    // Names the permission target the DAO support checks for operations on this type.
    getDAOSupport().setPermissionTarget("ProxyLink");
  }

  /**
   * Get the Map for this DAO
   */
  public DbObjectMap getMap()
  {
    DbObjectMap map = AnnotationMappingFactory.getMap(ProxyLink.class);
    return map;
  }

  /**
   * Load Link by type, for a particular content handler if one is given
   */
  public ProxyLink load_by_type(int proxyToolId,  String linkType, Integer contentHandlerId) throws PersistenceException
  {
    String queryName;
    
    // A null handler id selects the query without the handler condition, for example (5, "x",
    // null); (5, "x", 7) uses the handler query and also binds handler 7.
    if (contentHandlerId == null)
    {
      queryName = "webservice/proxytool/load.by.type";
    }
    else
    {
      queryName = "webservice/proxytool/load.by.type.handler";
    }
    
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(queryName, getMap());
    query.setValue("proxy_tools_pk1", proxyToolId);
    query.setValue("link_type", linkType);
    if (contentHandlerId != null)
    {
      query.setValue("content_handlers_pk1", contentHandlerId.intValue());
    }

    query.run();
    // A null result means no matching row, and it is returned as null rather than thrown.
    if (null == query.getResult())
      return null;
    else
      return (ProxyLink)query.getResult();
  }
}
