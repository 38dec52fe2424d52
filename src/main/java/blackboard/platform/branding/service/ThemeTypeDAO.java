/*
 * Loads ThemeType records through the generic SimpleDAO support and adds a lookup by the type
 * column.
 */
package blackboard.platform.branding.service;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.branding.common.ThemeType;

public class ThemeTypeDAO extends SimpleDAO<ThemeType>
{
  private static final String THEME_TYPE_ALIAS = "tt";

  public ThemeTypeDAO()
  {
    super(ThemeType.class);
    // Permission checks for this DAO are keyed on the simple class name "ThemeType".
    getDAOSupport().setPermissionTarget(ThemeType.class.getSimpleName());
  }

  public ThemeType loadByType(String type)
      throws KeyNotFoundException, PersistenceRuntimeException
  {
    // Builds a select over the ThemeType mapping under alias "tt", matches "type" to the argument,
    // and loads a single record.
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(),
        THEME_TYPE_ALIAS);
    query.addWhere("type", type);
    return getDAOSupport().load(query);
  }
}
