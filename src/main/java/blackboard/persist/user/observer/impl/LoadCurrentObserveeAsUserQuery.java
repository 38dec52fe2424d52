package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.registry.impl.UserRegistryEntryDbMap;
import blackboard.persist.user.impl.ObserverAssociationDbMap;
import blackboard.persist.user.impl.UserDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Select query that loads a single user observed by the given observer,
 * using the current observee stored in the observer's registry.
 */
public class LoadCurrentObserveeAsUserQuery extends UnmarshallSelectQuery
{
	/**
	 * The alias must match the one given to the unmarshaller, because column names are mapped
	 * through it.
	 */
	private static final String _primaryTableAlias = "u";
 
	Id             _id = Id.UNSET_ID;
	
	public LoadCurrentObserveeAsUserQuery(Id id)
	{
		_id  = id;
	}

  public LoadCurrentObserveeAsUserQuery(User user)
  {
    _id  = user.getId();
  }

  /**
   * Creates the unmarshaller used to map result sets to users.
   * 
   * @return the unmarshaller used
   */
  protected DbUnmarshaller createUnmarshaller()
  {
   	DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(UserDbMap.MAP, _primaryTableAlias);
    return um;
  }

  
  protected Statement prepareStatement(Connection con) throws SQLException,
      PersistenceException
  {
    StringBuffer sql = new StringBuffer();
    String registryValueStr = "ur.registry_value";
    // On Oracle the registry value is converted with to_number so it can be compared with the
    // numeric pk1.
    if (_bbDatabase.isOracle())
    {
      registryValueStr = "to_number(" + registryValueStr + ")";
    }
    // PostgreSQL does not compare a varchar with an integer either.
    else if (!_bbDatabase.isSqlServer())
    {
      registryValueStr = "cast(" + registryValueStr + " as integer)";
    }
    sql.append("SELECT 0 cur_order, ou.pk1 ou__pk1," + UserDbMap.MAP.getSelectColumnListSql(_primaryTableAlias));    
    sql.append(" FROM " + UserDbMap.MAP.getTableName() + " u, ");
    sql.append(ObserverAssociationDbMap.MAP.getTableName() + " ou");
    // The first branch finds the observee stored in the observer's registry under
    // CURRENT_OBSERVEE_KEY, paired with an association row of this observer.
    sql.append(" WHERE  u.pk1 = (");
    sql.append("    SELECT " + registryValueStr + " FROM " + UserRegistryEntryDbMap.MAP.getTableName() + " ur");
    sql.append("    WHERE ur.users_pk1 = ? and ur.registry_key = '" + ObserverAssociationManagerImpl.CURRENT_OBSERVEE_KEY + "'");
    sql.append("    )");
    sql.append(" and ou.users_pk1 = u.pk1 and ou.observer_pk1 = ?");
    sql.append("  and u.row_status=0");
    // The second branch lists all available observees of the observer, so a result exists even
    // without a stored current observee.
    sql.append(" UNION ALL ");
    sql.append("SELECT 1 cur_order, ou.pk1 ou__pk1," + UserDbMap.MAP.getSelectColumnListSql(_primaryTableAlias));
    sql.append(" FROM " + UserDbMap.MAP.getTableName() + " u, ");
    sql.append(ObserverAssociationDbMap.MAP.getTableName() + " ou");
    sql.append(" WHERE  u.pk1 = ou.users_pk1 and ou.observer_pk1 = ?");
    sql.append("  and u.row_status=0");
    // Rows of the first branch come first, then by the association pk1 descending, and
    // processResults keeps only the first row.
    sql.append(" ORDER BY 1, 2 DESC");
 
    // Fails before preparing the statement if no id was given.
    _id.assertIsSet();  

    PreparedStatement stmt = con.prepareStatement(sql.toString());

    // The same observer id fills all three placeholders: the registry lookup and both observer_pk1
    // conditions.
    Bb5Util.setId(stmt, 1, _id);
    Bb5Util.setId(stmt, 2, _id);
    Bb5Util.setId(stmt, 3, _id);
    
    return stmt;
  }
  
  /**
   * Returns only a single optional result.
   */
  protected void processResults() throws SQLException, PersistenceException
  {
    // At most one row is unmarshalled; when nothing matches, the result is empty.
    if (_rst.next())
    {
      processRow(_rst);
    }
  }

}
