package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.DefaultLoadAllIdentifiableDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.query.DbObjectMapSubquery;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportParameterValue;
import blackboard.platform.reporting.ReportingEntitlement;
import blackboard.platform.reporting.service.ReportDbLoader;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbMap;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.WorkContextMembershipConfiguration;
import blackboard.platform.workctx.service.impl.WorkContextDbMap;
import blackboard.platform.workctx.service.impl.WorkContextInfoDbMapFactory;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads Report rows together with their joined tags, parameters and work context info. Joined rows
 * repeat each report, so every join query is folded back into distinct reports by
 * unmarshallLoadWithTagsQuery.
 */
public class ReportDbLoaderImpl
  extends DefaultLoadAllIdentifiableDbLoader<Report>
  implements ReportDbLoader
{
  private static final String REPORT_ALIAS = "r";
  private static final String REPORT_TAG_ALIAS = "rt";
  private static final String REPORT_PARAMETER_ALIAS = "rpr";
  private static final String TAG_ALIAS = "t";
  private static final String WORK_CTX_INFO_ALIAS = "wci";
  private static final String WORK_CONTEXT_MEMBERSHIP_ALIAS = "m";
  private static final String REPORT_PUBLICATION_ALIAS = "rp";
  private static final String X_WORK_CTX_VIEW_ALIAS = "xwcv";

  public ReportDbLoaderImpl()
  {
    super(ReportMappingFactory.getMap());
  }

  /**
   * Loads a Report and its associated objects.
   * 
   * @param reportId
   *          the report's ID
   * @param loadTags
   *          whether or not to load the report's Tags
   * @param loadParameters
   *          whether or not to load the report's parameters
   * @param con
   *          a database connection
   * @throws KeyNotFoundException if there is no Report that matches the given ID
   * @throws PersistenceException if a database error occurs
   */
  public Report loadById(Id reportId, Connection con, boolean loadTags, boolean loadParameters)
      throws KeyNotFoundException, PersistenceException
  {

    SimpleJoinQuery query = new SimpleJoinQuery(ReportMappingFactory.getMap(), REPORT_ALIAS);
    query.getCriteria().add(query.getCriteria().equal("id", reportId));

    if (loadTags)
    {
      // Left outer joins keep reports that have no tags; an inner join here would hide untagged
      // reports.
      query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, ReportTagMappingFactory.getMap(),
                    REPORT_TAG_ALIAS, "reportId", "id", false);

      // This join hangs off the report-tag alias, so it has to be added after that join exists.
      query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, TagDbMap.MAP, TAG_ALIAS, "id", REPORT_TAG_ALIAS,
                    "tagId", true);
    }

    if (loadParameters)
    {
      // This is a left outer join so that a report without parameter values is still returned.
      query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, ReportParameterValueMappingFactory.getMap(),
                    REPORT_PARAMETER_ALIAS, "reportId", "id", true);
    }

    // Every row must pass through the unmarshaller so that a report repeated by the tag and
    // parameter joins collapses into one Report carrying all of its tags and parameters.
    List<Report> list = unmarshallLoadWithTagsQuery(new QueryLoader<List<?>>().loadList(this, query, con),
                                                    null, false);
    // An id with no matching row leaves the list empty, which is reported as KeyNotFoundException
    // and not as a null return.
    if (list.size() == 0)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("platform");
      throw new KeyNotFoundException(bundle.getString("db.persist.err.not.found"));
    }

    // The unmarshaller keeps each report id once, so at most one entry can match the equality on
    // "id".
    return list.get(0);
  }

  /**
   * Loads reports that have the given execution status (pending or complete) and that may or may not be in queue.
   * 
   * @param status
   *          the execution status of the reports to load (pending or complete)
   * @param onlyInQueue
   *          whether or not to only load reports that are currently in the scheduled reports queue
   * @param includeTags
   *          whether or not to load associated Tag objects for each report
   * @throws KeyNotFoundException
   * @throws PersistenceException if a database error occurs
   */
  public List<Report> loadByStatus(ReportSearch.Status status, boolean onlyInQueue, boolean includeTags)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByStatus(status, onlyInQueue, includeTags, null);
  }

  /**
   * Loads reports that have the given execution status (pending or complete) and that may or may not be in queue.
   * 
   * @param status
   *          the execution status of the reports to load (pending or complete)
   * @param onlyInQueue
   *          whether or not to only load reports that are currently in the scheduled reports queue
   * @param includeTags
   *          whether or not to load associated Tag objects for each report
   * @param con
   *          a database connection
   * @throws KeyNotFoundException
   * @throws PersistenceException if a database error occurs
   */
  public List<Report> loadByStatus(ReportSearch.Status status, boolean onlyInQueue, boolean includeTags, Connection con)
      throws KeyNotFoundException, PersistenceException
  {

    SimpleJoinQuery query = new SimpleJoinQuery(ReportMappingFactory.getMap(), REPORT_ALIAS);

    if (includeTags)
    {
      query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, ReportTagMappingFactory.getMap(),
                    REPORT_TAG_ALIAS, "reportId", "id", false);

      query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, TagDbMap.MAP, TAG_ALIAS, "id", REPORT_TAG_ALIAS,
                    "tagId", true);
    }

    Criteria crit = query.getCriteria();
    // Only Complete and Pending add a filter; any other status leaves the execution date
    // unrestricted.
    switch (status)
    {
      case Complete:
        crit.add(crit.isNotNull(ReportDef.DATE_EXECUTED));
        break;
      case Pending:
        crit.add(crit.isNull(ReportDef.DATE_EXECUTED));
        break;
    }

    if (onlyInQueue)
    {
      crit.add(crit.equal(ReportDef.IS_IN_QUEUE, true));
    }

    // return the list of retrieved reports
    return unmarshallLoadWithTagsQuery(new QueryLoader<List<?>>().loadList(this, query, con),
                                       null, false);
  }
  
  /**
   * Loads reports that are associated with the given work context, with their Tags.
   * 
   * @param workContextId the work context ID of the Report objects to return
   * @param includePublications whether or not to include reports that are published into the given context
   * @param onlyShowPublic only show public reports
   * @param showSecure whether or not to show secure reports
   * @param search a Search object; may be <code>null</code>
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Report> loadWithTagsByWorkContextId(Id workContextId, boolean includePublications,
      boolean onlyShowPublic, boolean showSecure, ReportSearch search)
      throws KeyNotFoundException, PersistenceException
  {
    return loadWithTagsByWorkContextId(workContextId, includePublications, onlyShowPublic, showSecure, search, null);
  }
  
  /**
   * Loads reports that are associated with the given work context, with their Tags.
   * 
   * @param workContextId the work context ID of the Report objects to return
   * @param includePublications whether or not to include reports that are published into the given context
   * @param onlyShowPublic only show public reports
   * @param showSecure whether or not to show secure reports
   * @param search a Search object; may be <code>null</code>
   * @param con an open database connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Report> loadWithTagsByWorkContextId(Id workContextId, boolean includePublications,
      boolean onlyShowPublic, boolean showSecure, ReportSearch search, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    List<Report> result = null;
    
    // Passing onlyShowPublic and showSecure here applies the same visibility rules to reports
    // assigned to this context.
    SimpleJoinQuery query = getLoadWithTagsQuery(workContextId, onlyShowPublic, showSecure, search);
    
    result = unmarshallLoadWithTagsQuery(new QueryLoader<List<?>>().loadList(this, query, con), search, false);
    
    // if showing publications is enabled, load 'em
    if (includePublications)
    {
      // Passing null for the user and the membership config selects the work-context branch of the
      // publication loaders.
      List<Report> publications = loadPublications(workContextId, null, null, showSecure, search, con);
      // A report that is both assigned to this context and published into it appears twice, once
      // with the publication flag set, because the two lists are never de-duplicated against each
      // other.
      result.addAll(publications);
    }

    return result;
  }
  
  /**
   * Loads reports visible to the given user, with their Tags. These are reports assigned to a work context, either in
   * work contexts that this user is a member of or marked public. Users entitled to view stored reports as admin get
   * reports of all work contexts. If requested, reports published into the user's work contexts are also shown.
   * 
   * @param userId the user ID
   * @param includePublications whether or not to show publications
   * @param showSecure whether or not to show secure reports
   * @param search a Search object; may be <code>null</code>
   * @param membershipConfig a WorkContextMembershipConfiguration object that describes the database record of a user's
   *        membership in some work context type.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Report> loadAllForUser(Id userId, boolean includePublications, boolean showSecure,
                                     ReportSearch search, WorkContextMembershipConfiguration membershipConfig)
      throws KeyNotFoundException, PersistenceException
  {
    return loadAllForUser(userId, includePublications, showSecure, search, membershipConfig, null);
  }
  
  /**
   * Loads reports visible to the given user, with their Tags. These are reports assigned to a work context, either in
   * work contexts that this user is a member of or marked public. Users entitled to view stored reports as admin get
   * reports of all work contexts. If requested, reports published into the user's work contexts are also shown.
   * 
   * @param userId the user ID
   * @param includePublications whether or not to show publications
   * @param showSecure whether or not to show secure reports
   * @param search a Search object; may be <code>null</code>
   * @param membershipConfig a WorkContextMembershipConfiguration object that describes the database record of a user's
   *        membership in some work context type.
   * @param con an open database connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Report> loadAllForUser(Id userId, boolean includePublications, boolean showSecure,
      ReportSearch search, WorkContextMembershipConfiguration membershipConfig, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    List<Report> result = null;
    
    // A null work context means no context filter is applied; scoping comes from the membership
    // join below.
    SimpleJoinQuery query = getLoadWithTagsQuery(null, false, showSecure, search);
    Criteria crit = query.getCriteria();
    
    // The inner join drops reports whose work context has no info row and loads the
    // WorkContextInfo into each result row.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, WorkContextInfoDbMapFactory.getMap(), WORK_CTX_INFO_ALIAS, "id",
                  "workContextId", true);  // loadInnerJoins = true
    
    // note this join is designed to only return records where there is a record in the work context
    // members table that matches the user ID and work context ID
    SimpleJoinQuery.Join memberJoin = query.addJoin(SimpleJoinQuery.JoinType.LeftOuter,
                                    membershipConfig.getWorkContextMembershipDbMap(),
                                    WORK_CONTEXT_MEMBERSHIP_ALIAS,
                                    membershipConfig.getMembershipDefWorkContextIdValue(), "workContextId",
                                    false); // loadInnerJoins = false
    // users entitled to view stored reports as admin are not restricted by membership
    if (!ReportingEntitlement.ViewStoredReportsAdmin.isEntitled())
      {
        Criteria joinCrit = memberJoin.getCriteria();
        CriterionBuilder memBuilder = joinCrit.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS);
        Criterion isMemberCriterion = memBuilder.equal(membershipConfig.getMembershipDefUserIdValue(), userId);
    
        // The user id condition has to sit in the join's ON criteria and not in WHERE; in WHERE it
        // would remove public reports from contexts the user does not belong to.
        joinCrit.add(joinCrit.and(isMemberCriterion)); // interjected with the rest of the join
    
        // WHERE memberRecord.userId IS NOT NULL OR report.isPublic = true
        CriterionBuilder repCrit = crit.createBuilder(REPORT_ALIAS);
        Criterion isMemberFilter =
            crit.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS).isNotNull(membershipConfig.getMembershipDefUserIdValue());
        Criterion isPublicFilter = repCrit.equal("isPublic", true);
        // A report is kept if the user is a member of its context or if it is public.
        crit.add(crit.or(isMemberFilter, isPublicFilter));
    
      // because of the join and the criteria, if we are members of another work context (say "Java Course") but not
      // the current one (like "Grader"), we will still get results back from "Java Course".
      // to really filter out work contexts that we're not members of, we can only show results from those work
      // contexts that the member record actually joined to
      }
    // Publications are loaded separately and appended, so they are not affected by the
    // member-or-public filter above.
    result = unmarshallLoadWithTagsQuery(new QueryLoader<List<?>>().loadList(this, query, con), search, false);
    
    // if showing publications is enabled, load 'em
    if (includePublications)
    {
      List<Report> publications = loadPublications(null, userId, membershipConfig, showSecure, search, con);
      result.addAll(publications);
    }
    return result;
  }
  
  /**
   * Loads all scheduled reports associated with a particular work context ID. Also loads public secured reports if
   * asked to include secured reports.
   * 
   * @param workCtxId the work context ID
   * @param onlyShowPublic only show public reports
   * @param showSecure whether or not to show secured reports
   * @param con a database connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Report> loadByWorkContextId(Id workCtxId, boolean onlyShowPublic, boolean showSecure, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ReportMappingFactory.getMap(), REPORT_ALIAS);
    Criteria crit = query.getCriteria();
    // handle cases where we ask for a null work context ID
    if (workCtxId == null)
    {
      crit.add(crit.isNull(ReportDef.WORK_CONTEXT_ID));
    } else
    {
      crit.add(crit.equal(ReportDef.WORK_CONTEXT_ID, workCtxId));
    }
    
    if (onlyShowPublic)
    {
      crit.add(crit.equal("isPublic", true));
    }
    if (!showSecure)
    {
      crit.add(crit.equal(ReportDef.IS_SECURE, false));
    }
    // This is a plain select with no tag join, so the returned reports carry no tags.
    return super.loadList(query, con);
  }

  /**
   * Loads all scheduled reports in the database that are associated with a particular work context ID.
   * 
   * @param workCtxId
   *          the work context ID
   * @param onlyShowPublic
   *          only show public reports
   * @param showSecure
   *          whether or not to show secured reports
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Report> loadByWorkContextId(Id workCtxId, boolean onlyShowPublic, boolean showSecure)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByWorkContextId(workCtxId, onlyShowPublic, showSecure, null);
  }

  /**
   * Loads Report objects that have been published into the given work context or user. One of the two arguments (work
   * context ID or user ID) should be null.
   * 
   * @param workContextId
   *          the work context ID of which to find reports that are published into
   * @param userId
   *          the user ID of which to find reports that are published to
   * @param membershipConfig
   *          a WorkContextMembershipConfiguration object that describes the database record of a user's membership in
   *          some work context type.
   * @param showSecure
   *          whether or not to show secure reports
   * @param search a Search object; may be <code>null</code>
   * @param con
   *          an open database connection
   * @throws PersistenceException
   */
  private List<Report> loadPublications(Id workContextId, Id userId,
      WorkContextMembershipConfiguration membershipConfig, boolean showSecure,
      ReportSearch search, Connection con)
      throws PersistenceException
  {
    // Direct publications come first and inherited ones second. A report that is both direct and
    // inherited shows up in both lists.
    List<Report> publications = new ArrayList<Report>();

    // returns all reports that have been published directly to the work context
    // or reports that have been published directly to an ancestor of the given work
    // context and have the "include descendants" flag set.

    publications.addAll(loadDirectPublications(workContextId, userId, membershipConfig, showSecure, search, con));
    publications.addAll(loadInheritedPublications(workContextId, userId, membershipConfig, showSecure, search, con));

    return publications;
  }

  /**
   * Loads reports that have been published to an ancestor of the given work context ID that have the "include
   * descendants" flag set.
   * 
   * @param workContextId
   *          the work context ID of which to find reports that are published into
   * @param userId
   *          the user ID of which to find reports that are published to
   * @param membershipConfig
   *          a WorkContextMembershipConfiguration object that describes the database record of a user's membership in
   *          some work context type.
   * @param showSecure
   *          whether or not to show secure reports
   * @param search a Search object; may be <code>null</code>
   * @param con
   *          an open database connection
   * @throws PersistenceException
   */
  private List<Report> loadInheritedPublications(Id workContextId, Id userId,
                                                 WorkContextMembershipConfiguration membershipConfig,
                                                 boolean showSecure, ReportSearch search,
                                                 Connection con)
    throws PersistenceException
  {
    // SELECT DISTINCT parent.* FROM report
    // INNER JOIN reportpublication
    // ON reportpublication.reportId = parent.pk1
    // LEFT OUTER JOIN x_workcontext_view
    // ON x_workcontext_view.ancestor_id = reportpublication.workCtxID
    // WHERE x_workcontext_view.descendant_id = <work context id>
    // AND reportpublication.includeDescendants = 1
    //
    // if no work context ID is given, only those reports in work contexts the user is
    // a member of are shown instead:
    //
    // SELECT DISTINCT parent.* FROM report
    // INNER JOIN reportpublication
    // ON reportpublication.reportId = parent.pk1
    // LEFT OUTER JOIN x_workcontext_view
    // ON x_workcontext_view.ancestor_id = reportpublication.workCtxID
    // INNER JOIN wci
    // ON wci.pk1 = x_workcontext_view.descendant_id
    // LEFT OUTER JOIN workContextMembership m
    // ON m.workContextId = x_workcontext_view.descendant_id
    // AND m.userId = <user id>
    // WHERE reportpublication.includeDescendants = 1
    // AND m.userId IS NOT NULL

    SimpleJoinQuery query = getLoadWithTagsQuery(null, false, showSecure, search);
    // showSecure and the search criteria are applied to the base report query before the
    // publication joins are added.
    Criteria crit = query.getCriteria();

    CriterionBuilder pubBuilder = crit.createBuilder(REPORT_PUBLICATION_ALIAS);
    CriterionBuilder xBuilder = crit.createBuilder(X_WORK_CTX_VIEW_ALIAS);

    query.addJoin(SimpleJoinQuery.JoinType.Inner, ReportPublicationMappingFactory.getMap(), REPORT_PUBLICATION_ALIAS,
                  "reportId", "id", false);
    // The closure map links each ancestor to its descendants, so a publication on an ancestor
    // reaches every descendant context.
    query.addJoin(SimpleJoinQuery.JoinType.LeftOuter,
                  WorkContextDbMap.getClosureMap(),
                  X_WORK_CTX_VIEW_ALIAS,
                  "ancestorId", REPORT_PUBLICATION_ALIAS, "workContextId", false); 

    // Only publications flagged to include descendants are inherited. Without this flag a
    // publication applies only to its own context.
    crit.add(pubBuilder.equal("includeDescendants", true));

    // An invalid or null context id falls through to the user branch.
    if (Id.isValid(workContextId))
    {
      crit.add(xBuilder.equal("descendantId", workContextId));
    }
    else
    {
      // Without a context there must be both a user and a membership config to scope by; if either
      // is missing the result is empty.
      if (userId == null || membershipConfig == null)
      {
        return new ArrayList<Report>(0);
      }

      query.addJoin(SimpleJoinQuery.JoinType.Inner, WorkContextInfoDbMapFactory.getMap(), WORK_CTX_INFO_ALIAS, "id",
                    X_WORK_CTX_VIEW_ALIAS, "descendantId", true);

      // see loadAllForUser above for explanation of why we don't inner join the workContextMembership table
      SimpleJoinQuery.Join memberJoin = query.addJoin(SimpleJoinQuery.JoinType.LeftOuter,
                                      membershipConfig.getWorkContextMembershipDbMap(),
                                      WORK_CONTEXT_MEMBERSHIP_ALIAS,
                                      membershipConfig.getMembershipDefWorkContextIdValue(), X_WORK_CTX_VIEW_ALIAS,
                                      "descendantId", false);

      Criteria joinCrit = memberJoin.getCriteria();
      CriterionBuilder memBuilder = joinCrit.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS);

      Criterion isMemberCriterion = memBuilder.equal(membershipConfig.getMembershipDefUserIdValue(), userId);
      // The user condition is placed in the join's ON clause, as in loadAllForUser.
      joinCrit.add(joinCrit.and(isMemberCriterion));

      Criterion isMemberFilter =
          crit.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS).isNotNull(membershipConfig.getMembershipDefUserIdValue());
      // Unlike loadAllForUser, public reports are not let through; only contexts where the user is
      // a member count.
      crit.add(isMemberFilter);
    }

    // Passing true marks every report returned here as a publication.
    return unmarshallLoadWithTagsQuery(new QueryLoader<List<?>>().loadList(this, query, con),
                                       search, true);
  }

  /**
   * Loads reports that have been published to the given work context ID or user ID.
   * 
   * @param workContextId
   *          the work context ID of which to find reports that are published into
   * @param userId
   *          the user ID of which to find reports that are published to
   * @param membershipConfig
   *          a WorkContextMembershipConfiguration object that describes the database record of a user's membership in
   *          some work context type.
   * @param showSecure
   *          whether or not to show secure reports
   * @param search a Search object; may be <code>null</code>
   * @param con
   *          an open database connection
   * @throws PersistenceException
   */
  private List<Report> loadDirectPublications(Id workContextId, Id userId,
                                              WorkContextMembershipConfiguration membershipConfig,
                                              boolean showSecure, ReportSearch search,
                                              Connection con)
      throws PersistenceException
  {
    // SELECT DISTINCT parent.* FROM report
    // INNER JOIN reportpublication
    // ON reportpublication.reportId = parent.pk1
    // WHERE reportpublication.workCtxID = <work context id>
    //
    // if no work context ID is given, only those reports in work contexts the user is
    // a member of are shown instead:
    //
    // SELECT DISTINCT parent.* FROM report
    // INNER JOIN reportpublication
    // ON reportpublication.reportId = parent.pk1
    // INNER JOIN wci
    // ON wci.pk1 = reportpublication.workCtxID
    // LEFT OUTER JOIN workContextMembership m
    // ON m.workContextId = reportpublication.workCtxID
    // AND m.userId = <user id>
    // WHERE m.userId IS NOT NULL
    
    SimpleJoinQuery query = getLoadWithTagsQuery(null, false, showSecure, search);
    Criteria crit = query.getCriteria();
    CriterionBuilder pubBuilder = crit.createBuilder(REPORT_PUBLICATION_ALIAS);

    query.addJoin(SimpleJoinQuery.JoinType.Inner, ReportPublicationMappingFactory.getMap(), REPORT_PUBLICATION_ALIAS,
                  "reportId", "id", false);

    if (Id.isValid(workContextId))
    {
      // The publication must be made directly to this context; ancestors are handled by
      // loadInheritedPublications.
      crit.add(pubBuilder.equal("workContextId", workContextId));
    }
    else
    {
      // Both a user and a membership config are needed to scope by membership; if either is
      // missing the result is empty.
      if (userId == null || membershipConfig == null)
      {
        return new ArrayList<Report>(0);
      }

      query.addJoin(SimpleJoinQuery.JoinType.Inner, WorkContextInfoDbMapFactory.getMap(), WORK_CTX_INFO_ALIAS, "id",
                    REPORT_PUBLICATION_ALIAS, "workContextId", true);

      // see loadAllForUser above for explanation of why we don't inner join the workContextMembership table
      SimpleJoinQuery.Join memberJoin = query.addJoin(SimpleJoinQuery.JoinType.LeftOuter,
                                      membershipConfig.getWorkContextMembershipDbMap(),
                                      WORK_CONTEXT_MEMBERSHIP_ALIAS,
                                      membershipConfig.getMembershipDefWorkContextIdValue(), REPORT_PUBLICATION_ALIAS,
                                      "workContextId", false);

      Criteria joinCrit = memberJoin.getCriteria();
      CriterionBuilder memBuilder = joinCrit.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS);

      Criterion isMemberCriterion = memBuilder.equal(membershipConfig.getMembershipDefUserIdValue(), userId);
      joinCrit.add(joinCrit.and(isMemberCriterion));

      Criterion isMemberFilter =
          crit.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS).isNotNull(membershipConfig.getMembershipDefUserIdValue());
      // A null member user id means the user is not a member of the publication's context, so the
      // row is dropped.
      crit.add(isMemberFilter);
    }

    return unmarshallLoadWithTagsQuery(new QueryLoader<List<?>>().loadList(this, query, con),
                                       search, true);


  }

  /**
   * Gets the basic load with tag query.
   * 
   * @param workContextId
   *          the work context id to filter reports
   * @param onlyShowPublic
   *          only show public reports
   * @param showSecure
   *          whether or not to show secured reports
   * @param search a Search object; may be <code>null</code>
   * @return A SimpleJoinQuery that has been configured with some joins and criteria.
   */
  private SimpleJoinQuery getLoadWithTagsQuery(Id workContextId, boolean onlyShowPublic, boolean showSecure,
      ReportSearch search)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(ReportMappingFactory.getMap(), REPORT_ALIAS);
    // The tag joins are always added, so every query built here returns report and Tag objects in
    // each row.
    query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, ReportTagMappingFactory.getMap(),
                  REPORT_TAG_ALIAS, "reportId", "id", false);

    query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, TagDbMap.MAP, TAG_ALIAS, "id", REPORT_TAG_ALIAS,
                  "tagId", true);

    Criteria crit = query.getCriteria();
    if (onlyShowPublic)
    {
      crit.add(crit.equal("isPublic", true));
    }

    if (!showSecure)
    {
      crit.add(crit.equal(ReportDef.IS_SECURE, false));
    }

    // Only a valid id narrows the query by context; null leaves it open for callers that scope in
    // other ways.
    if (Id.isValid(workContextId))
    {
      crit.add(crit.equal("workContextId", workContextId));
    }

    if (search != null)
    {
      boolean filterUntagged = search.getFilterUntagged();
      ReportSearch.SearchKey key = search.getSearchKey();
      SearchOperator op = search.getSearchOperator();
      String text = search.getSearchString();

      // Add the criteria based on the fields the user is searching for.
      if (key != null && op != null && StringUtil.notEmpty(text))
      {
        CriterionBuilder reportCritBuilder = query.getCriteria().createBuilder(REPORT_ALIAS);
        crit.add(op.buildCriteria(reportCritBuilder, key.getAttributeName(), text));
      }

      // put an untagged criterion that excludes tagged reports ID values in a subquery
      if (filterUntagged)
      {
        // A NOT IN subquery over the report-tag table keeps only reports that have no tag at all.
        DbObjectMapSubquery subQuery =
            new DbObjectMapSubquery(query, ReportTagMappingFactory.getMap(), REPORT_TAG_ALIAS,
                                    "reportId");
        crit.add(crit.not(crit.in("id", subQuery)));
      }

    }
    return query;
  }

  /**
   * This method works with the data returned from the load with tags query to return reports with the tag objects
   * included.
   * 
   * @param results
   *          the list of objects retrieved from the load with tag query
   * @param search
   *          the Search object used for this query; if it has a tag filter and does not filter untagged reports,
   *          only reports carrying that tag are kept
   * @param isPublication
   *          whether or not these reports are publications
   */
  private List<Report> unmarshallLoadWithTagsQuery(List<List<?>> results, ReportSearch search,
      boolean isPublication)
  {
    List<Report> reports = new ArrayList<Report>();
    Map<Id, Report> reportHash = new HashMap<Id, Report>();

    for (List<?> row : results)
    {

      // We want to keep track, for each result set row, the current report object
      // that tags belong to.
      Report currentReport = null;
      // Row objects are read in join order; Tag, WorkContextInfo and parameter values belong to
      // the most recent Report in the same row.
      for (Object obj : row)
      {
        if (obj instanceof Report)
        {
          currentReport = (Report) obj;
          // Make sure we have not seen this report object before (duplicate avoidance)
          if (!reportHash.containsKey(currentReport.getId()))
          {
            reports.add(currentReport);
            if (isPublication)
            {
              currentReport.setIsPublication(true);
            }
            reportHash.put(currentReport.getId(), currentReport);
          } else
          {
            // Attach the later objects to the first Report instance seen for this id, so that tags
            // and parameters from every row collect on one object.
            currentReport = reportHash.get(currentReport.getId());
          }
        } else if (obj instanceof Tag)
        {
          if (currentReport != null)
          {
            Tag tag = (Tag) obj;
            // The contains check stops the same tag being added once per parameter row when both
            // joins produce combined rows.
            if (currentReport.getTags() == null || !currentReport.getTags().contains(tag))
            {
              currentReport.addTag((Tag) obj);
            }
          }
        } else if (obj instanceof WorkContextInfo)
        {
          if (currentReport != null)
          {
            // The first WorkContextInfo is kept; repeated rows carry the same one.
            if (currentReport.getWorkContextInfo() == null)
            {
              currentReport.setWorkContextInfo((WorkContextInfo) obj);
            }
          }
        } else if (obj instanceof ReportParameterValue)
        {
          if (currentReport != null)
          {
            ReportParameterValue param = (ReportParameterValue) obj;
            if (currentReport.getParameters() == null || !currentReport.getParameters().contains(param))
            {
              currentReport.addParameter((ReportParameterValue) obj);
            }
          }
        }
      }

    }
    // further filter the results for each report retrieved for tagged but unfiltered search
    if (search != null)
    {
      boolean filterUntagged = search.getFilterUntagged();
      String tagFilter = search.getTagFilter();
      // The tag filter is applied in memory and only when untagged filtering is off. Matching is
      // on the exact, case-sensitive tag value.
      if (!filterUntagged && StringUtil.notEmpty(tagFilter))
      {
        Iterator<Report> it = reports.iterator();
        while (it.hasNext())
        {
          Report report = it.next();
          // filter out reports where the requested tag does not appear
          boolean hasRequiredTag = false;
          List<Tag> tags = report.getTags();
          if (tags != null)
          {
            for (Tag tag : tags)
            {
              if (tag.getValue().equals(tagFilter))
              {
                hasRequiredTag = true;
                break;
              }
            }
          }
          if (!hasRequiredTag)
          {
            it.remove();
          }
        }
      }
    }
    return reports;
  }

}
