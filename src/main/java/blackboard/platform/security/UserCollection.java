/*
 * Manages which users, system roles and institution roles belong to one domain, always keyed by
 * getDomainId from the superclass. Each add or remove method builds a SimpleProcedureQuery naming
 * a procedure, binds the domain id and one member key as input-only parameters, and passes it to
 * runQuery. Each list method builds one of the private select queries below, runs it the same way,
 * and then reads the unmarshalled rows back through QueryLoader. The check and privacy-flag
 * booleans are per-instance settings exposed through getters and setters.
 */
package blackboard.platform.security;

import blackboard.data.ValidationException;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.role.impl.PortalRoleDbMap;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.security.impl.SimpleProcedureQuery;
import blackboard.platform.security.persist.impl.SystemRoleDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Used by domains to maintain information on domain membership. User's can
 * belong to multiple domains, so a user/domain mapping is needed to maintain
 * the information.
 */
public class UserCollection extends AdminObjectCollection
{
  private boolean checkDepartments;
  private boolean checkSystemRoles;
  private boolean checkInstitutionRoles;
  private boolean checkPrivacyFlag;
  private boolean privacyFlagValue;
  
  public UserCollection()
  {
    super(DomainCollection.Type.User);
  }

  public boolean getCheckDepartments()
  {
    return checkDepartments;
  }

  public void setCheckDepartments(boolean checkDepartments)
  {
    this.checkDepartments = checkDepartments;
  }
  
  public boolean getCheckInstitutionRoles()
  {
    return checkInstitutionRoles;
  }

  public void setCheckInstitutionRoles(boolean checkInstitutionRoles)
  {
    this.checkInstitutionRoles = checkInstitutionRoles;
  }

  public boolean getCheckPrivacyFlag()
  {
    return checkPrivacyFlag;
  }

  public void setCheckPrivacyFlag(boolean checkPrivacyFlag)
  {
    this.checkPrivacyFlag = checkPrivacyFlag;
  }

  public boolean getCheckSystemRoles()
  {
    return checkSystemRoles;
  }

  public void setCheckSystemRoles(boolean checkSystemRoles)
  {
    this.checkSystemRoles = checkSystemRoles;
  }

  /**
   * Joins system roles to domain_system_role for this domain. Because the query uses a filtered
   * map, each returned role has only its id, identifier and name filled in.
   */
  public List<SystemRole> getSystemRoles() throws PersistenceException, ValidationException
  {
    DomainSystemRoleListQuery query = new DomainSystemRoleListQuery(getDomainId());
    runQuery(query, null);
    return new QueryLoader<SystemRole>().getResults(query);
  }
  
  /**
   * System roles are identified by their string identifier, not an Id, which matches the
   * system_role column that the list query joins on.
   */
  public void addSystemRole(String identifier) throws PersistenceException, ValidationException
  {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_system_role_cr");
    // getDomainId is read when the query is built, so the current domain of this collection is the
    // one that is changed.
    query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1",
             DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
             getDomainId());
    query.addInputParameter(new DbStringMapping("system_role", "system_role", DbMapping.Use.INPUT, DbMapping.Use.NONE, false, true), 
                            identifier);

