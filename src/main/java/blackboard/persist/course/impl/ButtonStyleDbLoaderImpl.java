package blackboard.persist.course.impl;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ButtonStyleDbLoader;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Database loader for the blackboard.data.course.ButtonStyle data bean
 *
 */
public class ButtonStyleDbLoaderImpl extends NewBaseDbLoader<ButtonStyle> implements ButtonStyleDbLoader
{
  /**
   * Loads the ButtonStyle associated with the given Id
   *
   * @param id The id to load by
   * @return The ButtonStyle
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final ButtonStyle loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }


  /**
   * Loads the ButtonStyle associated with the given Id using the given db connection
   *
   * @param id The id to load by
   * @param con Database connection to use, null means to use the default connection
   * @return The ButtonStyle
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public final ButtonStyle loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ButtonStyleDbMap.MAP);
    query.addWhere("id", id);
    // The loaded style is marked complete before it is returned, which the name and shape lookups
    // below also do.
    return setComplete(super.loadObject(query, con));
  }

  /**
   * Loads the ButtonStyle associated with the given criteria
   *
   * @param strName name to load
   * @param eShape shape to load
   * @return The ButtonStyle
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public ButtonStyle loadByNameAndShape(String strName, ButtonStyle.Shape eShape)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByNameAndShape(strName, eShape, null);
  }

  /**
   * Loads the ButtonStyle associated with the given criteria using the given db connection
   *
   * @param strName name to load
   * @param eShape shape to load
   * @param con Database connection to use, null means to use the default connection
   * @return The ButtonStyle
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public ButtonStyle loadByNameAndShape(String strName, ButtonStyle.Shape eShape, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ButtonStyleDbMap.MAP);
    query.addWhere("Name", strName);
    query.addWhere("Shape", eShape);
    return setComplete(super.loadObject(query, con));
  }


  /**
   * Loads the ButtonStyle associated with the given criteria
   *
   * @param strName name to load
   * @param eShape shape to load
   * @param eType type to load
   * @return The ButtonStyle
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public ButtonStyle loadByNameAndShapeAndType(String strName, ButtonStyle.Shape eShape, ButtonStyle.Type eType)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByNameAndShapeAndType(strName, eShape, eType, null);
  }

  /**
   * Loads the ButtonStyle associated with the given criteria using the given db connection
   *
   * @param strName name to load
   * @param eShape shape to load
   * @param eType type to load
   * @param con Database connection to use, null means to use the default connection
   * @return The ButtonStyle
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public ButtonStyle loadByNameAndShapeAndType(String strName, ButtonStyle.Shape eShape, ButtonStyle.Type eType, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ButtonStyleDbMap.MAP);
    // The order of the where clauses does not change the match; all three must be equal.
    query.addWhere("Type", eType);
    query.addWhere("Shape", eShape);
    query.addWhere("Name", strName);
    return setComplete(super.loadObject(query, con));
  }


  /**
   * Loads a list of button styles matching the given type and shape
   *
   * @param eType type to load
   * @param eShape shape to load
   * @return The matching button styles
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<ButtonStyle> loadByTypeAndShape(ButtonStyle.Type eType, ButtonStyle.Shape eShape)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByTypeAndShape(eType, eShape, null);
  }

  /**
   * Loads a list of button styles matching the given type and shape using the given db connection
   *
   * @param eType type to load
   * @param eShape shape to load
   * @param con Database connection to use, null means to use the default connection
   * @return The matching button styles
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<ButtonStyle> loadByTypeAndShape(ButtonStyle.Type eType, ButtonStyle.Shape eShape, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // The key is built from both enum names, so each type and shape pair has its own cache entry.
    // A null type or shape throws NullPointerException here.
    CacheKey ck = new CacheKey("ButtonStyleDbLoader", "loadByTypeAndShape"+eType.toString()+eShape.toString());
    CacheEh cache = _pm.getCache();
    List<ButtonStyle> value = null;
    try {
      // A cache read failure is reported as a PersistenceException and not treated as a miss.
      value = (List<ButtonStyle>)cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from cache.", e);
    }
    // The cached list is returned as it is, so changing it changes what later callers get.
    if(value != null)
      return value;

    SimpleSelectQuery query = new SimpleSelectQuery(ButtonStyleDbMap.MAP);
    query.addWhere("Type", eType);
    query.addWhere("Shape", eShape);
    value = super.loadList(query, con);

    try {
      cache.addEntry(ck, value);
      return value;
    } catch (Exception e) {
      throw new PersistenceException("Error caching object", e);
    }

  }


  public List<ButtonStyle> loadByTypeAndShapeAndDescriptionFilter(ButtonStyle.Type eType, ButtonStyle.Shape eShape, String descriptionFilter)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByTypeAndShapeAndDescriptionFilter(eType, eShape, descriptionFilter, null);
  }

  public List<ButtonStyle> loadByTypeAndShapeAndDescriptionFilter(ButtonStyle.Type eType, ButtonStyle.Shape eShape, String descriptionFilter, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // This result is not cached, unlike loadByTypeAndShape, because the filter varies with each
    // call.
    SimpleSelectQuery query = new SimpleSelectQuery(ButtonStyleDbMap.MAP);
    query.addWhere("Type", eType);
    query.addWhere("Shape", eShape);
    List<ButtonStyle> buttonList = super.loadList(query, con);

    // A null or empty filter returns every style of that type and shape.
    if (StringUtil.isEmpty(descriptionFilter))
    {
      return buttonList;
    }

    //Convert search to lower case
    List<ButtonStyle> filteredList = new ArrayList<ButtonStyle>();
    // The filter is trimmed and lower cased once, so " Blue " matches the description "dark blue".
    descriptionFilter = descriptionFilter.trim().toLowerCase();

    //Perform case insensitive match
    for (ButtonStyle button : buttonList)
    {
      // A style with a null description would throw NullPointerException here.
      String buttonDesc = button.getDescription().toLowerCase();
      if (buttonDesc.contains(descriptionFilter))
      {
        filteredList.add(button);
      }
    }
    return filteredList;
  }

    /**
     * Loads list of button styles that has rectangular shape and no texture and pattern
     *
     * @return list of button styles
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */

