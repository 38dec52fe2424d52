/*
 * Reads forum registry entries, which are key/value rows tied to a forum, through
 * ForumRegistryEntryDbMap. Most lookups build a SimpleSelectQuery on the map and pass it to the
 * base loadObject or loadList, with short forms forwarding a null connection.
 * loadByLinkRefIdAndKey instead joins the entry through its forum and conference to the conference
 * owner and filters with Criteria. The inner query class writes its own SQL and binds its
 * parameters by hand rather than relying on the map-driven query builders.
 */
package blackboard.persist.registry.impl;

import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.data.registry.ForumRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.discussionboard.impl.ConferenceDbMap;
import blackboard.persist.discussionboard.impl.ConferenceOwnerDbMap;
import blackboard.persist.discussionboard.impl.ForumDbMap;
import blackboard.persist.registry.ForumRegistryEntryDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ForumRegistryEntryDbLoaderImpl extends NewBaseDbLoader<ForumRegistryEntry> implements
    ForumRegistryEntryDbLoader
{

  /**
   * Loads a forum registry entry by key and forum id, taking its value from
   * the forum_can database function.
   */
  private class LoadForumRegistryEntryQuery extends UnmarshallSelectQuery
  {
    /**
     * The constructor replaces both defaults, and prepareStatement binds both fields as
     * parameters.
     */
    Id _forumId = Id.UNSET_ID;
    String _strKey = null;

    public LoadForumRegistryEntryQuery(String strKey, Id forumId)
    {
      this._forumId = forumId;
      this._strKey = strKey;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // Result rows are unmarshalled with the forum registry map, the same one the simple queries
      // use.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ForumRegistryEntryDbMap.MAP);
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT pk1, dtcreated, dtmodified, forummain_pk1, registry_key, ");
      sql.append("forum_can(forummain_pk1, registry_key) Value");
      sql.append(" FROM forum_registry");
      // There are two placeholders, the forum id first and then the key, and they are bound below
      // in that order.
      sql.append(" WHERE forummain_pk1 = ?");
      sql.append("       AND registry_key = ?");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Position 1 is the forum id, bound through the Id helper rather than as a plain value.
      Bb5Util.setId(stmt, 1, this._forumId);
      // The key is bound as a national string, and the helper is told whether the database is
      // Oracle.
      DbUtil.setNString(stmt, 2, this._strKey, _bbDatabase.isOracle());
      return stmt;
    }
  }

  /* load queries */
  public final ForumRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return this.loadById(id, null);
  }

  public final ForumRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ForumRegistryEntryDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  public final List<ForumRegistryEntry> loadByKey(String strKey) throws KeyNotFoundException, PersistenceException
  {
    return this.loadByKey(strKey, null);
  }

  public final List<ForumRegistryEntry> loadByKey(String strKey, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ForumRegistryEntryDbMap.MAP);
    // The filter uses the key alone, so the list holds that key's entries from every forum that
    // has one.
    query.addWhere("Key", strKey);
    List<ForumRegistryEntry> lst = super.loadList(query, con);
    return lst;
  }

  public final ForumRegistryEntry loadByKeyAndForumId(String strKey, Id forumId) throws KeyNotFoundException,
      PersistenceException
  {
    return this.loadByKeyAndForumId(strKey, forumId, null);
  }

  public final ForumRegistryEntry loadByKeyAndForumId(String strKey, Id forumId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ForumRegistryEntryDbMap.MAP);
    query.addWhere("Key", strKey);
    // Both conditions apply, so the result is this key's entry for this one forum.
    query.addWhere("ForumId", forumId);

    return super.loadObject(query, con);
  }

  /**
   * Joins the entry to its forum, the forum's conference and the conference's owner, which must be
   * the course.
   */
  public final ForumRegistryEntry loadByLinkRefIdAndKey(String strKey, Id courseId, String linkRefId)
      throws KeyNotFoundException, PersistenceException
  {
    // "fr" is the alias of the registry table, and the joins and criteria refer to the other
    // tables by their own aliases.
    SimpleJoinQuery query = new SimpleJoinQuery(ForumRegistryEntryDbMap.MAP, "fr");
    // Only one result is wanted, matching the single object that loadObject returns.
    query.setSingleObject(true);
    // Each inner join follows one link: the registry's ForumId to the forum id, then the forum's
    // ConferenceId to the conference id, then the conference's ConferenceOwnerId to the owner id.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, ForumDbMap.MAP, "f", "id", "ForumId", false);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, ConferenceDbMap.MAP, "c", "id", "f", "ConferenceId", false);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, ConferenceOwnerDbMap.MAP, "co", "id", "c", "ConferenceOwnerId", false);
    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal("Key", strKey));
    // linkRefId is compared with the entry's Value property, so the link reference is looked up
    // among stored values.
    criteria.add(criteria.equal("Value", linkRefId));
    // This builder is bound to the "co" alias, so the next two criteria test the owner's columns
    // rather than the registry's.
    CriterionBuilder owner = criteria.createBuilder("co");
    criteria.add(owner.equal("OwnerName", ConferenceOwner.OwnerType.COURSE));
    criteria.add(owner.equal("OwnerId", courseId));
    // The method takes no connection, so null is always passed to the base loader.
    return super.loadObject(query, null);
  }

  public final Registry loadRegistryByForumId(Id forumId) throws KeyNotFoundException, PersistenceException
  {
    return this.loadRegistryByForumId(forumId, null);
  }

  public final Registry loadRegistryByForumId(Id forumId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ForumRegistryEntryDbMap.MAP);
    query.addWhere("ForumId", forumId);

    // All of the forum's entries are gathered into a single Registry.
    return new Registry(super.loadList(query, con));
  }
}
