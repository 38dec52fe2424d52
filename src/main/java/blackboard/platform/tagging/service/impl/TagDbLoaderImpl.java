/*
 * Loads tags with a single-condition select on TagDbMap, matching either the id or the value. Each
 * connectionless overload passes null to its Connection form.
 */
package blackboard.platform.tagging.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbLoader;
import blackboard.platform.tagging.service.TagDbMap;

import java.sql.Connection;

public class TagDbLoaderImpl extends NewBaseDbLoader<Tag> implements TagDbLoader
{
  public Tag loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // The null connection leaves connection handling to NewBaseDbLoader.
    return loadById(id, null);
  }

  public Tag loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TagDbMap.MAP);
    // "id" is the attribute name from TagDbMap, not the pk1 column; loadObject turns the matching
    // row into one Tag.
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  public Tag loadByTagValue(String value) throws KeyNotFoundException, PersistenceException
  {
    return loadByTagValue(value, null);
  }

  public Tag loadByTagValue(String value, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(TagDbMap.MAP);
    // For a value with no tag yet, the interface documents KeyNotFoundException.
    query.addWhere("value", value);
    return super.loadObject(query, con);
  }
}
