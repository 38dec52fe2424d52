package blackboard.platform.security;

import blackboard.data.ValidationException;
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
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.security.impl.SimpleProcedureQuery;
import blackboard.portal.data.Module;
import blackboard.portal.persist.impl.ModuleDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ModuleCollection extends DomainCollection
{

  public ModuleCollection()
  {
    super(Type.Module);
  }

  /**
   * Add a module to the ModuleCollection.
   * 
   * @param moduleId
   * @throws PersistenceException
   * @throws ValidationException
   *           if the id is not a module id.
   */
  public void addModule(Id moduleId) throws PersistenceException, ValidationException
  {
    // Delegates with a null connection, as removeModule and the list queries always do.
    addModule(moduleId, null);
  }

  /**
   * Add a module to the ModuleCollection, using the given connection.
   * 
   * @param moduleId
   * @throws PersistenceException
   * @throws ValidationException
   *           if the id is not a module id.
   */
  public void addModule(Id moduleId, Connection con) throws PersistenceException, ValidationException
  {

    // Only ids of the Module data type are accepted; anything else is rejected before any database
    // call, and a null id throws NullPointerException.
    if(!moduleId.getDataType().equals(Module.DATA_TYPE))
    {
      throw new ValidationException();
    }

    // Calls procedure domain_module_cr with this collection's domain id and the given module id.
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_module_cr");
    query.addInputParameter(
        new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
        getDomainId());
    query.addInputParameter(
        new DbIdMapping("module_pk1", Module.DATA_TYPE, "module_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
        moduleId);

    runQuery(query, con);
  }

  /**
   * Removes a module from the ModuleCollection.
   * 
   * @param moduleId
   * @throws PersistenceException
   * @throws ValidationException
   *           if the id is not a module id.
   */
  public void removeModule(Id moduleId) throws PersistenceException, ValidationException
  {

    if(!moduleId.getDataType().equals(Module.DATA_TYPE))
    {
      throw new ValidationException();
    }

    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_module_rm");
    query.addInputParameter(
        new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
        getDomainId());
    query.addInputParameter(
        new DbIdMapping("module_pk1", Module.DATA_TYPE, "module_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false),
        moduleId);

    // Always runs without a caller-supplied connection, unlike addModule.
    runQuery(query, null);

  }

  /**
   * Gets the list of modules that have been applied to the domain.
   * 
   * 
   * @return list of modules in the domain.
   * @throws PersistenceException
   * @throws ValidationException
   */
  public List<Module> getModuleList() throws PersistenceException, ValidationException
  {

    // Reads the domain_module table, while getModulesInCollection reads domain_module_coll, so the
    // two methods can return different lists.
    DomainModuleListQuery query = new DomainModuleListQuery(getDomainId());
    runQuery(query, null);

    return new QueryLoader<Module>().getResults(query);

  }

  /*
   * Gets list of Modules in the database that belong to the Domain's module collection.
   */
  public List<Module> getModulesInCollection() throws PersistenceException
  {
    try
    {
      // Unlike getModuleList, a ValidationException here is wrapped so callers see only
      // PersistenceException.
      SelectQuery query = new DomainModuleQuery();
      runQuery(query, null);
      return new QueryLoader<Module>().getResults(query);
    }
    catch(ValidationException e)
    {
      throw new PersistenceException(e);
    }
  }

  /**
   * Static, so the domain id is captured when the query is built; DomainModuleQuery is an inner
   * class and reads getDomainId() when the statement is prepared.
   */
  private static class DomainModuleListQuery extends UnmarshallSelectQuery
  {

    /**
     * Only these three fields are loaded; other Module fields stay unset in the returned objects.
     */
    final String[] _fields = new String[] { "id", "Title", "ModuleTypeExtRef" };
    final FilteredDbObjectMap _map = new FilteredDbObjectMap(ModuleDbMap.MAP, _fields);
    final Id _id;

    public DomainModuleListQuery(Id domainId)
    {
      _id = domainId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map,"m");
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      final StringBuilder sql = new StringBuilder();
      // The single placeholder is the domain id, bound as parameter 1 below.
      sql.append("select ").append(_map.getSelectColumnListSql("m"))
          .append(" from module m, domain_module dm where dm.domain_pk1 = ? ").append(" and dm.module_pk1 = m.pk1");

      final PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);
      return stmt;
    }

  }

  private class DomainModuleQuery extends UnmarshallSelectQuery
  {

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(ModuleDbMap.MAP, "m");
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // %s receives the column list; the domain id stays a bound parameter.
      String sql = "select %s from module m, domain_module_coll dmc  where m.pk1 = dmc.module_pk1 and dmc.domain_pk1 = ?";

      sql = String.format(sql, ModuleDbMap.MAP.getSelectColumnListSql("m"));
      final PreparedStatement stmt = con.prepareStatement(sql);
      Bb5Util.setId(stmt, 1, getDomainId());
      return stmt;
    }

  }

  /**
   * Removes many modules from the ModuleCollection.
   * 
   * @param selectedModules
   * @throws PersistenceException
   * @throws ValidationException
   */

  public void removeModules(List<Module> selectedModules) throws PersistenceException, ValidationException
  {
    // Each module is removed by its own procedure call; the loop stops at the first exception and
    // later modules are not attempted.
    for(Module module : selectedModules)
    {
      removeModule(module.getId());
    }
  }
}
