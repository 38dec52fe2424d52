/*
 * Builds a paged, sorted query that joins course_main to course_size and filters on one column,
 * returning CourseSize objects that each carry their Course. The constructor stores the search
 * key, operator and value in the inner query and sets paging and sort, and the DAO runs the result
 * of getQuery. The base query assembles the SQL from the generate methods and calls processRow
 * once per result row. processRow unmarshalls a Course and a CourseSize from the same row and
 * links them.
 */
package blackboard.data.course.size;

import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.impl.BaseSearch;
import blackboard.persist.impl.ChainedDbUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.PagedUnmarshallSelectQuery;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class CourseSizeSearch extends BaseSearch
{
  /**
   * Each filterable field maps to an aliased column: cm for course_main and cs for course_size.
   */
  public static enum SearchKey
  {
    CourseId("cm.course_id"),
    CourseName("cm.course_name"),
    CourseFileSize("cs.size_coursefiles"),
    ProtectedFileSize("cs.size_protectedfiles"),
    LegacyFileSize("cs.size_legacyfiles"),
    TotalFileSize("cs.size_total"),
    SoftLimitSize("cm.soft_limit");
    
    private String _dbColumn;
    
    private SearchKey(String dbColumn)
    {
      _dbColumn = dbColumn;
    }

    public String getDbColumn()
    {
      return _dbColumn;
    }
  }
  
  /**
   * generateOrderByClause looks these constants up by name from the sort string.
   */
  public static enum SortColumn
  {
    CourseId("cm.course_id"),
    CourseName("cm.course_name"),
    CourseFileSize("cs.size_coursefiles"),
    ProtectedFileSize("cs.size_protectedfiles"),
    LegacyFileSize("cs.size_legacyfiles"),
    TotalFileSize("cs.size_total"),
    SoftLimitSize("cm.soft_limit");
    
    private String _dbSortColumn;
    
    private SortColumn(String dbSortColumn)
    {
      _dbSortColumn = dbSortColumn;
    }

    public String getDbSortColumn()
    {
      return _dbSortColumn;
    }
  }
  
  public CourseSizeSearch(SearchKey searchKey, SearchOperator operator, Object value, String sortColumn, boolean ascending, int currentPage, int resultsPerPage)
  {
    _query = new CourseSizeSearchQuery(searchKey, operator, value);
    _query.setAscending(ascending);
    _query.setCurrentPage(currentPage);
    _query.setPageSize(resultsPerPage);
    // A null or empty sort falls back to CourseId; any other unrecognised name is handled later in
    // generateOrderByClause.
    _query.setSort(StringUtil.notEmpty(sortColumn) ? sortColumn : SortColumn.CourseId.name());
    _query.setUsePaging(true);
  }

  public SelectQuery getQuery()
  {
    return _query;
  }
  
  private static class CourseSizeSearchQuery extends PagedUnmarshallSelectQuery
  {
    /**
     * The course side selects and unmarshalls the course map filtered to the listed property
     * names.
     */
    private static final DbObjectMap COURSE_MAP = new FilteredDbObjectMap(CourseDbMap.MAP, new String[] {"id", "CourseId", "Title", "RowStatus", "IsAvailable", "ServiceLevelType", "SoftLimit"});
    private static final DbObjectMap COURSE_SIZE_MAP = AnnotationMappingFactory.getMap(CourseSize.class);
  
    private SearchKey _searchKey;
    private SearchOperator _operator;
    private Object _value;
    private DbUnmarshaller _unmarshaller;
    
    public CourseSizeSearchQuery(SearchKey searchKey, SearchOperator operator, Object value)
    {
      _searchKey = searchKey;
      _operator = operator;
      _value = value;
      _unmarshaller = null;
    }
    
    @Override
    protected String generateSelectColumns()
    {
      return String.format("select %s, %s ", COURSE_MAP.getSelectColumnListSql("cm"), COURSE_SIZE_MAP.getSelectColumnListSql("cs"));
    }

    @Override
    protected String generateFromClause()
    {
      return " from course_main cm inner join course_size cs on ( cm.pk1 = cs.crsmain_pk1 ) ";
    }

    @Override
    protected String generateWhereClause()
    {
      // The SYSTEM course is always excluded. The trailing "and" means each branch below must
      // append a condition; operators that add none throw instead.
      StringBuilder result = new StringBuilder(" where cm.course_id != 'SYSTEM' and ");
      
      if (_searchKey == SearchKey.CourseId || _searchKey == SearchKey.CourseName)
      {
        switch(_operator)
        {
          case Contains:
          case Equals:
          case StartsWith:
            // The value must be a String or the cast fails. It is lowercased and each '!' is
            // doubled because '!' is the escape character. For example, "A_b!" becomes "a_b!!",
            // and the escaping below then turns it into "a!_b!!".
            String value = ((String) _value).toLowerCase().replaceAll("!", "!!");
            
            String escapeChars = null;
            // On SQL Server the column is not wrapped in lower(), and '[' is escaped as well as
            // '_' and '%'.
            if (_bbDatabase.isSqlServer())
            {
              result.append(String.format(" %s like ? escape '!' ", _searchKey.getDbColumn()));
              escapeChars = "([_%\\[])";
            }
            else
            {
              // Other databases lowercase the column so it matches the lowercased value; Oracle
              // uses likec instead of like.
              result.append(String.format("lower( %s ) %s ? escape '!' ", _searchKey.getDbColumn(), _bbDatabase.isOracle() ? "likec" : "like"));
              escapeChars = "([_%])";
            }
            _bindList.add(_operator.formatValue(value.replaceAll(escapeChars, "!$1")));
            break;
          // NotBlank binds no parameter and ignores the value.
          case NotBlank:
            result.append(String.format(" %s is not null ", _searchKey.getDbColumn()));
            break;
          default:
            throw new IllegalArgumentException(String.format("Unsupported search operator %s specified", _operator.name()));
        }
      }
      else
      {
        // Size and soft-limit keys support only =, > and <, and the value is bound exactly as
        // given.
        switch(_operator)
        {
          case Equals:
            result.append(String.format(" %s = ? ", _searchKey.getDbColumn()));
            _bindList.add(_value);
            break;
          case GreaterThan:
            result.append(String.format(" %s > ? ", _searchKey.getDbColumn()));
            _bindList.add(_value);
            break;
          case LessThan:
            result.append(String.format(" %s < ? ", _searchKey.getDbColumn()));
            _bindList.add(_value);
            break;          
          default:
            throw new IllegalArgumentException(String.format("Unsupported search operator %s specified", _operator.name()));              
        }
      }
      
      return result.toString();
    }

    @Override
    protected String generateOrderByClause()
    {
      SortColumn sc = null;
      try
      {
        // valueOf throws IllegalArgumentException for a name that is not a constant, and the query
        // then falls back to CourseId; the constructor guarantees the sort string is never null
        // here.
        sc = SortColumn.valueOf(_sort);
      }
      catch (IllegalArgumentException e)
      {
        sc = SortColumn.CourseId;
      }      
      
      // Ascending appends nothing and relies on the database's default ascending order.
      return String.format(" order by %s %s ", sc.getDbSortColumn(), _ascending ? "" : "desc");
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      return new ChainedDbUnmarshaller(COURSE_MAP.getUnmarshaller("cm"), COURSE_SIZE_MAP.getUnmarshaller("cs"));
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      // initialize unmarshaller from first row
      if (_unmarshaller == null)
      {
        _unmarshaller = createUnmarshaller();
        _unmarshaller.init(getContainer(), rst);
      }
      // The chained unmarshaller returns a list in constructor order, Course first and then
      // CourseSize, which the two casts depend on.
      List<Object> result = (List<Object>)_unmarshaller.unmarshall();
      Course c = (Course)result.get(0);
      CourseSize cs = (CourseSize)result.get(1);
      cs.setCourse(c);
      addResult(cs);
    }
  }
}
