/*
 * Builds the select query for report definitions. Type, work context and tag restrictions are
 * applied in SQL, while name or description text matching is done in memory on each loaded object.
 * Callers get an instance from createSearch, may call filterByTagged or filterByUntagged, then
 * call getQuery. getQuery creates the SearchFilter that each result is passed through in
 * addResult, calling the ReportDefinition getter named by the SearchKey through reflection.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.impl.mapping.query.DbObjectMapSubquery;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.tagging.service.TagDbMap;
import blackboard.util.StringUtil;

import java.lang.reflect.Method;

/**
 * Search filter for ReportDefinition.
 *
 */
public class ReportDefinitionSearch
{
  /**
   * Each key pairs an attribute name with a ReportDefinition getter; SearchFilter calls that
   * getter reflectively, so the method name must exist and return String.
   */
  public static enum SearchKey
  {
    // supports: Equality, StartsWith, Contains, NotBlank
    Name("name", "getName"),
    // supports: Equality, StartsWith, Contains, NotBlank
    Description("description", "getDescription");

    private final String _attrName;
    private final String _accessorMethodName;

    private SearchKey(String attrName, String accessorMethodName)
    {
      _attrName = attrName;
      _accessorMethodName = accessorMethodName;
    }

    /**
     * Returns the constant's own name, for example "Name", not the attribute name.
     */
    public String getName()
    {
      return name();
    }

    public String getAttributeName()
    {
      return _attrName;
    }

    public String getAccessorMethodName()
    {
      return _accessorMethodName;
    }
  }

  /**
   * If either the key or the operator is null, no text filtering happens.
   */
  private SearchKey _key = null;
  private SearchOperator _op = null;

  private String _text = null;

  private String _tagFilter = null;
  private boolean _filterUntagged = false;

  /**
   * When null, no type restriction is added.
   */
  private ReportType _type = null;
  private Id _workContextId = null;

  /**
   * Created by getQuery and read by passesFilter while results load.
   */
  private SearchFilter _searchFilter = null;

  //Table name mappings to use in building the query
  private static final String REPORT_DEF_ALIAS = "rd";
  private static final String REPORT_DEF_TYPE_ALIAS = "rdt";
  private static final String REPORT_DEF_TAG_ALIAS = "rdtg";
  private static final String TAG_ALIAS = "t";


  /**
   * Instances come only from createSearch.
   */
  private ReportDefinitionSearch()
  {

  }

  /**
   * Creates a ReportDefinitionSearch with general qualifiers.
   * Used by ReportDefinitionSearch.createSearch(ReportType, Id, SearchKey, SearchOperator, String).
   *
   * @throws IllegalArgumentException if the operator is not a text operator
   */
  private static final ReportDefinitionSearch createSearch(SearchKey key, SearchOperator op, String text) throws IllegalArgumentException
  {
    // enforce data contract
    if(op != null && !op.textOperator())
    {
      // A null operator is accepted and simply means no text filter.
      throw new IllegalArgumentException("The operator must be a text operator");
    }

    ReportDefinitionSearch search = new ReportDefinitionSearch();
    search._key = key;
    search._op = op;
    search._text = text;

    return search;
  }

  /**
   * Creates a search restricted to the given report type and work context.
   */
  public final static ReportDefinitionSearch createSearch(ReportType type, Id workContextId, SearchKey key, SearchOperator op, String text) throws IllegalArgumentException
  {
    // Type and work context may be null; a null or invalid work context falls back to a plain
    // query over all definitions.
    ReportDefinitionSearch search = createSearch(key, op, text);
    search._type = type;
    search._workContextId = workContextId;

    return search;
  }

  /**
   * Tagged and untagged filtering exclude each other, so whichever method is called last wins.
   */
  public void filterByTagged(String tag)
  {
    _filterUntagged = false;
    _tagFilter = tag;
  }

  public void filterByUntagged()
  {
    _tagFilter = null;
    _filterUntagged = true;
  }

  private SimpleJoinQuery getBaseQuery()
  {
    // With a valid work context, LoadAvailableQuery receives the type and applies its own
    // restrictions, so the type join below is added only in the other branch.
    if(Id.isValid(_workContextId))
    {
      return new LoadAvailableQuery(_type, _workContextId)
      {
        @Override
        protected void addResult(Object o)
        {
          // Rejected rows are dropped after loading, so the database still returns every row that
          // matches the SQL criteria.
          if(passesFilter(o))
          {
            super.addResult(o);
          }
        }
      };
    }

    // get the mapping for report definitions
    SimpleJoinQuery query = new SimpleJoinQuery(AnnotationMappingFactory.getMap(ReportDefinition.class), REPORT_DEF_ALIAS)
    {
      @Override
      protected void addResult(Object o)
      {
        if(passesFilter(o))
        {
          super.addResult(o);
        }
      }
    };

    query.setSingleObject(true);

    if(_type != null)
    {
      //Add join to REPORT_DEFINITION_TYPE and filter on the type name.
      SimpleJoinQuery.Join j = query.addJoin(SimpleJoinQuery.JoinType.Inner, ReportDefinitionTypeMappingFactory.getMap(), REPORT_DEF_TYPE_ALIAS, "reportDefinitionId", "id", false);
      j.getCriteria().add(j.getCriteria().equal("name", _type.getName()));
    }

    return query;
  }


