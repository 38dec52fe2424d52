/*
 * Reads ConferenceOwner records through SimpleSelectQuery filters over ConferenceOwnerDbMap.MAP.
 * Each lookup has an overload without a connection that delegates with a null connection.
 * Single-owner lookups filter by primary id, or by owner id together with owner type (course or
 * group). The type lookup returns a list. ConferenceDbPersisterImpl relies on the course and group
 * lookups to find the owner before deleting conferences.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.ConferenceOwnerDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

public class ConferenceOwnerDbLoaderImpl extends NewBaseDbLoader<ConferenceOwner> implements
    ConferenceOwnerDbLoader
{
  public ConferenceOwner loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return this.loadById(id, null);
  }

  public ConferenceOwner loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ConferenceOwnerDbMap.MAP);

    // set the ID parameter
    query.addWhere("id", id);

    // issue the query
    return super.loadObject(query, con);
  }

  public ConferenceOwner loadByCourseId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return this.loadByCourseId(id, null);
  }

  public ConferenceOwner loadByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ConferenceOwnerDbMap.MAP);

    // set the owner ID and owner type parameters
    query.addWhere("OwnerId", id);
    // An owner id alone can belong to owners of different types, so the type filter on "OwnerName"
    // picks the course owner rather than, for example, a group owner that has the same owner id.
    query.addWhere("OwnerName", ConferenceOwner.OwnerType.COURSE);

    // issue the query
    return super.loadObject(query, con);
  }

  public ConferenceOwner loadByGroupId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return this.loadByGroupId(id, null);
  }

  public ConferenceOwner loadByGroupId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ConferenceOwnerDbMap.MAP);

    // set the owner ID and owner type parameters
    query.addWhere("OwnerId", id);
    // This is the same pairing as the course lookup, but restricted to group owners.
    query.addWhere("OwnerName", ConferenceOwner.OwnerType.GROUP);

    // issue the query
    return super.loadObject(query, con);
  }

  public List<ConferenceOwner> loadByOwnerType(ConferenceOwner.OwnerType owner_type) throws KeyNotFoundException,
      PersistenceException
  {
    return this.loadByOwnerType(owner_type, null);
  }

  public List<ConferenceOwner> loadByOwnerType(ConferenceOwner.OwnerType owner_type, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ConferenceOwnerDbMap.MAP);

    // Only the type is filtered, so this returns every owner of that type across all courses or
    // groups.
    query.addWhere("OwnerName", owner_type);
    return super.loadList(query, con);
  }

}
