/*
 * Serves theme types from one ThemeTypeDAO held by the manager. Lookups by id or by type string
 * turn KeyNotFoundException into the unchecked PersistenceRuntimeException, so callers need not
 * declare it. getAllThemeTypesMap builds on getAllThemeTypes.
 */
package blackboard.platform.branding.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.branding.common.ThemeType;
import blackboard.platform.branding.service.ThemeTypeDAO;
import blackboard.platform.branding.service.ThemeTypeManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Theme type operations on a {@link ThemeTypeDAO}.
 */
public class ThemeTypeManagerImpl implements ThemeTypeManager
{
  private final ThemeTypeDAO _dao = new ThemeTypeDAO();

  @Override
  public List<ThemeType> getAllThemeTypes()
  {
    return _dao.loadAll();
  }

  @Override
  public Map<Id, ThemeType> getAllThemeTypesMap()
  {
    // LinkedHashMap keeps the order loadAll returned; if two types share an id, the later one
    // stays in the map.
    Map<Id, ThemeType> map = new LinkedHashMap<Id, ThemeType>();
    for (ThemeType themeType : getAllThemeTypes())
    {
      map.put(themeType.getId(), themeType);
    }
    return map;
  }

  @Override
  public ThemeType getThemeTypeById(Id themeTypeId)
  {
    try
    {
      return _dao.loadById(themeTypeId);
    }
    catch (KeyNotFoundException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  @Override
  public ThemeType getThemeTypeByType(String type)
  {
    try
    {
      // Looks the type up by its type string rather than its id; an unknown string throws the same
      // way an unknown id does.
      return _dao.loadByType(type);
    }
    catch (KeyNotFoundException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  @Override
  public void saveThemeType(ThemeType themeType)
  {
    _dao.persist(themeType);
  }
}
