/*
 * Loads, saves and removes stored reports by delegating to ReportDbLoader and ReportDbPersister.
 * Every failure, checked or unchecked, is wrapped in a ReportingException with the original as its
 * cause. Each multi-step write runs inside one DatabaseTransaction on a single connection from
 * getConnectionManager: saving a report with its tags and parameter values, and removing reports
 * with their child rows. Tags are linked by value, and getStoredTag reuses a stored tag or stores
 * a new one. The output directories of removed reports are deleted only after the transaction
 * returns.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.reporting.ParameterValue;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportParameterValue;
import blackboard.platform.reporting.ReportTag;
import blackboard.platform.reporting.ReportingEntitlement;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportDbLoader;
import blackboard.platform.reporting.service.ReportDbPersister;
import blackboard.platform.reporting.service.ReportManager;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbLoader;
import blackboard.platform.tagging.service.TagDbMap;
import blackboard.platform.tagging.service.TagDbPersister;
import blackboard.platform.workctx.WorkContextMembershipConfiguration;
import blackboard.util.FileUtil;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads, saves and removes stored reports with their tags and parameter values.
 *
 */
public class ReportManagerImpl implements ReportManager
{
  /**
   * Loads the report with its tags and its parameter values.
   */
  public Report loadById(final Id reportId) throws ReportingException
  {
    // Passes true for onlyApproved as well, unlike loadTags, which passes false for it.
    return loadById(reportId, true, true);
  }

  public Report loadById(final Id reportId, boolean includeParams, boolean onlyApproved) throws ReportingException
  {
    try
    {
      // Passes no connection here; removeReports instead loads inside its transaction by passing
      // that connection.
      return ReportDbLoader.Default.getInstance().loadById(reportId, null, includeParams, onlyApproved);
    }
    catch (Exception e)
    {
      // Every method here wraps failures this way, so callers only ever see the unchecked
      // ReportingException.
      throw new ReportingException(e);
    }
  }

