/*
 * Coordinates report definition storage for callers and turns persistence failures into
 * ReportingException. Multi-step writes (saving with tags, removing, and changing context
 * availability) run inside a DatabaseTransaction from the database container's connection manager.
 * Each step receives the transaction's connection, so all steps share one transaction. Tags are
 * shared Tag rows linked to definitions through the report-definition-tag mapping, and saving a
 * tag list replaces all of a definition's links. Reads use the default loader instances, external
 * named queries, or join queries run on the persistence manager.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.query.DbObjectMapSubquery;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.reporting.ReportDefContextAssociation;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportDefinitionTag;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportDefContextAssociationDbLoader;
import blackboard.platform.reporting.service.ReportDefContextAssociationDbPersister;
import blackboard.platform.reporting.service.ReportDefinitionDbLoader;
import blackboard.platform.reporting.service.ReportDefinitionDbPersister;
import blackboard.platform.reporting.service.ReportDefinitionManager;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbLoader;
import blackboard.platform.tagging.service.TagDbMap;
import blackboard.platform.tagging.service.TagDbPersister;
import blackboard.platform.workctx.WorkContextInfo;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ReportDefinitionManagerImpl implements ReportDefinitionManager
{
  public ReportDefinitionManagerImpl()
  {
    super();
  }

  public ReportDefinition loadById(Id id) throws ReportingException
  {
    try
    {
      return ReportDefinitionDbLoader.Default.getInstance().loadById(id);
    }
    catch(Exception e)
    {
      // Every exception type is wrapped here, while loadAll and loadAvailable wrap only
      // PersistenceException.
      throw new ReportingException(e);
    }
  }

  public List<ReportDefinition> loadAll() throws ReportingException
  {
    try
    {
      return ReportDefinitionDbLoader.Default.getInstance().loadAll();
    }
    catch(PersistenceException pe)
    {
      throw new ReportingException(pe);
    }
  }

  public List<ReportDefinition> loadAvailable(ReportType type, Id workContextId) throws ReportingException
  {
    try
    {
      return ReportDefinitionDbLoader.Default.getInstance().loadAvailableDefinitions(type, workContextId);
    }
    catch (PersistenceException pe)
    {
      throw new ReportingException(pe);
    }
  }


  public List<ReportDefinition> loadByReportDefinitionSearch(ReportDefinitionSearch search) throws ReportingException
  {
    try
    {
      SelectQuery query = search.getQuery();
      // The search object supplies the select query. It must be run on the persistence manager
      // before QueryLoader collects its results.
      getBbPm().runDbQuery(query);
      return new QueryLoader<ReportDefinition>().getResults(query);
    }
    catch(PersistenceException pe)
    {
      throw new ReportingException(pe);
    }
  }

  /**
   * Save an instance of ReportDefinition to the db
   *
   * @param reportDef contains the selected custom report for addition
   * @param tags tags to be attached to the report
   * @throws ReportingException thrown if something bad happens
   */
  public void save(final ReportDefinition reportDef, final List<Tag> tags) throws ReportingException
  {
    try
    {
      // Persisting the definition and tagging it use the same transaction connection, so a failure
      // while tagging also undoes the saved definition.
      getConnectionManager().performTransaction(new DatabaseTransaction("ReportDefinitionManagerImpl.save")
      {
        public void run(Connection con) throws PersistenceException, ValidationException
        {
          // save a new definition
          ReportDefinitionDbPersister.Default.getInstance().persist(reportDef, con);

          // A null list leaves the existing tags unchanged. An empty list still reaches tag, which
          // deletes every link and adds none.
          if (tags != null)
          {
            tag( reportDef.getId(), tags, con );
          }
        }
      });
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public void remove(final List<Id> defsToRemove) throws ReportingException
  {
    try
    {
      getConnectionManager().performTransaction(new DatabaseTransaction("ReportDefinitionManagerImpl.remove")
      {
        // An empty list commits a transaction with no deletes. Any failing delete aborts the whole
        // batch, which then surfaces as a ReportingException.
        public void run(Connection con) throws PersistenceException
        {
          // Each delete is called on the transaction's connection.
          for(Id id : defsToRemove)
          {
            ReportDefinitionDbPersister.Default.getInstance().deleteById(id, con);
          }
        }
      });
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public void associateWithContexts(Id reportDef, Collection<Id> contexts) throws ReportingException
  {
    associateWithContexts(reportDef, contexts, null);
  }

  /**
   * The connection is handed to performTransaction. It is non-null only when updateAvailability
   * calls this overload from inside its own transaction.
   */
  private void associateWithContexts(final Id reportDef, final Collection<Id> contexts, Connection con)
    throws ReportingException
  {
    try
    {
      getConnectionManager().performTransaction(
        new DatabaseTransaction("ReportDefinitionManager.associateWithContexts")
        {
          public void run(Connection con) throws PersistenceException, ValidationException
          {
            ReportDefContextAssociationDbPersister p =
              ReportDefContextAssociationDbPersister.Default.getInstance();

            // No check for an existing association is made before persisting. Each context id
            // produces one new association.
            for (Id id : contexts)
            {
              ReportDefContextAssociation assoc =
                new ReportDefContextAssociation(reportDef, id);
              p.persist(assoc, con);
            }
          }
        }, con);
    }
    catch(Exception err)
    {
      throw new ReportingException(err);
    }
  }

  public void dissociateFromContexts(Id reportDef, Collection<Id> contexts)
    throws ReportingException
  {
    dissociateFromContexts(reportDef, contexts, null);
  }

  private void dissociateFromContexts(final Id reportDef, final Collection<Id> contexts,
                                      Connection con) throws ReportingException
  {
    try
    {
      getConnectionManager().performTransaction(
        new DatabaseTransaction("ReportDefinitionManager.dissociateFromContexts")
        {
          public void run(Connection con) throws PersistenceException
          {
            ReportDefContextAssociationDbPersister p =
              ReportDefContextAssociationDbPersister.Default.getInstance();

            for (Id id : contexts)
            {
              // Each id removes only the association between this definition and that context.
              p.deleteByDefAndContext(reportDef, id, con);
            }
          }
        }, con);
    }
    catch(Exception err)
    {
      throw new ReportingException(err);
    }
  }

  /**
   * Load a list of tags for a report definition.
   * @param  reportDefId the id of the report definition to load tags for
   * @return the tags attached to the report definition
   * @throws ReportingException if loading the tags fails
   */
  public List<Tag> loadTags(Id reportDefId) throws ReportingException
  {
    try
    {
      // The named query's columns are read through both the tag map and the definition-tag link
      // map. Unlike the other reads, the query is executed with run directly rather than through
      // the persistence manager.
      ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("report/manager/load.report.def.tags");
      query.addMap(TagDbMap.MAP);
      query.addMap(ReportDefinitionTagMappingFactory.getMap());

      query.setValue("reportDefinitionId", reportDefId );
      query.run();
      List<Tag> tags = new QueryLoader<Tag>().getResults(query);

      return tags;
    } catch (Exception e) {
      throw new ReportingException(e);
    }
  }

  /**
   * Optimization method to load the tags within the user interface.  Instead of making
   * several queries to Load tags for the report definitions in a list, we build one
   * query with all of the report definition ids.
   *
   * @param  defs the report definitions to load tags for
   * @throws ReportingException if an error occurs performing the database query.
   */
  public void loadTagsInto( List<ReportDefinition> defs ) throws ReportingException
  {
    // Null or empty input returns at once, so no query with an empty IN list is built.
    if (defs == null || defs.size() == 0)
    {
      return;
    }

    try
    {
      int i = 0;
      Id[] reportDefIds = new Id[ defs.size() ];
      for(ReportDefinition def : defs)
      {
        reportDefIds[i++] = def.getId();
      }

      // Tags (alias t) are inner-joined to link rows (alias rdt) on the link's tagId and the tag's
      // id. The rows are filtered to the collected definition ids and sorted by tag value, so each
      // definition receives its tags in alphabetical order.
      SimpleJoinQuery query = new SimpleJoinQuery( TagDbMap.MAP, "t" );
      query.addJoin(SimpleJoinQuery.JoinType.Inner, ReportDefinitionTagMappingFactory.getMap(), "rdt", "tagId", "id", true);
      CriterionBuilder builder = query.getCriteria().createBuilder("rdt");
      query.getCriteria().add( builder.in("reportDefinitionId", (Object[]) reportDefIds));

      OrderBy order = query.getOrderBy();
      order.add( order.ascending("value") );

      getBbPm().runDbQuery( query );

      // Each row should hold the Tag followed by its ReportDefinitionTag link. Rows of any other
      // size are skipped.
      List<List<?>> results = query.getResults();
      if( results.size() > 0)
      {
        // Indexing by id lets each row find its definition directly. If two definitions in the
        // list share an id, only the last one put here receives tags.
        HashMap<Id, ReportDefinition> idToDef = new HashMap<Id, ReportDefinition>();
        for(ReportDefinition def : defs)
        {
          idToDef.put( def.getId(), def );
        }

        for(List<?> list : results)
        {
          if (list.size() == 2)
          {
            Tag tag = (Tag) list.get(0);
            ReportDefinitionTag defTag = (ReportDefinitionTag) list.get(1);

            // A link whose definition id is not in the map adds nothing.
            ReportDefinition def = idToDef.get(defTag.getReportDefinitionId());
            if (def != null)
            {
              def.addTag(tag);
            }
          }
        }
      }
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }

  }

  public void updateAvailability(final ReportDefinition def, final Collection<Id> add,
                                 final Collection<Id> remove) throws ReportingException
  {
    try
    {
      getConnectionManager().performTransaction(
        new DatabaseTransaction("ReportDefinitionManager.updateAvailability")
        {
          public void run(Connection con) throws PersistenceException, ValidationException
          {
             // The definition is saved first, then removals run before additions, all on one
             // connection. So an id present in both collections ends up associated. Neither
             // collection may be null, because both helpers iterate them.
             ReportDefinitionDbPersister.Default.getInstance().persist(def, con);

             dissociateFromContexts(def.getId(), remove, con);
             associateWithContexts(def.getId(), add, con);
          }
        });
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public void updateLastRunStatistics(Id reportDefId, Calendar lastRunDate, Long lastRunDuration)
      throws ReportingException
  {
    try
    {
      // The stored definition is loaded so that only the two run statistics change before the
      // whole record is written back. A load failure, such as an unknown id, is wrapped like any
      // other error.
      ReportDefinition def = ReportDefinitionDbLoader.Default.getInstance().loadById(reportDefId);

      def.setLastRunDate(lastRunDate);
      def.setLastRunDuration(lastRunDuration);

      ReportDefinitionDbPersister.Default.getInstance().persist(def);
    }
    catch(Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public List<WorkContextInfo> getAssociatedContexts(Id defId, boolean includeChildren)
    throws ReportingException
  {
    try
    {
      // includeChildren is passed straight to the association loader, which decides what child
      // contexts mean.
      return ReportDefContextAssociationDbLoader.Default.getInstance().loadAssociationsByReportDef(
          defId, includeChildren);
    }
    catch(PersistenceException e)
    {
      throw new ReportingException(e);
    }
  }


  private void tag(Id reportDefId, List<Tag> tags, Connection con) throws PersistenceException, ValidationException
  {
    // All existing links for the definition are deleted before adding, so the given list replaces
    // the definition's tags. The Tag rows themselves are kept.
    DeleteQuery query = new DeleteQuery(ReportDefinitionTagMappingFactory.getMap());
    query.getCriteria().add( query.getCriteria().equal("reportDefinitionId", reportDefId) );
    getBbPm().runDbQuery(query, con);

    for (Tag tag : tags)
    {
      // Only each tag's value is used. addTag finds or creates the Tag row by that value.
      addTag(reportDefId, tag.getValue(), con);
    }
  }

  public List<Tag> loadAllReferencedTags() throws ReportingException
  {
    try
    {
      // Selects tags whose id appears among the tagId values of the link rows, so tags that were
      // never attached to a report are left out. setSingleObject(true) lets QueryLoader return the
      // rows as Tag objects.
      SimpleJoinQuery query = new SimpleJoinQuery(TagDbMap.MAP, "t");
      DbObjectMapSubquery subQuery = new DbObjectMapSubquery(query, ReportDefinitionTagMappingFactory.getMap(), "rdt", "tagId");
      query.getCriteria().add(query.getCriteria().in("id", subQuery));
      query.setSingleObject(true);
      getBbPm().runDbQuery(query);
      return new QueryLoader<Tag>().getResults(query);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }


  private void addTag(Id reportDefId, String tag, Connection con) throws PersistenceException, ValidationException
  {
    Tag aTag = null;

    try
    {
      // Tags are shared by value. An existing tag is reused, and only a KeyNotFoundException leads
      // to a new Tag being persisted on the same connection, which gives it the id the link needs.
      aTag = TagDbLoader.Default.getInstance().loadByTagValue(tag, con);
    } catch (KeyNotFoundException knfe) {
      aTag = new Tag(tag);
      TagDbPersister.Default.getInstance().persist(aTag, con);
    }

    ReportDefinitionTag rdTag = new ReportDefinitionTag( reportDefId, aTag.getId() );
    InsertQuery query = new InsertQuery( ReportDefinitionTagMappingFactory.getMap(), rdTag);

    getBbPm().runDbQuery(query, con);
  }

  private BbPersistenceManager getBbPm()
  {
    // The persistence manager is fetched from the service factory on each call rather than stored
    // in a field.
    return PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }

  private ConnectionManager getConnectionManager()
  {
    // The connection manager belongs to the database behind the persistence manager's container.
    // The cast requires that container to be a DatabaseContainer.
    return ((DatabaseContainer)getBbPm().getContainer()).getBbDatabase().getConnectionManager();
  }
}
