/*
 * Keeps the set of courses or organizations, and the categories, that belong to one administrative
 * domain: it writes through stored procedures and reads back through select queries. The
 * constructor picks name stubs from the collection type. Every add or remove method builds a
 * SimpleProcedureQuery named "domain_" plus a stub and a suffix, binds getDomainId() and a course
 * id or category id, and passes it to the inherited runQuery. The read methods run one of three
 * inner select queries the same way and collect the unmarshalled rows with a QueryLoader. The
 * inner queries read the outer instance's type and domain id.
 */
package blackboard.platform.security;

import blackboard.data.ValidationException;
import blackboard.data.category.AdminCategory;
import blackboard.data.category.OrganizationCategory;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.impl.CourseCategoryDbMap;
import blackboard.persist.category.impl.OrganizationCategoryDbMap;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.security.impl.SimpleProcedureQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class CourseCollection extends AdminObjectCollection
{
  /**
   * Only stored and returned here. No query in this class reads this flag, enrollmentValue or
   * checkCategories.
   */
  private boolean checkEnrollment;
  private Course.Enrollment enrollmentValue;

  private boolean checkCategories;

  /**
   * Either "organization" or "course". It names the course procedures (domain_<stub>_cr and
   * domain_<stub>_rm) and the link table in DomainCourseListQuery.
   */
  String _procStub;
  /**
   * Either "org" or "course". It names the category procedures, so an Organization collection
   * calls domain_org_categories_cr.
   */
  String _catProcStub;

  public CourseCollection(Type type)
  {
    super(type);

    // Only Organization gets its own stubs. Any other Type falls to the course names.
    switch (type)
    {
      case Organization:
        _procStub = "organization";
        _catProcStub = "org";
        break;
      default:
        _procStub = "course";
        _catProcStub = "course";
        break;
    }
  }

  /**
   * Getter for property checkCategories.
   * @return Value of property checkCategories.
   */
  public boolean getCheckCategories()
  {
    return checkCategories;
  }

  /**
   * Setter for property checkCategories.
   * @param checkCategories New value of property checkCategories.
   */
  public void setCheckCategories(boolean checkCategories)
  {
    this.checkCategories = checkCategories;
  }

  /**
   * Getter for property checkEnrollment.
   * @return Value of property checkEnrollment.
   */
  public boolean getCheckEnrollment()
  {
    return checkEnrollment;
  }

  /**
   * Setter for property checkEnrollment.
   * @param checkEnrollment New value of property checkEnrollment.
   */
  public void setCheckEnrollment(boolean checkEnrollment)
  {
    this.checkEnrollment = checkEnrollment;
  }

  /**
   * Getter for property enrollmentValue.
   * @return Value of property enrollmentValue.
   */
  public Course.Enrollment getEnrollmentValue()
  {
    return enrollmentValue;
  }

  /**
   * Setter for property enrollmentValue.
   * @param enrollmentValue New value of property enrollmentValue.
   */
  public void setEnrollmentValue(Course.Enrollment enrollmentValue)
  {
    this.enrollmentValue = enrollmentValue;
  }

  public void addCourse(String courseId)
    throws PersistenceException, ValidationException
  {
    // Delegates with a null connection, which is the same connection argument that the other
    // mutators pass to runQuery.
    addCourse(courseId, null);
  }

  public void addCourse(String courseId, Connection con)
    throws PersistenceException, ValidationException
  {
    // For a course collection this calls domain_course_cr with the domain id and the course's
    // string id, not its primary key.
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_" + _procStub + "_cr");

    query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1", DbMapping.Use.INPUT,
                                            DbMapping.Use.NONE, false), getDomainId());
    query.addInputParameter(new DbStringMapping("course_id", "course_id", DbMapping.Use.INPUT, DbMapping.Use.NONE,
                                                false), courseId);
    runQuery(query, con);
  }

  public void removeCourse(String courseId)
    throws PersistenceException, ValidationException
  {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_" + _procStub + "_rm");

    query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1", DbMapping.Use.INPUT,
        DbMapping.Use.NONE, false), getDomainId());
    query.addInputParameter(new DbStringMapping("course_id", "course_id", DbMapping.Use.INPUT, DbMapping.Use.NONE,
        false), courseId);
    // Unlike addCourse, this has no overload that takes a connection, so it always runs with null.
    runQuery(query, null);

  }

  public void addCategory(Id catId)
    throws ValidationException, PersistenceException
  {
    SimpleProcedureQuery query = null;

    query = new SimpleProcedureQuery("domain_" + _catProcStub + "_categories_cr");

    // The parameter name follows the type: Organization binds community_categories_pk1, and every
    // other type binds gateway_categories_pk1. Both use OrganizationCategory.DATA_TYPE.
    if (getType() == Type.Organization)
    {
      query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1", DbMapping.Use.INPUT,
          DbMapping.Use.NONE, false), getDomainId());
      query.addInputParameter(new DbIdMapping("community_categories_pk1", OrganizationCategory.DATA_TYPE,
          "community_categories_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false), catId);
    }

    else
    {
      query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1", DbMapping.Use.INPUT,
          DbMapping.Use.NONE, false), getDomainId());
      query.addInputParameter(new DbIdMapping("gateway_categories_pk1", OrganizationCategory.DATA_TYPE,
          "gateway_categories_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false), catId);
    }

    runQuery(query, null);
  }

  public void removeCategories(List<AdminCategory> cats)
      throws ValidationException, PersistenceException
  {

    // Each category is removed by its own procedure call. If one call throws, the loop stops and
    // later categories are not attempted. An empty list makes no calls.
    for (AdminCategory cat : cats)
    {
      removeCategory(cat.getId());
    }
  }

  public void removeCategory(Id catId)
    throws ValidationException, PersistenceException
  {
    SimpleProcedureQuery query = null;

    query = new SimpleProcedureQuery("domain_" + _catProcStub + "_categories_rm");

    // The parameters mirror addCategory, so the same category id can be added and removed with the
    // matching procedure pair.
    if (getType() == Type.Organization)
    {
      query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1", DbMapping.Use.INPUT,
          DbMapping.Use.NONE, false), getDomainId());
      query.addInputParameter(new DbIdMapping("community_categories_pk1", OrganizationCategory.DATA_TYPE,
          "community_categories_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false), catId);
    }

    else
    {
      query.addInputParameter(new DbIdMapping("domain_pk1", Domain.DATA_TYPE, "domain_pk1", DbMapping.Use.INPUT,
          DbMapping.Use.NONE, false), getDomainId());
      query.addInputParameter(new DbIdMapping("gateway_categories_pk1", OrganizationCategory.DATA_TYPE,
          "gateway_categories_pk1", DbMapping.Use.INPUT, DbMapping.Use.NONE, false), catId);
    }

    runQuery(query, null);
  }

  public List<AdminCategory> getCategories()
    throws PersistenceException, ValidationException
  {
    CategoryListQuery query = new CategoryListQuery();

    // The query must run before QueryLoader is asked for its results. The loader only reads what
    // the run unmarshalled.
    runQuery(query, null);
    return (new QueryLoader<AdminCategory>()).getResults(query);
  }

  public List<Course> getCourseList()
    throws PersistenceException, ValidationException
  {
    DomainCourseListQuery query = new DomainCourseListQuery();

    runQuery(query, null);
    // The rows carry only the five fields mapped in DomainCourseListQuery, not full Course
    // objects.
    return (new QueryLoader<Course>()).getResults(query);

  }

  public List<Course> getCoursesInCollection()
    throws PersistenceException
  {
    // The domain id is captured when the query is built. DomainCourseListQuery, by contrast, reads
    // getDomainId() when the statement is prepared.
    SelectQuery query = new LoadDomainCoursesQuery(getDomainId());
    try
    {
      runQuery(query, null);
    }
    catch (ValidationException e)
    {
      // Wrapping lets this method declare only PersistenceException, unlike the other read
      // methods.
      throw new PersistenceException(e);
    }
    return (new QueryLoader<Course>()).getResults(query);
  }

  /**
   * Loads full course rows, using every column of CourseDbMap, by joining course_main to the
   * domain's collection table.
   */
  private class LoadDomainCoursesQuery
    extends UnmarshallSelectQuery
  {
    private Id domainId;

    /**
     * Creates a query for the courses in the given domain.
     */
    private LoadDomainCoursesQuery(Id domainId)
    {
      this.domainId = domainId;
    }

    /* @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(CourseDbMap.MAP, "c");
    }

    /* @see blackboard.persist.impl.UnmarshallSelectQuery#prepareStatement(java.sql.Connection)
     */
    protected Statement prepareStatement(Connection con)
      throws SQLException
    {
      // For an Organization collection this becomes domain_organization_coll. For all other types
      // it stays domain_course_coll.
      String table =  "domain_course_coll";

      if (CourseCollection.this.getType() == Type.Organization)
        table = "domain_organization_coll";

      // Only the column list and table name are formatted in. The domain id is bound as the single
      // "?" parameter. For a course collection the result reads "select <columns> from course_main
      // c, domain_course_coll d where ...".
      String sqlTemplate = "select %s from course_main c, %s d where c.pk1 = d.course_main_pk1 and d.domain_pk1 = ?";

      StringBuffer sql = new StringBuffer();

      sql.append(String.format(sqlTemplate, (new Object[]{CourseDbMap.MAP.getSelectColumnListSql("c"), table})));

      // The caller of prepareStatement owns the returned statement.
      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, domainId);
      return stmt;
    }
  }

  private class DomainCourseListQuery
    extends UnmarshallSelectQuery
  {
    /**
     * Only these five mapped properties are selected and unmarshalled.
     */
    String _fields[] =
    {"id", "CourseId", "Title", "ServiceLevelType", "StartDate"};
    FilteredDbObjectMap _map = new FilteredDbObjectMap(CourseDbMap.MAP, _fields);

    /* @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map, "cm");
    }

    /* @see blackboard.persist.impl.UnmarshallSelectQuery#prepareStatement(java.sql.Connection)
     */
    protected Statement prepareStatement(Connection con)
      throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      // The link table is domain_<_procStub>, such as domain_course. The domain_pk1 column is left
      // unqualified in the where clause.
      sql.append("select ").append(_map.getSelectColumnListSql("cm"))
      .append(" from course_main cm, domain_"+_procStub+" dc where domain_pk1 = ? ")
      .append(" and cm.pk1 = dc.course_main_pk1 ");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // The domain id is read from the outer collection each time a statement is prepared.
      Bb5Util.setId(stmt, 1, getDomainId());
      return stmt;
    }
  }

  private class CategoryListQuery
    extends UnmarshallSelectQuery
  {
    /**
     * Field initializers run before the constructor body, so _fields is set when the filtered map
     * is built below.
     */
    String _fields[] =
    {"id", "BatchUid", "Title"};
    DbObjectMap _map;

    private CategoryListQuery()
    {
      // The map must match the table that prepareStatement queries: community_categories for
      // Organization, gateway_categories otherwise. Both branches test getType() the same way.
      if (getType() == Type.Organization)
        _map = new FilteredDbObjectMap(OrganizationCategoryDbMap.MAP, _fields);

      else
        _map = new FilteredDbObjectMap(CourseCategoryDbMap.MAP, _fields);
    }

    /* @see blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map, "c");
    }

    /* @see blackboard.persist.impl.UnmarshallSelectQuery#prepareStatement(java.sql.Connection)
     */
    protected Statement prepareStatement(Connection con)
      throws SQLException
    {
      StringBuffer sql = new StringBuffer();

      // Both branches sort by c.title, so getCategories returns the categories in title order.
      if (getType() == Type.Organization)
      {
        sql.append("select ").append(_map.getSelectColumnListSql("c"))
        .append(" from domain_org_categories dc, community_categories c ")
        .append(" where dc.domain_pk1 = ? and ")
        .append(" dc.community_categories_pk1 = c.pk1 ")
        .append(" order by c.title");
      }

      else
      {
        sql.append("select ").append(_map.getSelectColumnListSql("c"))
        .append(" from domain_course_categories dc, gateway_categories c ")
        .append(" where dc.domain_pk1 = ? and ")
        .append(" dc.gateway_categories_pk1 = c.pk1 ")
        .append(" order by c.title");
      }

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, getDomainId());

      return stmt;
    }
  }
}