  public List<Report> loadWithTagsByStatus(final ReportSearch.Status status, boolean includeParameters)
      throws ReportingException
  {
    try
    {
      // The third argument is true here but false in loadPendingReports.
      return ReportDbLoader.Default.getInstance().loadByStatus(status, includeParameters, true);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Loads the reports waiting in the queue to be run.
   */
  public List<Report> loadPendingReports() throws ReportingException
  {
    try
    {
      return ReportDbLoader.Default.getInstance().loadByStatus(ReportSearch.Status.Pending, true, false);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Loads the reports of the work context and those published into it; secure reports only for
   * users who may view them.
   */
  public List<Report> loadWithTagsByWorkContextId(final Id contextId, ReportSearch search) throws ReportingException
  {
    try
    {
      // The entitlement is checked on each call and only passed on as the showSecure flag.
      boolean showSecure = ReportingEntitlement.ViewSecureStoredReports.isEntitled();
      return ReportDbLoader.Default.getInstance().loadWithTagsByWorkContextId(contextId, true, false, showSecure, search);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Loads the reports the current user may see.
   */
  public List<Report> loadAllForUser(ReportSearch search, WorkContextMembershipConfiguration filter)
      throws ReportingException
  {
    try
    {
      // The user comes from the current context, so this needs a context that carries a user.
      Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
      boolean showSecure = ReportingEntitlement.ViewSecureStoredReports.isEntitled();
      return ReportDbLoader.Default.getInstance().loadAllForUser(userId, true, showSecure, search, filter);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  public void save(final Report report) throws ReportingException
  {
    try
    {
      // Persists the report alone, with no explicit connection and without touching its tags or
      // parameter values.
      ReportDbPersister.Default.getInstance().persist(report);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Saves the report and replaces its tags with the given ones.
   */
  public void save(final Report report, final List<Tag> tags) throws ReportingException
  {
    // A null paramValues leaves the stored parameter values untouched, while the tags are still
    // replaced.
    save(report, tags, null);
  }

  /**
   * Saves the report and, in the same transaction, replaces its tags and (if given) its
   * parameter values.
   */
  public void save(final Report report, final List<Tag> tags, final List<ParameterValue> paramValues)
      throws ReportingException
  {
    try
    {
      DatabaseTransaction transaction = new DatabaseTransaction("ReportManagerImpl.save")
      {
        public void run(Connection connection) throws PersistenceException
        {
          try
          {
            // Runs first because every later row is keyed on report.getId().
            ReportDbPersister.Default.getInstance().persist(report, connection);
          }
          catch (blackboard.data.ValidationException e)
          {
            // run may only throw PersistenceException, so validation failures are rewrapped here.
            throw new PersistenceException(e);
          }
          BbPersistenceManager pm = getBbPm();
          DeleteQuery deleteTags = new DeleteQuery(ReportTagMappingFactory.getMap());
          // Old tag links are deleted whether or not tags is null, so a null or empty list clears
          // every tag of the report.
          deleteTags.getCriteria().add(deleteTags.getCriteria().equal(ReportTagDef.REPORT_ID, report.getId()));
          pm.runDbQuery(deleteTags, connection);
          if (tags != null)
          {
            for (Tag tag : tags)
            {
              // A newly created tag is persisted by TagDbPersister without this transaction's
              // connection.
              pm.runDbQuery(new InsertQuery(ReportTagMappingFactory.getMap(),
                                            new ReportTag(report.getId(), getStoredTag(tag.getValue()).getId())), connection);
            }
          }
          if (paramValues != null)
          {
            // Parameter values are replaced only when a list is given; an empty list clears them
            // all.
            DeleteQuery deleteParams = new DeleteQuery(ReportParameterValueMappingFactory.getMap());
            deleteParams.getCriteria().add(deleteParams.getCriteria().equal("reportId", report.getId()));
            pm.runDbQuery(deleteParams, connection);
            for (ParameterValue value : paramValues)
            {
              pm.runDbQuery(new InsertQuery(ReportParameterValueMappingFactory.getMap(),
                                            new ReportParameterValue(report.getId(), value.getName(), value.getValue())), connection);
            }
          }
        }
      };
      getConnectionManager().performTransaction(transaction);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Removes the reports with their tags, parameter values, publications and output files.
   */
  public void removeReports(final List<Id> reportIds) throws ReportingException
  {
    // The directories are collected while the transaction runs and deleted only after it. If the
    // database part throws, the catch rethrows before the loop, so the files stay in place.
    final List<File> reportDirs = new ArrayList<File>();
    try
    {
      DatabaseTransaction transaction = new DatabaseTransaction("ReportManagerImpl.removeReports")
      {
        public void run(Connection connection) throws PersistenceException
        {
          BbPersistenceManager pm = getBbPm();
          for (Id id : reportIds)
          {
            try
            {
              // Loads through the transaction's connection, without parameters.
              Report report = ReportDbLoader.Default.getInstance().loadById(id, connection, false, false);
              // A report with no file name has no directory to remove.
              if (report.getReportFileName() != null)
              {
                // The parent is the per-report directory named by the id under the stored report
                // root, as ReportFileFactory builds it.
                reportDirs.add(ReportFileFactory.getReportFile(report).getParentFile());
              }
            }
            catch (KeyNotFoundException e)
            {
              // An id with no report is skipped and nothing is deleted for it. For example, with
              // ids A and B where only A exists, just A's rows and directory are removed.
              continue;
            }
            // Child rows (tags, parameter values and publications) are deleted before the report
            // row itself.
            DeleteQuery deleteTags = new DeleteQuery(ReportTagMappingFactory.getMap());
            deleteTags.getCriteria().add(deleteTags.getCriteria().equal(ReportTagDef.REPORT_ID, id));
            pm.runDbQuery(deleteTags, connection);
            DeleteQuery deleteParams = new DeleteQuery(ReportParameterValueMappingFactory.getMap());
            deleteParams.getCriteria().add(deleteParams.getCriteria().equal("reportId", id));
            pm.runDbQuery(deleteParams, connection);
            DeleteQuery deletePublications = new DeleteQuery(ReportPublicationMappingFactory.getMap());
            deletePublications.getCriteria().add(deletePublications.getCriteria().equal(ReportPublicationDef.REPORT_ID, id));
            pm.runDbQuery(deletePublications, connection);
            ReportDbPersister.Default.getInstance().deleteById(id, connection);
          }
        }
      };
      getConnectionManager().performTransaction(transaction);
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
    for (File dir : reportDirs)
    {
      FileUtil.delete(dir);
    }
  }

  public List<Tag> loadTags(final Id reportId) throws ReportingException
  {
    try
    {
      Report report = ReportDbLoader.Default.getInstance().loadById(reportId, null, true, false);
      // Never returns null: a report without tags gives an empty list.
      return report.getTags() == null ? new ArrayList<Tag>() : report.getTags();
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Returns every tag that at least one report carries.
   */
  public List<Tag> loadAllReferencedTags() throws ReportingException
  {
    try
    {
      SimpleJoinQuery query = new SimpleJoinQuery(TagDbMap.MAP, "t");
      // The inner join keeps only tags linked to at least one report, but a tag linked to three
      // reports comes back three times.
      query.addJoin(SimpleJoinQuery.JoinType.Inner, ReportTagMappingFactory.getMap(), "rt",
                    ReportTagDef.TAG_ID, "id", false);
      // Keyed by tag id, so those three rows collapse into one entry while the order of first
      // appearance is kept.
      Map<Id, Tag> tags = new LinkedHashMap<Id, Tag>();
      for (Tag tag : new DAOSupport<Tag>(TagDbMap.MAP).loadList(query))
      {
        tags.put(tag.getId(), tag);
      }
      return new ArrayList<Tag>(tags.values());
    }
    catch (Exception e)
    {
      throw new ReportingException(e);
    }
  }

  /**
   * Returns the stored tag with the value, storing it first if there is none.
   */
  private Tag getStoredTag(String value) throws PersistenceException
  {
    try
    {
      // A KeyNotFoundException is what signals that no tag with this value is stored yet.
      return TagDbLoader.Default.getInstance().loadByTagValue(value);
    }
    catch (KeyNotFoundException e)
    {
      Tag tag = new Tag(value);
      try
      {
        // The caller puts the returned tag's id into the link row, so the tag must be stored
        // before it is returned.
        TagDbPersister.Default.getInstance().persist(tag);
      }
      catch (blackboard.data.ValidationException ve)
      {
        throw new PersistenceException(ve);
      }
      return tag;
    }
  }

  private BbPersistenceManager getBbPm()
  {
    return PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }

  private ConnectionManager getConnectionManager()
  {
    // Casts the persistence manager's container to DatabaseContainer to reach the database's
    // connection manager.
    return ((DatabaseContainer) getBbPm().getContainer()).getBbDatabase().getConnectionManager();
  }
}
