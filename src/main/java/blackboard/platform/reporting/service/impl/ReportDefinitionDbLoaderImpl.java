/*
 * Loads report definitions from the database using the mapping derived from annotations on
 * ReportDefinition, and inherits loading by id and loading all rows from the generic loader. Each
 * finder builds a query and passes it, with an optional connection, to the inherited list loading.
 * Report-type lookups use external named queries, package and plug-in lookups use simple select
 * queries, and availability uses a LoadAvailableQuery. The overloads without a connection pass
 * null.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultLoadAllIdentifiableDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.service.ReportDefinitionDbLoader;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

public class ReportDefinitionDbLoaderImpl extends DefaultLoadAllIdentifiableDbLoader<ReportDefinition> implements ReportDefinitionDbLoader
{
  public ReportDefinitionDbLoaderImpl()
  {
    super(AnnotationMappingFactory.getMap(ReportDefinition.class));
  }

  public List<ReportDefinition> loadByReportType(ReportType type) throws PersistenceException
  {
    return loadByReportType(type, null);
  }

  public List<ReportDefinition> loadByReportType(ReportType type, Connection conn) throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("report/loader/load.by.report.type");
    query.addMap(AnnotationMappingFactory.getMap(ReportDefinition.class));
    // The named query's columns are read through both the definition map and the definition-type
    // map. The report type's name is bound under the key name.
    query.addMap(ReportDefinitionTypeMappingFactory.getMap());
    query.setValue("name", type.getName());
    return loadList(query, conn);
  }

  public List<ReportDefinitionType> loadReportTypeByReportDefinition(ReportDefinition def) throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("report/loader/load.report.type.by.report.definition");
    query.addMap(ReportDefinitionTypeMappingFactory.getMap());
    query.addMap(AnnotationMappingFactory.getMap(ReportDefinition.class));
    query.setValue("id", def.getId());
    // The rows are ReportDefinitionType objects, not ReportDefinition, so a separate QueryLoader
    // collects them with a null connection instead of the inherited loadList.
    return new QueryLoader<ReportDefinitionType>().loadList(this, query, null);
  }

  public List<ReportDefinition> loadAvailableDefinitions(ReportType type, Id workContextId) throws PersistenceException
  {
    return loadAvailableDefinitions(type, workContextId, null);
  }

  public List<ReportDefinition> loadAvailableDefinitions(ReportType type, Id workContextId, Connection con) throws PersistenceException
  {
    // LoadAvailableQuery carries the report type and work context that filter the definitions.
    return super.loadList(new LoadAvailableQuery(type, workContextId), con);
  }

  public Collection<ReportDefinition> loadPackageDefinitions(String packageName, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AnnotationMappingFactory.getMap(ReportDefinition.class));
    // The package name is matched with a LIKE comparison rather than equality, so any wildcard
    // characters in the argument take effect.
    query.addLikeWhere("packageName", packageName);
    return super.loadList(query, con);
  }

  public List<ReportDefinition> loadByPlugIn(Id plugInId, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(AnnotationMappingFactory.getMap(ReportDefinition.class));
    query.addWhere("plugInId", plugInId);
    return super.loadList(query, con);
  }


}
