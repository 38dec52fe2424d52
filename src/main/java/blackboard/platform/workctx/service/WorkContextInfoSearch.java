package blackboard.platform.workctx.service;

import blackboard.data.user.User;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.workctx.WorkContextDef;
import blackboard.platform.workctx.WorkContextInfoDef;
import blackboard.platform.workctx.service.impl.WorkContextInfoDbMapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Class responsible for constructing the filter and searchKey joins for
 * the {@link WorkContextInfoDbLoader#loadBySearch(WorkContextInfoSearch)} method
 * </p>
 * 
 * 
 */
public class WorkContextInfoSearch
{
  /**
   * Alias of the work context info map; criteria built with this alias refer to its columns.
   */
  private static final String WORK_CTX_INFO_VIEW_ALIAS      = "i";
  /**
   * Alias of the membership join; the not-null check on the user id column refers to it.
   */
  private static final String WORK_CONTEXT_MEMBERSHIP_ALIAS = "m";
  private SimpleJoinQuery     _query;
  private List<WorkContextInfoSearchFilter>                 _ownerTypeFilters;
  private WorkContextInfoSearchFilter                       _currentFilter;
  private DbObjectMap    _workContextMembershipDbMap;
  private boolean             _hasMembershipJoinBeenCreated;
  private User                _user;
  private String              _membershipUserIdAttribute;
  private String              _membershipWorkContextIdAttribute;

  // keys for adding criteria to this search.
  public enum SearchKey
  {
    /**
     * Each key maps to a WorkContextInfoDef attribute; Id searches batchUid, not the primary key.
     */
    Id(
        WorkContextInfoDef.BATCH_UID),
    Name(
        WorkContextInfoDef.TITLE),
    Description(
        WorkContextInfoDef.DESCRIPTION),
    Type(
        WorkContextInfoDef.OWNER_TYPE);

    private String _attributeKey;

    private SearchKey(String attributeKey)
    {
      // Guards the enum constants themselves; a null key would break addSearchParameter.
      if (attributeKey == null)
        throw new IllegalArgumentException();

      _attributeKey = attributeKey;
    }

    public String getName()
    {
      return name();
    }

    private String getAttributeKey()
    {
      return _attributeKey;
    }

  }
/**
 * Constructor
 * @param workContextMembershipDbMap not null
 * @param ownerTypeFilters not null
 * @param currentFilter null if no current filter is set
 * @param membershipUserIdAttribute not null
 * @param membershipWorkContextIdAttribute not null
 */
  private WorkContextInfoSearch(DbObjectMap workContextMembershipDbMap, List<WorkContextInfoSearchFilter> ownerTypeFilters,
      WorkContextInfoSearchFilter currentFilter, String membershipUserIdAttribute, String membershipWorkContextIdAttribute)
  {
    _workContextMembershipDbMap = workContextMembershipDbMap;
    _ownerTypeFilters = ownerTypeFilters;
    _currentFilter = currentFilter;
    _hasMembershipJoinBeenCreated = false;
    // Captures the user from the current context at construction, so a search instance is tied to
    // that request's user.
    _user = ContextManagerFactory.getInstance().getContext().getUser();
    _membershipUserIdAttribute = membershipUserIdAttribute;
    _membershipWorkContextIdAttribute = membershipWorkContextIdAttribute;
    // Must run last, because createQuery reads the filters, the map, the user and the attribute
    // names set above.
    _query = createQuery();
  }

  public static WorkContextInfoSearch getNewInstance(DbObjectMap workContextMembershipDbMap,
      List<WorkContextInfoSearchFilter> availableOwnerTypeFilters, WorkContextInfoSearchFilter currentFilter,
      String membershipUserIdAttribute, String membershipWorkContextIdAttribute)
  {
    return new WorkContextInfoSearch(workContextMembershipDbMap, availableOwnerTypeFilters,
        currentFilter, membershipUserIdAttribute, membershipWorkContextIdAttribute);
  }

  /**
   * Get search query.
   * 
   * @return search query
   */
  public SelectQuery getQuery()
  {
    return _query;
  }

  /**
   * Builds the query for this search. Uses the current filter if one is set, otherwise all owner type filters.
   * 
   * @return the query with owner type filters applied
   */
  private SimpleJoinQuery createQuery()
  {
    SimpleJoinQuery query = new SimpleJoinQuery(WorkContextInfoDbMapFactory.getMap(), WORK_CTX_INFO_VIEW_ALIAS);
    // Marks the query as returning a single object type, so joined membership columns are not
    // loaded as results.
    query.setSingleObject(true);

    List<WorkContextInfoSearchFilter> filters = null;
    // A current filter replaces the full list, so only that one owner type is searched.
    if (null != _currentFilter)
    {
      filters = new ArrayList<WorkContextInfoSearchFilter>();
      filters.add(_currentFilter);
    }
    else
    {
      filters = _ownerTypeFilters;
    }
    addOwnerTypeFilters(query, filters);
    return query;
  }

  /**
   * @param key
   *          should not be null
   * @param value
   * @param op
   */
  public void addSearchParameter(SearchKey key, Object value, SearchOperator op)
  {
    // Criteria go onto the same query after the owner-type filters, so they are ANDed with them.
    Criteria c = _query.getCriteria();
    c.add(op.buildCriteria(c, key.getAttributeKey(), value));
  }

  /**
   * Adds Filter by Owner Type, and Public
   * @param query
   *          the query to which to add the filters
   * @param filters
   *          the filters to add
   */
  private void addOwnerTypeFilters(SimpleJoinQuery query, List<WorkContextInfoSearchFilter> filters)
  {
    
    // With no filters, no owner-type restriction is added and every row is eligible.
    if (filters == null || filters.isEmpty())
      return;

    // Collects one OR branch per filter; the final disjunction is added once, at the end.
    Criterion ORCriterion = null;
    SimpleJoinQuery.Join userMembershipJoin = null;
    for (WorkContextInfoSearchFilter filter : filters)
    {
      /*
       * user has view entitlement for the type: just apply a filter for the owner type
       */
      if (filter.hasViewEntitlement())
      {
        Criteria c = query.getCriteria();
        
        // The first branch is kept bare; later branches are ORed onto it.
        if (ORCriterion == null)
          ORCriterion = c.equal(WorkContextInfoDef.OWNER_TYPE, filter.getEntityType());
        else
          ORCriterion = c.or(c.equal(WorkContextInfoDef.OWNER_TYPE, filter.getEntityType()), ORCriterion);
 
      }
      /*
       * otherwise filter by: 1.) has membership AND owner type. OR 2.) is public AND owner type.
       */
      else
      {
        // The membership join is created only once, however many filters lack the entitlement, so
        // the alias "m" is not duplicated.
        if (!_hasMembershipJoinBeenCreated)
        {
          /*
           * Add Join
           */
          // WorkContextMembership
          userMembershipJoin = query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, _workContextMembershipDbMap,
              WORK_CONTEXT_MEMBERSHIP_ALIAS, 
              _membershipWorkContextIdAttribute,
              WorkContextDef.ID, false);

          /*
           * Add Criteria
           */
          //WorkContextMembership
          Criteria m = userMembershipJoin.getCriteria();
          // The user-id condition sits on the join itself, so the outer join stays a left join;
          // rows for other users' memberships do not remove info rows.
          CriterionBuilder mb = m.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS);
          /*
           * Work Context Membership where userId is our user
           */
          Criterion m1 = mb.equal(_membershipUserIdAttribute, _user.getId());
          // Throws NullPointerException if the context has no user.
          m.add(m.and(m1));
          
          _hasMembershipJoinBeenCreated = true;
        }

        Criteria c = query.getCriteria();
        CriterionBuilder b = c.createBuilder(WORK_CTX_INFO_VIEW_ALIAS);

        /*
         * Is owner type and has membership
         */
        Criterion c1 = b.equal(WorkContextInfoDef.OWNER_TYPE, filter.getEntityType());
        // A match in the left-joined membership means the current user is a member.
        Criterion c2 = c.createBuilder(WORK_CONTEXT_MEMBERSHIP_ALIAS).isNotNull(_membershipUserIdAttribute);

        /*
         * Work Context is public
         */
        Criterion isPublic = b.equal(WorkContextInfoDef.IS_PUBLIC, Boolean.valueOf(true));

        /*
         * Combine criterions with AND / OR.
         */        
        Criterion isPublicAndOwnerType = c.and(isPublic, c1);
        // Example: type "course" without entitlement gives (type=course AND member) OR
        // (type=course AND public).
        Criterion ownerTypeAndMember = c.and(c1, c2);

        // Filters are combined with OR, so a row passes if any one filter admits it.
        if (ORCriterion == null)
          ORCriterion = c.or(ownerTypeAndMember, isPublicAndOwnerType);
        else
          ORCriterion = c.or(c.or(ownerTypeAndMember, isPublicAndOwnerType), ORCriterion);
      }
    }
    // Adds the single combined OR to the query criteria, which is ANDed with the rest.
    query.getCriteria().add(ORCriterion);
  }

}