    runQuery(query, null);
  }
  
  /**
   * Mirror of addSystemRole that runs domain_system_role_rm with the same two inputs.
   */
  public void removeSystemRole(String identifier) throws PersistenceException, ValidationException
  {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_system_role_rm");
    query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1",
             DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
             getDomainId());
    query.addInputParameter(new DbStringMapping("system_role", "system_role", DbMapping.Use.INPUT, DbMapping.Use.NONE, false, true), 
                            identifier);
    runQuery(query, null);
  }
  
  public List<PortalRole> getInstitutionRoles() throws PersistenceException, ValidationException
  {
    DomainInstitutionRoleListQuery query = new DomainInstitutionRoleListQuery(getDomainId());
    runQuery(query, null);
    return new QueryLoader<PortalRole>().getResults(query);
  }

  /**
   * Unlike system roles, institution roles are keyed by their Id.
   */
  public void addInstitutionRole(Id id) throws PersistenceException, ValidationException
  {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_institution_role_cr");
    query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1",
             DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
             getDomainId());
    query.addInputParameter(new DbIdMapping("institution_role_pk1", SystemRole.DATA_TYPE, "institution_role_pk1",
             DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
             id);
    runQuery(query, null);
  }
  
  public void removeInstitutionRole(Id id) throws PersistenceException, ValidationException
  {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_institution_role_rm");
    query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1",
             DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
             getDomainId());
    query.addInputParameter(new DbIdMapping("institution_role_pk1", SystemRole.DATA_TYPE, "institution_role_pk1",
            DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
            id);
    runQuery(query, null);
  }
  
  public boolean getPrivacyFlagValue()
  {
    return privacyFlagValue;
  }

  /**
   * Delegates with a null connection, leaving the choice of connection to runQuery.
   */
  public void addUser(String userName) throws PersistenceException, ValidationException
  {
    addUser(userName, null);
  }
  
  /**
   * Overload for callers that already hold a connection, so the procedure runs on that connection.
   */
  public void addUser(String userName, Connection con) throws PersistenceException, ValidationException
  {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_user_cr");
    query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1",
             DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
             getDomainId());
    // The name is lowercased before binding, so JSmith and jsmith name the same member. A null
    // name throws NullPointerException here, before any query runs.
    query.addInputParameter(new DbStringMapping("user_id", "user_id", DbMapping.Use.INPUT, DbMapping.Use.NONE, false, true), userName.toLowerCase());
    runQuery(query, con);
  }
  
  public void removeUser(String userName) throws PersistenceException, ValidationException
  {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_user_rm");
    query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1",
             DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
             getDomainId());
    // Lowercased the same way as in addUser, so a name removes exactly what that same name added.
    query.addInputParameter(new DbStringMapping("user_id", "user_id", DbMapping.Use.INPUT, DbMapping.Use.NONE, false, true), userName.toLowerCase());
    runQuery(query, null);
  }
  
  /**
   * Lists members from domain_user with five user fields filled in. By contrast,
   * getUsersInCollection reads domain_user_coll and fills every mapped field.
   */
  public List<User> getUserList() throws PersistenceException, ValidationException
  {
    DomainUserListQuery query = new DomainUserListQuery(getDomainId());
    runQuery(query, null);
    return new QueryLoader<User>().getResults(query);
  }

  public List<User> getUsersInCollection() throws PersistenceException
  {
    SelectQuery query = new DomainUserQuery();
    try
    {
      // runQuery can throw ValidationException, which this method does not declare.
      runQuery(query, null);
    }
    catch (ValidationException e)
    {
      // Wraps the validation failure so callers only handle PersistenceException, with the
      // original kept as the cause.
      throw new PersistenceException(e);
    }
    return new QueryLoader<User>().getResults(query);
  }

  public void setPrivacyFlagValue(boolean privacyFlagValue)
  {
    this.privacyFlagValue = privacyFlagValue;
  }

  /**
   * Static select over users joined to domain_user. The domain id is captured in the constructor
   * rather than read when the statement is prepared.
   */
  private static class DomainUserListQuery extends UnmarshallSelectQuery
  {
    String[] _fields;
    FilteredDbObjectMap _map;
    Id      _id;
    
    public DomainUserListQuery(Id id)
    {
      // UserDbMap property names to keep; the filtered map selects and unmarshals only these five
      // columns.
      _fields = new String[] { "id", "UserName", "FamilyName", "GivenName", "Email" };
      _map = new FilteredDbObjectMap(UserDbMap.MAP, _fields);
      _id   = id;
    }
    
    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias u must match the alias used in the column list and the from clause of
      // prepareStatement.
      return new DbBbObjectMapUnmarshaller(_map, "u");
    }
        
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("select ").append(_map.getSelectColumnListSql("u"));
      // The single placeholder is the domain id, which is bound as parameter 1 below.
      sql.append(" from users u, domain_user du where domain_pk1 = ? ");
      sql.append(" and u.pk1 = du.user_pk1 ");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);
      return stmt;
    }    
  }

  /**
   * Removes roles one at a time through removeSystemRole, each as its own query. An empty list
   * does nothing, and an exception on one role stops the loop before the remaining roles are
   * processed.
   */
  public void removeSystemRoles(List<SystemRole> selectedRoles) throws PersistenceException, ValidationException
  {
    for (SystemRole role : selectedRoles)
    {
      removeSystemRole(role.getIdentifier());
    }
    
  }

  /**
   * Same loop as removeSystemRoles, passing each role's Id to removeInstitutionRole.
   */
  public void removeInstitutionRoles(List<PortalRole> selectedRoles) throws PersistenceException, ValidationException
  {
    for (PortalRole role : selectedRoles)
    {
      removeInstitutionRole(role.getId());
    }
  }

  /**
   * Joins on the system_role string column, so the domain rows refer to roles by identifier rather
   * than by key.
   */
  private static class DomainSystemRoleListQuery extends UnmarshallSelectQuery
  {
    /**
     * Field initializers run before the constructor body, so _map is already built when domainId
     * is assigned.
     */
    String[] _fields = new String[] { "id", "Identifier", "Name" };
    DbObjectMap _map = new FilteredDbObjectMap(SystemRoleDbMap.MAP, _fields);
    Id domainId;

    DomainSystemRoleListQuery(Id id)
    {
      domainId = id;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias sr here, in the column list and in the table name must all agree, or the columns
      // will not line up with the unmarshaller.
      return new DbBbObjectMapUnmarshaller(_map, "sr");
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("select ").append(_map.getSelectColumnListSql("sr"));
      sql.append(" from ").append(_map.getTableName("sr"));
      sql.append(", domain_system_role dsr where dsr.system_role = sr.system_role and ");
      sql.append(" dsr.domain_pk1 = ? ");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, domainId);
      return stmt;
    }
  }

  /**
   * Same shape as the system role query, but joined from
   * domain_institution_role.institution_role_pk1 to the role's pk1.
   */
  private static class DomainInstitutionRoleListQuery extends UnmarshallSelectQuery
  {
    String[] _fields = new String[] { "id", "RoleID", "RoleName" };
    /**
     * Keeps only the id, RoleID and RoleName properties of PortalRoleDbMap, so the other fields of
     * the returned roles are not loaded.
     */
    DbObjectMap _map = new FilteredDbObjectMap(PortalRoleDbMap.MAP, _fields);
    Id domainId;

    DomainInstitutionRoleListQuery(Id id)
    {
      domainId = id;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map, "ir");
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("select ").append(_map.getSelectColumnListSql("ir"));
      sql.append(" from ").append(_map.getTableName("ir"));
      sql.append(", domain_institution_role dir where dir.institution_role_pk1 = ir.pk1 and ");
      sql.append(" dir.domain_pk1 = ? ");
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, domainId);
      return stmt;
    }
  }
  
  
  /**
   * An inner class rather than a static one, so prepareStatement can read the enclosing
   * collection's domain id at the moment the statement is prepared.
   */
  private class DomainUserQuery extends UnmarshallSelectQuery
  {
    protected DbUnmarshaller createUnmarshaller()
    {
      // Uses the full UserDbMap, so every mapped user column is selected and set on each User.
      return new DbBbObjectMapUnmarshaller(UserDbMap.MAP, "u");
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // Reads domain_user_coll, not domain_user, and leaves out the integration and root_admin
      // accounts even when they are members.
      String sql = "select %s from users u, domain_user_coll duc "
          + " where u.pk1 = duc.user_pk1 and duc.domain_pk1 = ? "
          + " and u.user_id <> 'integration' and u.user_id <> 'root_admin'";
      // String.format replaces the single %s with every UserDbMap column prefixed by u, producing
      // a statement with one placeholder.
      sql = String.format(sql, UserDbMap.MAP.getSelectColumnListSql("u"));
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, UserCollection.this.getDomainId());
      return stmt;
    }
  }
}
