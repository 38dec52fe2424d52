package blackboard.portal.persist.impl;

import blackboard.base.BbList;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.LayoutUIStyle;
import blackboard.portal.persist.LayoutUIStyleDbLoader;

import java.sql.Connection;

public class LayoutUIStyleDbLoaderImpl extends NewBaseDbLoader implements LayoutUIStyleDbLoader
{
  /**
   * Load a layout UI style by its UI style name.
   *
   * @param uiStyleId The UI style to look up.
   */
  public final LayoutUIStyle loadByUIStyle(String uiStyleId)
  throws KeyNotFoundException, PersistenceException
  {
    return loadByUIStyle(uiStyleId, null);
  }

  /**
   * Load a layout UI style by its UI style name.
   *
   * @param uiStyleId The UI style to look up.
   * @param connection The connection to use.
   */
  public final LayoutUIStyle loadByUIStyle(String uiStyleId, Connection connection)
  throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LayoutUIStyleDbMap.MAP);
    // "UiStyle" is the logical name of the layout_ui_style column. Only one object is loaded from
    // the match.
    query.addWhere("UiStyle", uiStyleId);

    return (LayoutUIStyle)super.loadObject(query, connection);
  }

  /**
   * Load a layout UI style by Id.
   *
   * @param id The Id of the object to load.
   */
  public final LayoutUIStyle loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Load a layout UI style by Id.
   *
   * @param id The Id of the object to load.
   * @param connection The connection to use.
   */
  public final LayoutUIStyle loadById(Id id, Connection connection)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LayoutUIStyleDbMap.MAP);
    // "id" is the logical name that LayoutUIStyleDbMap binds to pk1.
    query.addWhere("id", id);

    return (LayoutUIStyle)super.loadObject(query, connection);
  }

  /**
   * Load all layout UI styles, ordered by label.
   */
  public final BbList loadAll()
    throws KeyNotFoundException, PersistenceException
  {
    return loadAll((Connection)null);
  }


  /**
   * Load all layout UI styles, ordered by label.
   *
   * @param connection The connection to use.
   */
  public final BbList loadAll(Connection connection)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(LayoutUIStyleDbMap.MAP);
    // Sorted by the stored label key. The localized order seen by users can therefore differ.
    query.addOrderBy("Label");

    return (BbList)super.loadList(query, connection);
  }

}
