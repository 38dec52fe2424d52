package blackboard.platform.branding.service;

import blackboard.persist.Id;
import blackboard.platform.branding.common.ThemeType;

import java.util.List;
import java.util.Map;

public interface ThemeTypeManager
{
  /**
   * Returns all the theme types
   *
   * @return Returns a list of all theme types
   */
  public List<ThemeType> getAllThemeTypes();
  /**
   * Returns all the theme types as a map of ids to their theme types
   *
   * @return Returns all the themeTypes mapped by their id
   */
  public Map<Id, ThemeType> getAllThemeTypesMap();

  /**
   * Returns a theme type by its id
   * @param themeTypeId The Id of the ThemeType to return
   * @return Returns the theme type
   */
  public ThemeType getThemeTypeById(Id themeTypeId);

  /**
   * Returns a theme type by its type
   * @param type
   */
  public ThemeType getThemeTypeByType(String type);

  /**
   * Persists the ThemeType object
   * @param themeType The themeType to be persisted.
   */
  public void saveThemeType(ThemeType themeType);
}
