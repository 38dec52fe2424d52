/*
 * Reads and writes security domains and the administrators assigned to them, using the framework's
 * query classes over DomainDbMap and DomainAdminDbMap. A domain save inserts or updates depending
 * on whether the domain already has a valid id. Admin assignments are replaced as a block for each
 * user and domain, inside one transaction per user. Several lookups first load the domain to learn
 * whether it is the default one, because there a user's own system role also counts as an
 * administrative role, and the hand-written SQL unions it in. Nested query classes build that SQL,
 * bind positional parameters and fold rows into result objects.
 */
package blackboard.platform.security.impl;

import blackboard.base.BbList;
import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.Organization;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.MaxUsersLicenseLimitException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleCountQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.UpdateQuery;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.query.Criteria;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainAdmin;
import blackboard.platform.security.DomainAdminView;
import blackboard.platform.security.DomainCollection;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.platform.security.DomainStatistics;
import blackboard.platform.security.SystemRole;
import blackboard.platform.security.persist.impl.SystemRoleDbMap;
import blackboard.portal.data.Module;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainManagerImpl implements DomainManager
{
  /**
   * The default domain is never returned here. It is read separately through getDefaultDomain, and
   * excludeManual additionally drops domains flagged manual.
   */
  public List<Domain> getDomains(boolean excludeManual) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(DomainDbMap.MAP);
    query.addWhere("isDefault", Boolean.FALSE);
    if(excludeManual)
    {
      query.addWhere("isManual", Boolean.FALSE);
    }
    query.run();
    return new QueryLoader<Domain>().getResults(query);
  }

  /**
   * Uses the same filters as getDomains, but reads through the statistics mapping, so each row
   * comes back as a DomainStatistics instead of a Domain.
   */
  public List<DomainStatistics> getDomainStatistics(boolean excludeManual)
      throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(DomainDbMap.STATISTICS_MAP);
    query.addWhere("isDefault", Boolean.FALSE);
    if(excludeManual)
    {
      query.addWhere("isManual", Boolean.FALSE);
    }
    query.run();
    return new QueryLoader<DomainStatistics>().getResults(query);
  }

  private void addDomain(Domain domain, Connection con) throws PersistenceException
  {
    InsertProcedureQuery query = new InsertProcedureQuery(DomainDbMap.MAP, domain);
    query.run(con);
  }

  /**
   * An empty or null pk leaves the domain without an id, so the private saveDomain inserts a new
   * row. A non-empty pk turns the call into an update through the lightweight mapping, since no
   * connection is passed.
   */
  public Domain saveDomain(String pk, String name, String batchUid, String description)
      throws PersistenceException
  {
    Domain domain = new Domain();
    if(StringUtil.notEmpty(pk))
    {
      Id id = Id.generateId(Domain.DATA_TYPE, pk);
      domain.setId(id);
    }
    domain.setBatchUid(batchUid);
    domain.setName(name);
    domain.setDescription(description);

    saveDomain(domain, null, true);
    return domain;
  }

  public void saveDomain(Domain domain) throws PersistenceException
  {
    saveDomain(domain, null);
  }

  public void saveDomain(Domain domain, Connection con) throws PersistenceException
  {
    saveDomain(domain, con, false);
  }

  /**
   * Routing: a domain without a valid id is always inserted. With a valid id and a caller's
   * connection, the full mapping is updated on that connection and the lightweight flag is
   * ignored. Without a connection, updateDomain chooses the mapping by the flag.
   */
  private void saveDomain(Domain domain, Connection con, boolean lightweight)
      throws PersistenceException
  {
    if(Id.isValidPkId(domain.getId()))
    {
      if(con != null)
      {
        new UpdateQuery(DomainDbMap.MAP, domain).run(con);
      }
      else
      {
        updateDomain(domain, lightweight);
      }
    }
    else
    {
      addDomain(domain, con);
    }
  }

  private void updateDomain(Domain domain, boolean lightweight) throws PersistenceException
  {
    // The lightweight path is only reached from the four-field saveDomain, which fills just name,
    // batch uid and description. It updates through LIGHTWEIGHT_MAP rather than MAP.
    if(lightweight)
    {
      new UpdateQuery(DomainDbMap.LIGHTWEIGHT_MAP, domain).run();
    }
    else
    {
      new UpdateQuery(DomainDbMap.MAP, domain).run();
    }
  }

  public void removeDomain(Domain domain) throws PersistenceException
  {
    removeDomain(domain.getId());
  }

  /**
   * Each string is turned into a domain Id and deleted with its own query. A failure partway
   * through stops the loop, and this method does nothing to undo the deletions already made.
   */
  public void removeDomains(String[] ids) throws PersistenceException
  {
    for(String idStr : ids)
    {
      Id id = Id.generateId(Domain.DATA_TYPE, idStr);
      removeDomain(id);
    }
  }

  public Domain getDomain(String id) throws PersistenceException
  {
    Id domainId = Id.generateId(Domain.DATA_TYPE, id);
    return getDomain(domainId);
  }
  
  /**
   * True when the batch-uid lookup yields a row, so a missing batch uid gives false instead of an
   * exception.
   */
  public boolean domainExists(String batchUid) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(DomainDbMap.MAP);
    query.addWhere("batchUid", batchUid);
    query.run();
    return null != query.getResult();
    
  }

  private void removeDomain(Id id) throws PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(DomainDbMap.MAP);
    query.addParameter("id", id);
    query.run();
  }

  private Domain getDomain(Id id) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(DomainDbMap.MAP);
    query.addWhere("id", id);
    query.run();
    return (Domain)query.getResult();
  }

  public Domain getDomainByBatchUid(String batchUid) throws PersistenceException
  {
    return getDomainByBatchUid(batchUid, (Connection)null);
  }
  
  public Domain getDomainByBatchUid(String batchUid, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(DomainDbMap.MAP);
    query.addWhere("batchUid", batchUid);
    query.run(con);
    return (Domain)query.getResult();
  }

  public Domain getDefaultDomain() throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(DomainDbMap.MAP);
    // Only the row flagged as default is matched. If no such row exists, the result is whatever
    // getResult yields for an empty query.
    query.addWhere("isDefault", true);
    query.run();
    return (Domain)query.getResult();
  }

  public void saveDomainAdminView(String domainPk, String[] usernames, String[] roleIds)
      throws PersistenceException
  {
    // Passing a null primary role means the users' own system roles are left alone and only the
    // domain-specific roles are replaced.
    saveDomainAdminView(domainPk, usernames, null, roleIds);
  }

  public void saveDomainAdminView(String domainPk, String[] usernames, String primaryRoleId,
      String[] secondaryRoleIds) throws PersistenceException
  {
    final Domain domain = getDomain(domainPk);
    // Final copies let the anonymous DatabaseTransaction below capture these values.
    final String primaryRoleId1 = primaryRoleId;
    final String[] secondaryRoleIds1 = secondaryRoleIds;
    // Each username is trimmed and loaded, then handled in its own transaction. A failure for one
    // user therefore leaves the users handled before it committed.
    for(String username : usernames)
    {
      try
      {
        final User user = UserDbLoader.Default.getInstance().loadByUserName(username.trim());
        ConnectionManager connMgr = ConnectionManager.getDefaultInstance();
        connMgr.performTransaction(new DatabaseTransaction(
            "DomainManagerImpl.saveDomainAdminView")
        {
          public void run(Connection con) throws PersistenceException, ValidationException
          {
            saveDomainAdminView(domain, user, primaryRoleId1, secondaryRoleIds1, con);
          }
        });
      }
      catch(ValidationException e)
      {
        // ValidationException is not part of this method's signature, so it is wrapped into a
        // PersistenceException.
        throw new PersistenceException(e);
      }
    }
  }

  private void saveDomainAdminView(Domain domain,
                                   User user,
                                   String primaryRoleId,
                                   String[] secondaryRoleIds,
                                   Connection con)
      throws ValidationException, PersistenceException, MaxUsersLicenseLimitException
  {

    // The user row is only rewritten when a primary role is given and differs from the current
    // one, ignoring case. For example, "SYSTEM_ADMIN" against a stored "system_admin" causes no
    // write.
    if(StringUtil.notEmpty(primaryRoleId) &&
        !primaryRoleId.equalsIgnoreCase(user.getSystemRoleIdentifier()))
    {
      user.setSystemRoleIdentifier(primaryRoleId);
      UserDbPersister.Default.getInstance().persist(user, con);
    }

    // All existing admin rows for this user and domain are deleted before the inserts, so the
    // given secondary roles replace the old set rather than adding to it. An array of only empty
    // strings leaves the user with no roles in the domain.
    DeleteProcedureQuery removeRoles = new DeleteProcedureQuery(DomainAdminDbMap.MAP);
    removeRoles.addParameter("userId", user.getId());
    removeRoles.addParameter("domainId", domain.getId());
    removeRoles.run(con);

    for(String role : secondaryRoleIds)
    {
      if(!StringUtil.isEmpty(role))
      {
        DomainAdmin domAdmin = new DomainAdmin();
        domAdmin.setDomainId(domain.getId());
        domAdmin.setRole(role);
        domAdmin.setUserId(user.getId());
        InsertProcedureQuery insertRole = new InsertProcedureQuery(DomainAdminDbMap.MAP, domAdmin);
        insertRole.run(con);
      }
    }
  }

  /**
   * The domain is loaded only to learn whether it is the default. That decides if the query also
   * lists users whose own system role makes them administrators.
   */
  public List<DomainAdminView> getDomainAdminViewList(String domainId) throws PersistenceException
  {
    Domain domain = getDomain(domainId);
    Id id = Id.generateId(Domain.DATA_TYPE, domainId);
    DomainAdminViewQuery query = new DomainAdminViewQuery(id, domain.getIsDefault());
    query.run();
    return new ArrayList<DomainAdminView>(query.getDomainAdminViewList());
  }

  public DomainAdminView getDomainAdminView(String username, String domainPk) throws PersistenceException
  {
    Domain domain = getDomain(domainPk);
    Id id = Id.generateId(Domain.DATA_TYPE, domainPk);
    DomainAdminViewQuery query = new DomainAdminViewQuery(id, username, domain.getIsDefault());
    query.run();
    // Returns the single merged view for that username, or null when the query produced no row for
    // it.
    return query.getDomainAdminView(username);
  }

  public int getAdministeredDomainCount(Id userId) throws PersistenceException
  {
    // Counts every domain_admin row for the user. A user holding two roles in one domain is
    // counted twice, since no distinct is applied to domains.
    SimpleCountQuery query = new SimpleCountQuery(DomainAdminDbMap.MAP, "da");
    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal("userId", userId));
    query.run();
    return ((Integer)query.getResult()).intValue();
  }

  public List<SystemRole> getDefaultDomainRolesForUser(String username) throws PersistenceException
  {
    DefaultDomainRolesForUserQuery query = new DefaultDomainRolesForUserQuery(username);
    query.run();
    return new QueryLoader<SystemRole>().getResults(query);
  }
  
  public List<DomainAdmin> getUserDomainAdmins(Id userId) throws PersistenceException
  {
    // Defaults to the non-manual variant, which also appends the user's own system role as an
    // extra row.
    return getUserDomainAdmins(userId,false);
  }

  public List<DomainAdmin> getUserDomainAdmins(Id userId, boolean isManual) throws PersistenceException
  {
    UserDomainAdminsQuery query = new UserDomainAdminsQuery(userId,isManual);
    query.run();
    return new QueryLoader<DomainAdmin>().getResults(query);
  }

  
  private void removeDomainAdmin(Id domainId, Id userId) throws PersistenceException, ValidationException   
  {
    // Demoting happens only for the default domain. There the user's own system role acts as an
    // admin role, so removing the admin must also reset that role.
    Domain domain = getDomain(domainId);
    if (domain.getIsDefault())
    {    
      User user = UserDbLoader.Default.getInstance().loadById(userId);
      if (isAdminSystemRole(user.getSystemRoleIdentifier()))
      {
        user.setSystemRole(User.SystemRole.NONE);
        // This persist runs on its own, separately from the delete below, so the role reset stays
        // even if the delete then fails.
        UserDbPersister.Default.getInstance().persist(user);
      }
    }
    DeleteProcedureQuery query = new DeleteProcedureQuery(DomainAdminDbMap.MAP);
    query.addParameter("userId", userId);
    query.addParameter("domainId", domainId);
    query.run();
  }

  /**
   * Any identifier other than these four is treated as administrative, including role identifiers
   * defined later.
   */
  private boolean isAdminSystemRole(String id)
  {
    return !(id.equals(SystemRole.Ident.Integration.getIdentifier()) ||
             id.equals(SystemRole.Ident.Guest.getIdentifier()) ||
             id.equals(SystemRole.Ident.User.getIdentifier()) ||
             id.equals(SystemRole.Ident.Observer.getIdentifier()));
  }

  public void removeDomainAdmins(String domainPk, String[] ids) throws PersistenceException, ValidationException   
  {
    Id domainId = Id.generateId(Domain.DATA_TYPE, domainPk);
    for(String idStr : ids)
    {
      Id userId = Id.generateId(User.DATA_TYPE, idStr);
      removeDomainAdmin(domainId, userId);
    }
  }
  
  public List<Domain> getDomainsForSystemRole(SystemRole sr) throws PersistenceException 
  {
	  DomainsForSystemRoleQuery query = new DomainsForSystemRoleQuery(sr);
	  query.run();
	  return new QueryLoader<Domain>().getResults(query);
  }

  public List<Domain> getDomainsForObject(Identifiable obj)
  throws PersistenceException
  {
    SelectQuery query = null;
    DomainCollection.Type type = null;
    
    // Organization is tested before Course, so an object that matches both is classed as an
    // Organization. A course with the community service level is also classed as an Organization.
    if (obj instanceof Organization)
    {
      type = DomainCollection.Type.Organization;
    }
    else if (obj instanceof Course)
    {
      Course crs = (Course) obj;
      if (crs.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
      {
        type = DomainCollection.Type.Organization;
      }
      else
      {
        type = DomainCollection.Type.Course;
      }
    }
    else if (obj instanceof User)
    {
      type = DomainCollection.Type.User;
    }
    else if (obj instanceof Module)
    {
      type = DomainCollection.Type.Module;
    }
    else if (obj instanceof Tab)
    {
      type = DomainCollection.Type.Tab;
    }
    else if (obj instanceof TabGroup)
    {
      type = DomainCollection.Type.TabGroup;
    }
    
    // If obj matches none of the types above, type stays null and the query runs with a null
    // collection type.
    query = new LoadObjectDomainsQuery(obj.getId(), type);
    query.run();   
    return new QueryLoader<Domain>().getResults(query);
  }

  public List<SystemRole> getEffectiveRoles(Id userId, Identifiable obj)
  throws PersistenceException
  {
    return getEffectiveRoles(getUserDomainAdmins(userId), obj);
  }

  /**
   * Collects one role for every pair of an admin entry and a domain of the object whose domain ids
   * match. A role granted in several of the object's domains therefore appears several times, and
   * an object in no domain yields an empty list.
   */
  public List<SystemRole> getEffectiveRoles(List<DomainAdmin> admins, Identifiable obj)
  throws PersistenceException
  {
    List<Domain> domains = getDomainsForObject(obj);
    List<SystemRole> roles = new ArrayList<SystemRole>();
    for (Domain domain : domains)
    {
      for (DomainAdmin admin : admins)
      {
        if (admin.getDomainId().equals(domain.getId()))
        {
          roles.add(admin.getSystemRole());
        }
      }
    }
    return roles;
  }

  /**
   * Builds one DomainAdminView per username by merging rows, one row per role the user holds in
   * the domain. The username constructor narrows the rows to that one user.
   */
  private static class DomainAdminViewQuery extends SelectQuery
  {
    private final Id _domainId;
    private String _username = null;
    private boolean _isDefault = false;
    /**
     * Keyed by username, so merging works across rows. As a HashMap it returns views in no fixed
     * order.
     */
    private Map<String, DomainAdminView> _adminList = new HashMap<String, DomainAdminView>();

    DomainAdminViewQuery(Id domainId, boolean isDefault)
    {
      _domainId = domainId;
      _isDefault = isDefault;
    }

    DomainAdminViewQuery(Id domainId, String username, boolean isDefault)
    {
      _domainId = domainId;
      _username = username;
      _isDefault = isDefault;
    }

    /**
     * Positional binding follows getSql: 1 is the domain id and 2 is the username in the first
     * branch. 3 is the username in the union branch, which exists only for the default domain.
     */
    protected final Statement prepareStatement(Connection con) throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(getSql());
      Bb5Util.setId(stmt, 1, _domainId);
      if(_username != null)
      {
        DbUtil.setNString(stmt, 2, _username, _bbDatabase.isOracle());
        if (_isDefault)
        {
          DbUtil.setNString(stmt, 3, _username, _bbDatabase.isOracle());
        }
      }
      return stmt;
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      sql.append("SELECT u.pk1 user_pk1, u.firstname, u.lastname, u.title, u.middlename, u.othername, u.suffix, ");
      sql.append("u.available_ind, u.row_status, ");
      sql.append("u.user_id, u.system_role, sr.pk1 role_pk1, sr.name, sr.system_role role_id ");
      sql.append("FROM   users u, domain_admin da, system_roles sr ");
      sql.append("WHERE  u.pk1 = da.user_pk1 ");
      sql.append("AND da.domain_pk1 = ? ");
      sql.append("AND da.system_role = sr.system_role ");
      if(_username != null)
      {
        sql.append("AND u.user_id = ? ");
      }
      // For the default domain the union adds every user whose own system role is outside the four
      // excluded codes, listed with that role. UNION also drops rows repeated exactly between the
      // branches.
      if (_isDefault)
      {
        sql.append(" union");
        sql.append(" select u.pk1 user_pk1, u.firstname, u.lastname, u.title, u.middlename, u.othername, u.suffix, ");
        sql.append("u.available_ind, u.row_status, ");
        sql.append("u.user_id, u.system_role, sr.pk1 role_pk1, sr.name, sr.system_role role_id ");

        sql.append(" from users u, system_roles sr ");
        sql.append(" where u.system_role = sr.system_role ");
        sql.append(" and u.system_role not in ( 'X', 'O', 'N', 'U' ) ");
        if (_username != null)
        {
          sql.append("AND u.user_id = ? ");
        }
      }

      return sql.toString();
    }


    public void processRow(ResultSet rs) throws PersistenceException
    {
      try
      {
        String username = rs.getString("user_id");
        DomainAdminView admin = (DomainAdminView)_adminList.get(username);
        // The first row seen for a username builds the User from its columns. Later rows for that
        // username only add roles.
        if(admin == null)
        {
          admin = new DomainAdminView();
          User user = new User();
          user.setId(Id.generateId(User.DATA_TYPE, rs.getInt("user_pk1")));
          user.setUserName(username);
          user.setFamilyName(rs.getString("lastname"));
          user.setGivenName(rs.getString("firstname"));
          user.setTitle(rs.getString("title"));
          user.setMiddleName(rs.getString("middlename"));
          user.setOtherName(rs.getString("othername"));
          user.setSuffix(rs.getString("suffix"));
          user.setIsAvailable(DbUtil.getBoolean(rs, "available_ind", false));
          int isDisabledInt = rs.getInt("row_status");
          user.getBbAttributes().setInteger("RowStatus", isDisabledInt);
          user.setSystemRoleIdentifier(rs.getString("system_role"));
          admin.setAdminUser(user);
        }
        SystemRole role = new SystemRole();
        role.setId(Id.generateId(SystemRole.DATA_TYPE, rs.getInt("role_pk1")));
        role.setIdentifier(rs.getString("role_id"));
        role.setName(rs.getString("name"));
        //checks if role is primary role only if the query is called for a default domain
        if (_isDefault && role.getIdentifier().equals(admin.getAdminUser().getSystemRoleIdentifier()))
        {
          admin.setPrimarySystemRole(role);
        }
        else
        {
          admin.addSystemRole(role);
        }

        _adminList.put(username, admin);
      }
      catch(SQLException e)
      {
        throw new PersistenceException(e);
      }
    }

    public Collection<DomainAdminView> getDomainAdminViewList()
    {
      return _adminList.values();
    }

    public DomainAdminView getDomainAdminView(String username)
    {
      return _adminList.get(username);
    }

    /**
     * Copies the merged views into a new BbList, so changes to the list do not reach the internal
     * map.
     */
    public BbList getResults()
    {
      BbList list = new BbList();
      list.addAll(_adminList.values());
      return list;
    }
  }

  /**
   * Lists the roles a username holds in default domains: its own system role unless it is one of
   * the four excluded codes, plus its domain_admin roles in any domain flagged default.
   */
  private static class DefaultDomainRolesForUserQuery extends UnmarshallSelectQuery
  {
    private String _username = null;

    DefaultDomainRolesForUserQuery(String username)
    {
      _username = username;
    }

    protected final Statement prepareStatement(Connection con) throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(getSql());
      // The username is bound twice, once for each branch of the union.
      stmt.setString(1, _username);
      stmt.setString(2, _username);
      return stmt;
    }

    protected final String getSql()
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select ");
      sql.append(SystemRoleDbMap.MAP.getSelectColumnListSql("sr"));
      sql.append(" from users u, system_roles sr ");
      sql.append(" where u.user_id = ? and u.system_role = sr.system_role ");
      sql.append(" and u.system_role not in ( 'X', 'O', 'N', 'U' ) ");

      sql.append(" union select ");
      sql.append(SystemRoleDbMap.MAP.getSelectColumnListSql("sr"));
      sql.append(" from system_roles sr, domain_admin da, users u ");
      sql.append(" where sr.system_role = da.system_role and ");
      sql.append(" da.user_pk1 = u.pk1 and u.user_id = ? and ");
      sql.append(" da.domain_pk1 in ( select pk1 from domain where default_ind = 'Y' )");
      return sql.toString();
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(SystemRoleDbMap.MAP, "sr");
    }
  }

  /**
   * Finds the domains where a system role applies: domains holding a domain_admin row with that
   * role, plus the default domain when at least one user has it as their own system role.
   */
  private static class DomainsForSystemRoleQuery extends UnmarshallSelectQuery
  {
	private final SystemRole _role;
	private final String[] _domainFields = {"id", "name", "isDefault", "isManual"};
	/**
	 * Limits the columns read and written to id, name, isDefault and isManual, so the returned
	 * domains carry only those fields.
	 */
	FilteredDbObjectMap _domainMap = new FilteredDbObjectMap(DomainDbMap.MAP, _domainFields);
 
	public DomainsForSystemRoleQuery(SystemRole role)
	{
	  _role = role;
	}
	  
	protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_domainMap, "d");
    }
	
	@Override
	protected Statement prepareStatement(Connection con) throws SQLException,
			PersistenceException 
	{
	  StringBuilder sql = new StringBuilder();
	  sql.append("select distinct ");
	  sql.append( _domainMap.getSelectColumnListSql("d"));
	  sql.append(" from system_roles sr, domain d, domain_admin da ");
	  sql.append("where sr.system_role = da.system_role ");
	  sql.append("and da.domain_pk1 = d.pk1 ");
	  sql.append("and sr.system_role = ? ");
	  sql.append("union select distinct ");
	  sql.append(_domainMap.getSelectColumnListSql("d", _bbDatabase));
	  // The users table is joined only to test that some user has the role. Without the distinct,
	  // the default domain would repeat once per such user.
	  sql.append(" from domain d, users u where d.default_ind = 'Y' and u.system_role = ? ");
	  // Sorts by the alias that the filtered map gives to the name column under prefix "d".
	  sql.append("order by d__name");
			  
	  PreparedStatement stmt = con.prepareStatement(sql.toString());
	  // The identifier is bound through the role mapping's own marshaller, so the parameter takes
	  // the stored column form rather than the raw identifier.
	  DbMapping enumMapping = SystemRoleDbMap.MAP.getMapping("Identifier");
	  enumMapping.marshall(_container, stmt, 1, _role.getIdentifier());
	  enumMapping.marshall(_container, stmt, 2, _role.getIdentifier());
	  return stmt;
	}	
  }
  
  
  /**
   * Loads a user's domain_admin entries, each with its domain id and nested system role. The
   * manual flag chooses manual domains only, or non-manual domains plus the user's own system
   * role.
   */
  private static class UserDomainAdminsQuery extends UnmarshallSelectQuery
  {
    private Id _userId;
    private boolean _isManual;
    private String[] daFields = {"domainId"};
    /**
     * Only the domain id is mapped from domain_admin, and the system role is filled by the nested
     * mapping with prefix "sr".
     */
    private DbObjectMap daMap =  new FilteredDbObjectMap(DomainAdminDbMap.MAP, daFields);

    UserDomainAdminsQuery(Id userId, boolean isManual)
    {
      _userId = userId;
      _isManual = isManual;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(daMap);
      um.addNestedMapping("systemRole", SystemRoleDbMap.MAP, "sr");
      return um;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "SQL_PREPARED_STATEMENT_GENERATED_FROM_NONCONSTANT_STRING",
            justification = "Strings come from our internal framework")
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sql = new StringBuilder();
      sql.append("select da.pk1, da.domain_pk1, ");
      sql.append(SystemRoleDbMap.MAP.getSelectColumnListSql("sr"));
      sql.append(" from system_roles sr, domain_admin da, domain d where sr.system_role = ");
      sql.append(" da.system_role and da.user_pk1 = ? ");
      sql.append(" and da.domain_pk1=d.pk1 ");
      if (_isManual)
      {
      sql.append(" and d.manual_ind='Y' ");
      }
      else
      {
      sql.append(" and d.manual_ind='N' ");
      sql.append(" union ");
      // Constants stand in for da.pk1 and da.domain_pk1, so this branch lines up with the first
      // one's columns. It adds the user's own system role as one more entry.
      sql.append("select 0, 1, ");
      sql.append(SystemRoleDbMap.MAP.getSelectColumnListSql("sr"));
      sql.append(" from system_roles sr, users u where sr.system_role = ");
      sql.append(" u.system_role and u.pk1 = ? ");
      }
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Parameter 1 always binds the user id. Parameter 2 exists only in the non-manual SQL, which
      // repeats the user id for the union branch.
      Bb5Util.setId(stmt, 1, _userId);
      if (!_isManual)
      {
        Bb5Util.setId(stmt, 2, _userId);
      }
      return stmt;
    }
  }

  public void calculateCollections(DomainCollection.Type type) throws PersistenceException   
  {
    // The domain list is fetched through DomainManagerFactory rather than this instance, and it
    // leaves out both the default domain and manual domains. Each remaining domain then recomputes
    // its collection of the given type.
    List<Domain> domains = DomainManagerFactory.getInstance().getDomains(true);
    for(Domain domain : domains)
    {
      domain.getCollection(type).calculate();
    }    
  }
}
