/*
 * Factory methods that build preset UserSearch and CourseSearch objects, each making a new search
 * and setting the parameters its case needs, plus one string builder for a status ORDER BY clause.
 * The course list and catalog searches share addSearchParameters, which adds the key filter and
 * the creation-date filter only when their inputs are given, so fields left blank leave the search
 * unrestricted on them. Each call returns a fresh search, so callers can add further parameters
 * without affecting other searches.
 */
package blackboard.persist;

import blackboard.data.course.Course.ServiceLevel;
import blackboard.persist.course.CourseSearch;
import blackboard.persist.user.UserSearch;
import blackboard.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Builds the common user and course searches, and the ORDER BY clause that sorts by status.
 */
public class SearchHelper
{
  /**
   * An ORDER BY clause that sorts enabled rows before disabled ones and, within each, available
   * rows before unavailable ones; descending reverses both.
   */
  public static String generateOrderByStatusClause(String alias, String rowStatusColumn, String availableColumn,
                                                   boolean ascending)
  {
    // The two columns always sort in opposite directions; e.g. alias "c", columns "row_status" and
    // "available_ind", ascending true gives " order by c.row_status asc, c.available_ind desc ",
    // with leading and trailing spaces so it can be appended straight onto a query.
    return " order by " + alias + "." + rowStatusColumn + (ascending ? " asc, " : " desc, ") + alias + "."
           + availableColumn + (ascending ? " desc " : " asc ");
  }

  public static UserSearch getNameSearch(UserSearch.SearchKey key, SearchOperator op, String value)
  {
    UserSearch search = new UserSearch();
    search.setNameParameter(key, op, value);
    return search;
  }

  public static UserSearch getEnrollmentSearch(int count, SearchOperator op, boolean course)
  {
    UserSearch search = new UserSearch();
    search.setEnrollmentParameter(count, op, course);
    return search;
  }

  public static UserSearch getLoginDateSearch(SearchOperator op, Calendar value)
  {
    UserSearch search = new UserSearch();
    search.setLoginDateParameter(op, value);
    return search;
  }

  public static UserSearch getRoleSearch(List<String> list)
  {
    UserSearch search = new UserSearch();
    search.setRoleParameter(list);
    return search;
  }

  /**
   * A name search limited to the users active within the given number of days.
   */
  public static UserSearch getLastAccessSearch(UserSearch.SearchKey key, SearchOperator op, String value,
                                               String activeparameter)
  {
    // Reuses the name search and adds the activity filter to that same object, so a user must
    // match both the name condition and the activity window.
    UserSearch search = getNameSearch(key, op, value);
    search.setActivityParameter(activeparameter);
    return search;
  }

  public static CourseSearch getInfoSearch(CourseSearch.SearchKey key, SearchOperator op, String value,
                                           ServiceLevel serviceLevel)
  {
    CourseSearch search = new CourseSearch();
    search.setServiceLevel(serviceLevel);
    // SearchParameter takes key, value, operator in that order, unlike this method's key,
    // operator, value arguments.
    search.addSearchParameter(new CourseSearch.SearchParameter(key, value, op));
    return search;
  }

  public static CourseSearch getInstructorSearch(SearchOperator op, String value, ServiceLevel serviceLevel)
  {
    return getInfoSearch(CourseSearch.SearchKey.Instructor, op, value, serviceLevel);
  }

  public static CourseSearch getDateCreatedSearch(SearchOperator op, Date value, ServiceLevel serviceLevel)
  {
    CourseSearch search = new CourseSearch();
    search.setServiceLevel(serviceLevel);
    // Same shape as getInfoSearch, but the value is passed on as a Date rather than text.
    search.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.DateCreated, value, op));
    return search;
  }

  /**
   * The course search of the course lists: disabled courses included, entitlement checked,
   * integrated courses left out.
   */
  public static CourseSearch getViewCoursesSearch(CourseSearch.SearchKey key, SearchOperator op, String value,
                                                  SearchOperator dateOp, Date createdDate, ServiceLevel serviceLevel)
  {
    return getViewCoursesSearch(key, op, value, dateOp, createdDate, serviceLevel, false, true, false);
  }

  /**
   * A course search on the key's value, when one is given, and on the creation date, when one is
   * given.
   */
  public static CourseSearch getViewCoursesSearch(CourseSearch.SearchKey key, SearchOperator op, String value,
                                                  SearchOperator dateOp, Date createdDate, ServiceLevel serviceLevel,
                                                  boolean bFilterRowStatus, boolean bCheckDomainEntitlement,
                                                  boolean displayIntegrated)
  {
    CourseSearch search = new CourseSearch();
    search.setServiceLevel(serviceLevel);
    addSearchParameters(search, key, op, value, dateOp, createdDate);
    if (bFilterRowStatus)
    {
      // Row status is filtered only on request here, whereas the catalog search below adds this
      // filter in every case.
      search.addRowStatusParameter();
    }
    if (bCheckDomainEntitlement)
    {
      search.addEntitlementParameter();
    }
    // Added on every call with the flag passed on, unlike the two conditional filters above, so
    // the integrated-course choice is always stated.
    search.addIntegratedCourseParameter(displayIntegrated);
    return search;
  }

  /**
   * The course search of the catalog: enabled courses of the category, when one is given.
   */
  public static CourseSearch getViewCatalogSearch(CourseSearch.SearchKey key, SearchOperator op, String value,
                                                  SearchOperator dateOp, Date createdDate, Id categoryId,
                                                  ServiceLevel serviceLevel)
  {
    CourseSearch search = new CourseSearch();
    search.setServiceLevel(serviceLevel);
    addSearchParameters(search, key, op, value, dateOp, createdDate);
    // The category filter is built with a null operator and the Id itself as the value, and is
    // left out entirely when no category is given.
    if (categoryId != null)
    {
      search.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.CategoryId, categoryId, null));
    }
    search.addRowStatusParameter();
    return search;
  }

  private static void addSearchParameters(CourseSearch search, CourseSearch.SearchKey key, SearchOperator op,
                                          String value, SearchOperator dateOp, Date createdDate)
  {
    // A key without a value that StringUtil.notEmpty accepts adds no filter, so choosing a key but
    // leaving its field blank searches on the date alone, or on nothing.
    if (key != null && StringUtil.notEmpty(value))
    {
      search.addSearchParameter(new CourseSearch.SearchParameter(key, value, op));
    }
    // Both parts are needed: a date with no operator is dropped, and so is an operator with no
    // date.
    if (createdDate != null && dateOp != null)
    {
      search.addSearchParameter(new CourseSearch.SearchParameter(CourseSearch.SearchKey.DateCreated, createdDate, dateOp));
    }
  }
}
