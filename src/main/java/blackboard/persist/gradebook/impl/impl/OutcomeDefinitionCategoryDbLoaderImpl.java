/*
 * Loads gradebook categories (outcome definition categories) by id, by course and title, or as a
 * per-course list sorted by name. It also reports whether a category is still used by any outcome
 * definition. The single-object lookups build a SimpleSelectQuery against
 * OutcomeDefinitionCategoryDbMap. The course list uses a hand-written SQL query and unmarshals
 * each row with the same map. Every overload without a connection passes null to the overload that
 * takes one.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.OutcomeDefinitionCategoryDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class OutcomeDefinitionCategoryDbLoaderImpl
  extends NewBaseDbLoader<OutcomeDefinitionCategory>
  implements OutcomeDefinitionCategoryDbLoader
{
  
  public OutcomeDefinitionCategoryDbLoaderImpl()
  {
    super();
  }

  
  public OutcomeDefinitionCategory loadById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public OutcomeDefinitionCategory loadById(Id id, Connection conn)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionCategoryDbMap.MAP);
    // Filters by the mapped property name "id", not by a column name; the map resolves it to its
    // column.
    query.addWhere("id", id);
    return (OutcomeDefinitionCategory)super.loadObject(query, conn);
  }

  /**
   * Loads the Outcome Definition Category in the course with the specified title
   * @return The Outcome Definition Category
   */
  public OutcomeDefinitionCategory loadByCourseIdAndTitle(Id courseId, String title)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseIdAndTitle(courseId, title, null);
  }

  /**
   * Loads the Outcome Definition Category in the course with the specified title
   * @return The Outcome Definition Category
   */
   public OutcomeDefinitionCategory loadByCourseIdAndTitle(Id courseId, String title, Connection conn)
      throws KeyNotFoundException, PersistenceException
   {
     SimpleSelectQuery query = new SimpleSelectQuery(OutcomeDefinitionCategoryDbMap.MAP);
     query.addWhere("courseId", courseId);
     // Both filters apply together, so the result is the category whose course and title both
     // match.
     query.addWhere("title", title);
     return (OutcomeDefinitionCategory)super.loadObject(query, conn);
   }  
   
  public List<OutcomeDefinitionCategory> loadByCourseId(Id courseId)
  	throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }
  
  /**
   * Loads the Outcome Definition Categories in the course, ordered by name
   * @return list of Outcome Definition Categories
   */
  public List<OutcomeDefinitionCategory> loadByCourseId(Id courseId, Connection conn)
    throws KeyNotFoundException, PersistenceException
  {
    LoadByCourseIdQuery query =
      new LoadByCourseIdQuery(courseId);
    return (List<OutcomeDefinitionCategory>)super.loadList(query, conn);
  }
  
  public boolean isInUse(Id categoryId) throws KeyNotFoundException,
  	PersistenceException
  {
    return isInUse (categoryId, null);
  }

  public boolean isInUse(Id categoryId, Connection conn)
    throws KeyNotFoundException, PersistenceException
  {
    // Delegates to the outcome definition loader looked up from the persistence manager. The
    // category counts as in use when at least one definition points at it, and an empty list gives
    // false.
    OutcomeDefinitionDbLoader odLoader = (OutcomeDefinitionDbLoader)_pm.
      getLoader("OutcomeDefinitionDbLoader");
          
    List<OutcomeDefinition> odList = odLoader.loadByCategoryId(categoryId, conn);
    
    return 0 < odList.size();  
  }  
  
  public class LoadByCourseIdQuery extends SelectQuery
  {
    private Id _courseId;
    /**
     * The alias is shared by the select-column list, the FROM clause, the WHERE and ORDER BY, and
     * the unmarshaller, so changing it in one place changes all of them together.
     */
    private String _tableAlias = "o";

    DbBbObjectMapUnmarshaller _categoryUnmarshaller;


    public LoadByCourseIdQuery(Id courseId)
    {
      _courseId = courseId;
    }

    protected Statement prepareStatement(Connection conn)
        throws SQLException
    {
      StringBuffer sqlColumns = new StringBuffer();
      StringBuffer sql = new StringBuffer();

      sqlColumns.append(OutcomeDefinitionCategoryDbMap.MAP.getSelectColumnListSql(_tableAlias));
      sql.append("select " + sqlColumns.toString());
      sql.append(" from " + OutcomeDefinitionCategoryDbMap.MAP.getTableName() + " " + _tableAlias);
      sql.append(" where " + _tableAlias + ".crsmain_pk1 = ? ");
      // Sorting on upper(name) orders titles without regard to case, so "apple" and "Apple" sort
      // together ahead of "Banana".
      sql.append(" order by upper(" + _tableAlias + ".name)");

      PreparedStatement stmt = conn.prepareStatement(sql.toString());
      // The only bind parameter is position 1, the course id in the WHERE clause.
      Bb5Util.setId(stmt, 1, _courseId);
      return stmt;
    }

    protected void processRow(ResultSet rst)
        throws SQLException, PersistenceException
    {
      // The unmarshaller is created on the first row because it needs the result set to
      // initialise. Later rows reuse it.
      if (null == _categoryUnmarshaller)
      {
        _categoryUnmarshaller =
          new DbBbObjectMapUnmarshaller(OutcomeDefinitionCategoryDbMap.MAP, _tableAlias);
        _categoryUnmarshaller.init(getContainer(), rst);
      }

      OutcomeDefinitionCategory category = (OutcomeDefinitionCategory)_categoryUnmarshaller.unmarshall();      

      addResult(category);
    }
  }  
}
