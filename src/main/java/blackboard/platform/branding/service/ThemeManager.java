package blackboard.platform.branding.service;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.branding.BrandingException;
import blackboard.platform.branding.common.Theme;

import java.io.File;
import java.util.List;

/**
 * This manager interacts with themes stored in the database
 */
public interface ThemeManager
{
  /*
   * Directory name for original themes.
   */
  public static final String ORIGINAL_THEME_DIR = "__orig__";
  
  /**
   * Lookups here declare only BrandingException, whereas ThemeDAO declares KeyNotFoundException
   * and PersistenceRuntimeException.
   */
  @Transaction
  public Theme getThemebyBrandingId(Id id) throws BrandingException;
  @Transaction
  public List<Theme> getAllThemes() throws BrandingException;
  @Transaction
  public Theme getThemeByThemeId(Id themeId) throws BrandingException;
  /**
   * Unlike ThemeDAO, create and update below take the theme zip file along with the Theme.
   */
  @Transaction
  public void deleteThemeById(Id themeId) throws BrandingException;
  
  /**
   * Create a new theme and store it in the database.
   * @param theme
   * @param themeZipFile
   * @throws BrandingException
   */
  @Transaction
  public void createTheme(Theme theme, File themeZipFile) 
      throws BrandingException;

  /**
   * Update an existing theme and store it in the database.
   * @param theme
   * @throws BrandingException
   */
  @Transaction
  public void updateTheme(Theme theme, File themeZipFile) 
      throws BrandingException;
  
  /**
   * Downloads a zipped theme from server.
   * @param theme
   * @return Zip file of the theme.
   */
  @Transaction
  public File downloadThemePackage(Theme theme) throws BrandingException;
  
  /**
   * Retrieves a theme by its extRef
   * @param extRef
   * @throws blackboard.platform.branding.BrandingException
   */
  @Transaction
  public Theme getThemeByExtRef(String extRef) throws BrandingException;}