  /**
   * Gets the query to execute in order to retrieve the matching report definitions.
   */
  public SelectQuery getQuery()
  {
    SimpleJoinQuery query = getBaseQuery();

    // if the search key and the operation and the text are not empty (NotBlank needs no text), then do filtering
    if(_key != null && _op != null && (StringUtil.notEmpty(_text) || _op == SearchOperator.NotBlank))
    {
      _searchFilter = new SearchFilter(_key.getAccessorMethodName(), _text == null ? "" : _text, _op);
    }

    if(_filterUntagged)
    {
      // The subquery selects reportDefinitionId from report_def_tag; keeping ids NOT IN it leaves
      // definitions with no tag rows.
      DbObjectMapSubquery subQuery = new DbObjectMapSubquery(query, ReportDefinitionTagMappingFactory.getMap(), REPORT_DEF_TAG_ALIAS, ReportDefinitionTagDef.REPORT_DEF_ID);

      Criteria crit = query.getCriteria();
      crit.add(crit.not(crit.in("id", subQuery)));
    }
    else if(StringUtil.notEmpty(_tagFilter))
    {
      // add join table report_def_tag (ReportDefinitionTagMappingFactory)
      query.addJoin(SimpleJoinQuery.JoinType.Inner, ReportDefinitionTagMappingFactory.getMap(), REPORT_DEF_TAG_ALIAS, ReportDefinitionTagDef.REPORT_DEF_ID, "id", false);

      // add the table with the actual tag
      query.addJoin(SimpleJoinQuery.JoinType.Inner, TagDbMap.MAP, TAG_ALIAS, "id", REPORT_DEF_TAG_ALIAS, ReportDefinitionTagDef.TAG_ID, false);

      // filter where tag is equal to the filter value
      CriterionBuilder builder = query.getCriteria().createBuilder(TAG_ALIAS);
      // Exact match on the tag's value column.
      query.getCriteria().add(builder.equal("value", _tagFilter));
    }

    return query;
  }

  /**
   * With no filter built, every loaded object passes.
   */
  private boolean passesFilter(Object o)
  {
    // do filtering on the given accessor
    if(_searchFilter != null)
    {
      return _searchFilter.passes((ReportDefinition)o);
    }

    return true;
  }



  /////////////////////////////////////////
  //
  // Filter operator implementations
  //
  /////////////////////////////////////////

  private interface FilterOperator<T>
  {
    boolean passes(T data);
  }

  /**
   * Holds the search text shared by the string operators below.
   */
  private abstract class StringFilterOperator implements FilterOperator<String>
  {
    protected String _searchString;

    private StringFilterOperator(String searchString)
    {
      _searchString = searchString;
    }
  }

  private class StringEqualityFilterOperator extends StringFilterOperator
  {
    public StringEqualityFilterOperator(String searchString)
    {
      super(searchString);
    }

    @Override
    public boolean passes(String data)
    {
      // A null field value never equals the search text, so it fails this operator.
      return _searchString.equalsIgnoreCase(data);
    }
  }

  private class StringContainsFilterOperator extends StringFilterOperator
  {
    public StringContainsFilterOperator(String searchString)
    {
      super(searchString);
    }

    @Override
    public boolean passes(String data)
    {
      // Case-insensitive; a null field value does not pass here or in StartsWith.
      return data != null && data.toLowerCase().contains(_searchString.toLowerCase());
    }
  }

  private class StringStartsWithFilterOperator extends StringFilterOperator
  {
    public StringStartsWithFilterOperator(String searchString)
    {
      super(searchString);
    }

    @Override
    public boolean passes(String data)
    {
      return data != null && data.toLowerCase().startsWith(_searchString.toLowerCase());
    }
  }

  private class StringNotBlankFilterOperator extends StringFilterOperator
  {
    public StringNotBlankFilterOperator(String searchString)
    {
      super(searchString);
    }

    @Override
    public boolean passes(String data)
    {
      // The search string is ignored; only whether the field value is non-empty matters.
      return StringUtil.notEmpty(data);
    }
  }


  private class SearchFilter
  {
    private final Method _accessorMethod;
    private final FilterOperator<String> _filterOperator;

    /**
     * The getter is looked up once by name; an unknown name becomes IllegalArgumentException. Only
     * Equals, Contains, StartsWith and NotBlank are mapped, and any other operator is rejected.
     */
    public SearchFilter(String accessorMethodName, String searchString, SearchOperator searchOperator)
    {
      try
      {
        _accessorMethod = ReportDefinition.class.getMethod(accessorMethodName);
      }
      catch(NoSuchMethodException e)
      {
        throw new IllegalArgumentException(accessorMethodName);
      }

      // Both arguments are required; getQuery always supplies non-null text.
      if(searchString != null && searchOperator != null)
      {
        switch(searchOperator)
        {
          case Equals:
            _filterOperator = new StringEqualityFilterOperator(searchString);
            break;
          case Contains:
            _filterOperator = new StringContainsFilterOperator(searchString);
            break;
          case StartsWith:
            _filterOperator = new StringStartsWithFilterOperator(searchString);
            break;
          case NotBlank:
            _filterOperator = new StringNotBlankFilterOperator(searchString);
            break;
          default:
            throw new IllegalArgumentException(searchOperator.name());
        }
      }
      else
      {
        throw new IllegalArgumentException();
      }
    }

    protected boolean passes(ReportDefinition rd)
    {
      try
      {
        // The cast assumes a String getter. Any reflection or cast failure is rethrown unchecked
        // while query results are being added.
        String value = (String)_accessorMethod.invoke(rd);
        return _filterOperator.passes(value);
      }
      catch(Exception e)
      {
        throw new RuntimeException(e);
      }
    }
  }

}
