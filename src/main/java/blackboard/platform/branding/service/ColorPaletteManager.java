package blackboard.platform.branding.service;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.branding.BrandingException;
import blackboard.platform.branding.common.ColorPalette;
import blackboard.platform.branding.common.ThemeType;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Manages color palettes together with their CSS files. Create, update and copy also take a file
 * holding the previewed tokens.css. Copy builds a new palette from an existing one's values rather
 * than changing that palette.
 */
public interface ColorPaletteManager
{
  /**
   * Returns the ColorPalette for the passed Branding Id
   *
   * @param id
   */
  @Transaction
  public ColorPalette getColorPaletteByBrandingId(Id id)
      throws BrandingException;

  @Transaction
  public List<ColorPalette> getAllColorPalettes() throws BrandingException;

  /**
   * Gets the color palette by its Id
   *
   * @param colorPaletteId
   * @throws blackboard.platform.branding.BrandingException
   */
  @Transaction
  public ColorPalette getColorPaletteByColorPaletteId(Id colorPaletteId)
  throws BrandingException;

  /**
   * Deletes a color palette by its id
   *
   * @param colorPaletteId
   * @throws blackboard.platform.branding.BrandingException
   */
  @Transaction
  public void deleteColorPaletteById(Id colorPaletteId)
  throws BrandingException;

  /**
   * Creates a color palette
   * @param colorPalette The color palette TO persist
   * @param file a file containing the previewed tokens.css file
   * @throws blackboard.platform.branding.BrandingException
   */
  @Transaction
  public void createColorPalette(ColorPalette colorPalette, File file) throws BrandingException;

  /**
   * Updates a color palette.
   *
   * @param colorPalette The color palette TO persist
   * @throws blackboard.platform.branding.BrandingException
   */
  @Transaction
  public void updateColorPalette(ColorPalette colorPalette, File file) throws BrandingException;

  /**
   * Retrieves a color palette by its extRef
   * @param extRef
   * @throws blackboard.platform.branding.BrandingException
   */
  @Transaction
  public ColorPalette getColorPaletteByExtRef(String extRef) throws BrandingException;

  /**
   * Create a new color palette from the passed in color palette
   * @param fromColorPalette The color palette with all of the previous
   * values set for the new color palette.
   * @param file a file containing the previewed tokens.css file
   */
  @Transaction
  public void copyColorPalette(
      ColorPalette fromColorPalette,
      File file) throws BrandingException;


  /**
   * Downloads color palette package from server.
   * @param colorPalette
   * @return Zip file location of the color palette package data.
   */
  @Transaction
  public File downloadColorPalettePackage(ColorPalette colorPalette) throws
      BrandingException;

  public Map<String, String> getColorPaletteModuleCss(
      ColorPalette colorPalette, ThemeType themeType) throws
      BrandingException;

  /**
   * Returns the CSS file of the color palette for the theme type.
   *
   * @param colorPalette
   * @param type
   */
  public File getCssFile(ColorPalette colorPalette, ThemeType type) throws
      BrandingException;

  /**
   * Retrieves the CSS Location of the brand folder.
   * @param colorPalette
   * @param type
   * @throws blackboard.platform.branding.BrandingException
   */
  public String getCssLocation(ColorPalette colorPalette, ThemeType type)
      throws BrandingException;

  /**
    * Generates css file from a template
    * @param colorPalette
    * @param type
    * @throws blackboard.platform.branding.BrandingException
    */
   public void generateCssFileFromTemplate(ColorPalette colorPalette, ThemeType type)
       throws BrandingException;

}
