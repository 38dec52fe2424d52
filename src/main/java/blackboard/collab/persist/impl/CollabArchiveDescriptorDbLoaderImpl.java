/*
 * Loads collaboration archive descriptors from the database in three ways: one by primary id, all
 * for a session, or a session's descriptors narrowed by a title or creation-date search. Every
 * query is built on CollabArchiveDescriptorDbMap.MAP, whose property names ("id",
 * "CollabSessionId") pick the filter columns and whose mappings turn rows back into descriptors.
 * Each overload without a Connection forwards to its twin with null. The search path uses the
 * inner LoadByQuery, which assembles its SQL in getSql and binds the session id and optional
 * phrase in prepareStatement.
 */
package blackboard.collab.persist.impl;

import blackboard.base.BbList;
import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.collab.persist.CollabArchiveDescriptorDbLoader;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Reference implementation of {@link CollabArchiveDescriptorDbLoader}
 *
 */
public class CollabArchiveDescriptorDbLoaderImpl extends NewBaseDbLoader<CollabArchiveDescriptor> implements CollabArchiveDescriptorDbLoader
{
  @Override
  public CollabArchiveDescriptor loadById(Id archiveId) throws KeyNotFoundException, PersistenceException
  {
    return loadById(archiveId, null);
  }

  @Override
  public CollabArchiveDescriptor loadById(Id archiveId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CollabArchiveDescriptorDbMap.MAP);

    // The "id" property is mapped to the pk1 column in the map, so this filters by primary key.
    query.addWhere("id", archiveId);

    return super.loadObject(query, con);
  }

  @Override
  public final List<CollabArchiveDescriptor> loadBySessionId(Id sessionId) throws KeyNotFoundException, PersistenceException
  {
    return loadBySessionId(sessionId, null);
  }

  @Override
  public final List<CollabArchiveDescriptor> loadBySessionId(Id sessionId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CollabArchiveDescriptorDbMap.MAP);

    // Filters on the property the map ties to collab_session_pk1, returning every matching row as
    // a list.
    query.addWhere("CollabSessionId", sessionId);

    List <CollabArchiveDescriptor> archives = super.loadList(query, con);
    
    return archives;
  }
  

  @Override
  public final BbList <CollabArchiveDescriptor> loadBySessionIdAndSearchCriteria(Id sessionId, SearchCriteria searchBy, String searchPhrase) throws KeyNotFoundException, PersistenceException
  {
    return loadBySessionIdAndSearchCriteria(sessionId, searchBy, searchPhrase, null);
  }

  @Override
  public final BbList <CollabArchiveDescriptor> loadBySessionIdAndSearchCriteria(Id sessionId, SearchCriteria searchBy, String searchPhrase, Connection con) throws KeyNotFoundException, PersistenceException
  {
    if (searchBy != null)
      System.out.println("SEARCH BY: " + searchBy.toString() + " SEARCH PHRASE: " + searchPhrase);
    // Searching goes through a custom query because both the WHERE and the ORDER BY clauses depend
    // on searchBy.
    LoadByQuery query = new LoadByQuery(sessionId, searchBy, searchPhrase);

    return super.loadList(query, con);
  }
      
  /**
   * Query whose SQL varies with the search kind; _id is always bound as parameter 1 and, when
   * searchBy is set, the phrase as parameter 2.
   */
  public class LoadByQuery extends UnmarshallSelectQuery
  {
    private Id _id = Id.UNSET_ID;
    private SearchCriteria _searchBy;
    private String _searchPhrase;
    
    // Unicode or Multibyte character set.  TITLE needs nvarchar for Oracle and
    // MS SQL.
    private boolean bMultibyte = false;

    private final String SQL =
      "SELECT " + CollabArchiveDescriptorDbMap.MAP.getSelectColumnListSql() +
      " FROM " + CollabArchiveDescriptorDbMap.MAP.getTableName();
    
    private final String SEARCH_BY_TITLE = " AND title LIKE ?";
    private final String SEARCH_BY_CREATE_DATE = " AND create_date >= ?";
    private final String ORDER_BY_TITLE = " ORDER BY title";
    private final String ORDER_BY_CREATE_DATE = " ORDER BY create_date";

    public LoadByQuery(Id id, SearchCriteria searchBy, String searchPhrase)
    {
      _id =  id;
      _searchBy = searchBy;
      _searchPhrase = searchPhrase;
      
    }

    private String getSql()
    {
      // Create-date order is the default, kept when searchBy is null or matches neither known
      // criterion.
      String orderBy = ORDER_BY_CREATE_DATE;
      StringBuffer sql = new StringBuffer();
      sql.append(SQL);
      
      // Reads the first column mapped to CollabSessionId, collab_session_pk1, so the session
      // filter follows the map rather than a fixed column name.
      String col = CollabArchiveDescriptorDbMap.MAP.getMapping("CollabSessionId").getColumns()[0];
      sql.append(" WHERE " + col + "=" + "?");
      
      if (_searchBy != null)
      {
        if (_searchBy.compareTo(SearchCriteria.TITLE) == 0)
        {          
          // Setting bMultibyte and wrapping the phrase here is why prepareStatement calls getSql
          // before binding; e.g. the phrase intro becomes %intro%, giving WHERE
          // collab_session_pk1=? AND title LIKE ? ORDER BY title, which matches any title
          // containing intro.
          bMultibyte = true;
          sql.append(SEARCH_BY_TITLE);
          _searchPhrase = "%" + _searchPhrase + "%";
          orderBy = ORDER_BY_TITLE;
        }
        else if (_searchBy.compareTo(SearchCriteria.CREATE_DATE) == 0)
        {
          sql.append(SEARCH_BY_CREATE_DATE);
          orderBy = ORDER_BY_CREATE_DATE;
        }
      }
      
      sql.append(orderBy);
      return sql.toString();

    }
    
    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // Rows are unmarshalled with the same MAP that supplies the SELECT column list.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CollabArchiveDescriptorDbMap.MAP, "");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      // Fails before a statement is prepared if the session id is still unset.
      _id.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(getSql());

      Bb5Util.setId(stmt, 1, _id);
      if (_searchBy != null)
      {
        // Title searches bind through the national-string setter, told whether the database is
        // Oracle; a create-date phrase is bound as a plain string.
        if (bMultibyte)
          DbUtil.setNString(stmt, 2, _searchPhrase ,_bbDatabase.isOracle());
        else
          DbUtil.setString(stmt, 2, _searchPhrase);
      }
      
      return stmt;
    }
  }
}
