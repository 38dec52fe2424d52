/*
 * Declares the persistence operations for themes: listing all of them, loading one by theme id,
 * branding id or external reference, and creating, updating or deleting one by theme id. Callers
 * share the single ThemeDaoImpl held by DEFAULT through getInstance.
 */
package blackboard.platform.branding.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.branding.common.Theme;
import blackboard.platform.branding.impl.ThemeDaoImpl;

import java.util.List;

public abstract interface ThemeDAO
{
  public abstract List<Theme> getAllThemes();

  /**
   * Every method except getAllThemes declares KeyNotFoundException and
   * PersistenceRuntimeException, so callers of these lookups and writes must handle both.
   */
  public abstract Theme getThemeByThemeId(Id themeId)
    throws KeyNotFoundException, PersistenceRuntimeException;

  public abstract void deleteThemeByThemeId(Id themeId)
    throws KeyNotFoundException, PersistenceRuntimeException;

  public abstract void createTheme(Theme theme)
    throws KeyNotFoundException, PersistenceRuntimeException;

  public abstract void updateTheme(Theme theme)
    throws KeyNotFoundException, PersistenceRuntimeException;

  public abstract Theme getThemeByBrandingId(Id BrandingId)
    throws KeyNotFoundException, PersistenceRuntimeException;

  public abstract Theme getThemeByExtRef(String extRef)
    throws KeyNotFoundException, PersistenceRuntimeException;
  /**
   * Holds one ThemeDaoImpl, created when DEFAULT is first loaded; getInstance always returns it.
   */
  public static class DEFAULT {
    private static final ThemeDAO _themeDAO = new ThemeDaoImpl();
    public static ThemeDAO getInstance() {
      return DEFAULT._themeDAO;
    }
  }
}