    public List<ButtonStyle> loadButtonStyles() throws KeyNotFoundException, PersistenceException
    {
         return loadButtonStyles(null);
    }

    public List<ButtonStyle> loadButtonStyles(Connection con) throws KeyNotFoundException, PersistenceException
    {
        CacheKey ck = new CacheKey("ButtonStyleDbLoader", "loadButtonStyles");
        CacheEh cache = _pm.getCache();
        List<ButtonStyle> value = null;
        try
        {
            value = (List<ButtonStyle>) cache.getValue(ck);
        }
        catch (Exception e)
        {
            throw new PersistenceException("Error retrieving object from cache.", e);
        }
        // This method reads the cache but never adds to it, so every miss goes to the database.
        if (value != null)
        {
            return value;
        }
        LoadButtonStyleQuery query = new LoadButtonStyleQuery();
        // The query's fixed where clause matches only solid, rectangular styles.
        return super.loadList(query, con);
    }

    public List<ButtonStyle> loadAll()
              throws KeyNotFoundException, PersistenceException
    {
      return loadAll(null);
    }

  public List<ButtonStyle> loadAll(Connection con)
              throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("ButtonStyleDbLoader", "loadAll");
    CacheEh cache = _pm.getCache();
    List<ButtonStyle> value = null;
    try {
      value = (List<ButtonStyle>)cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from cache.", e);
    }
    if(value != null)
      return value;
                // With no where clause, every row of the table is loaded and then cached under the
                // single "loadAll" key.
                SimpleSelectQuery query = new SimpleSelectQuery(ButtonStyleDbMap.MAP);
    value = super.loadList(query, con);

    try {
      cache.addEntry(ck, value);
      return value;
    } catch (Exception e) {
      throw new PersistenceException("Error caching object", e);
    }
  }

  /**
   * Set the ButtonStyle to complete status
   */
  private ButtonStyle setComplete(ButtonStyle bstyle)
  {
    bstyle.setComplete();
    return bstyle;
  }

    public class LoadButtonStyleQuery extends UnmarshallSelectQuery
    {
        @Override
        protected DbUnmarshaller createUnmarshaller()
        {
             DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(ButtonStyleDbMap.MAP);
            return um;
        }

        @Override
        protected Statement prepareStatement(Connection con) throws SQLException
        {
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT " + ButtonStyleDbMap.MAP.getSelectColumnListSql());
            sql.append(" FROM " + ButtonStyleDbMap.MAP.getTableName());
            // These literal column values must match the TYPE_MAPPING binding for SOLID and the
            // SHAPE_MAPPING binding for RECTANGULAR in ButtonStyleDbMap.
            sql.append(" WHERE BTTNSTYLS_TYPE= 'solid' ");
            sql.append(" AND SHAPE = 'sq' ");
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            return stmt;
        }
    }
}
