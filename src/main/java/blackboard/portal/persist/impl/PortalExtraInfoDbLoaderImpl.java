/*
 * Loads PortalExtraInfo rows from the portal_extra_info table either by primary key or by the
 * combination of module, portal viewer and folder name. The shorter loadByCompositeId overloads
 * pass null for the folder name or the connection to the four-argument version, which builds the
 * query. Unlike the branding loader, nothing here is cached, so every call queries the database.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.persist.PortalExtraInfoDbLoader;

import java.sql.Connection;

/**
 * PortalExtraInfo database Loader implementation
 * 
 */
public class PortalExtraInfoDbLoaderImpl extends NewBaseDbLoader<PortalExtraInfo> implements PortalExtraInfoDbLoader
{
  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalExtraInfoDbLoader#loadById(blackboard.persist.Id)
   */
  public final PortalExtraInfo loadById(Id id)
         throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalExtraInfoDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  public final PortalExtraInfo loadById(Id id, Connection con)
         throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortalExtraInfoDbMap.MAP);
    query.addWhere("id", id);
    // Runs a single-row select on the "id" property through the base loader.
    return (PortalExtraInfo)loadObject(query, con);
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalExtraInfoDbLoader#loadByCompositeId(blackboard.persist.Id, blackboard.persist.Id)
   */
  public final PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId)
         throws KeyNotFoundException, PersistenceException
  {

    return loadByCompositeId(moduleId, portalViewerId, (String)null, null);
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalExtraInfoDbLoader#loadByCompositeId(blackboard.persist.Id, blackboard.persist.Id, java.lang.String)
   */
  public final PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId, String folderName)
         throws KeyNotFoundException, PersistenceException
  {
    return loadByCompositeId(moduleId, portalViewerId, folderName, null);
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalExtraInfoDbLoader#loadByCompositeId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
   */
  public final PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId, Connection con)
         throws KeyNotFoundException, PersistenceException
  {
    return loadByCompositeId(moduleId, portalViewerId, (String)null, con);
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalExtraInfoDbLoader#loadByCompositeId(blackboard.persist.Id, blackboard.persist.Id, java.lang.String, java.sql.Connection)
   */
  public final PortalExtraInfo loadByCompositeId(Id moduleId, Id portalViewerId, String folderName, Connection con)
         throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortalExtraInfoDbMap.MAP);

    // A null id and an id whose isSet() is false are handled the same way: both add a null
    // condition on ModuleId instead of an equality.
    if ((moduleId != null) && (moduleId.isSet()))
    {
      query.addWhere("ModuleId", moduleId);
    }
    else
    {
      query.addNullWhere("ModuleId");
    }

    // The portal viewer id follows the same rule as the module id, so a lookup for module-wide
    // data with no viewer matches only rows whose portal viewer column is null.
    if ((portalViewerId != null) && (portalViewerId.isSet()))
    {
      query.addWhere("PortalViewerId", portalViewerId);
    }
    else
    {
      query.addNullWhere("PortalViewerId");
    }

    // A null and an empty folder name are treated alike; for example, a set module id, a null
    // viewer id and "" produce ModuleId = module, PortalViewerId null and FolderName null.
    if ((folderName != null) && (!folderName.equals("")))
    {
      query.addWhere("FolderName", folderName);
    }
    else
    {
      query.addNullWhere("FolderName");
    }

    // Exactly one condition is added for each of the three columns, so the query pins down one
    // composite key.
    return (PortalExtraInfo)loadObject(query, con);
  }

}
