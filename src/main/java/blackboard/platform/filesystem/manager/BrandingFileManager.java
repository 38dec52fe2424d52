/*
 * Maps portal branding ids, themes and color palettes to disk directories and web prefixes.
 * Per-branding files live at <VI data dir>/branding/<id>, and the web root mirrors this as
 * /branding/<id>/. Themes and palettes depend on isDefault: default ones sit under the Blackboard
 * directory's docs folder, custom ones under the VI data directory's branding folder. A single
 * theme or palette is a child folder named by its external reference. Every method catches any
 * exception and rethrows FileSystemException with a message key.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.FileUtilEx;

import java.io.File;

/**
 * Manages branding-related files.
 */
public class BrandingFileManager
    extends AbstractFileManager
{
  @Override
  public String getWebRootDirectory(Id portalBrandingId) throws FileSystemException
  {
    StringBuilder webBrandingDir = new StringBuilder();
    try
    {
      // The prefix is absolute from the web root and does not depend on any course. Any failure
      // here comes from the id, for example when it is null.
      webBrandingDir.append('/');
      webBrandingDir.append("branding");
      webBrandingDir.append('/');
      webBrandingDir.append(portalBrandingId.toExternalString());
      webBrandingDir.append('/');
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.branding");
      throw new FileSystemException(errMsg, e);
    }

    return webBrandingDir.toString();
  }

  /**
   * Get the directory where this Portal Branding object's files are located.
   */
  @Override
  public File getRootDirectory(Id portalBrandingId) throws FileSystemException
  {
    try
    {
      // Branding data hangs off the VI data directory rather than a course root, so no course
      // lookup is needed.
      File fBrandingDir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(),
          "branding");

      fBrandingDir = new File(fBrandingDir, portalBrandingId.toExternalString());
      FileUtilEx.mkdirs(fBrandingDir);

      return fBrandingDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.branding");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Get the theme directory that the theme distribution files can be extracted to.
   */
  public File getThemeDirectory(String ext_ref, boolean isDefault) throws FileSystemException
  {
    try
    {
      // getThemesDirectory has already asked for the parent to be created, so only the leaf folder
      // may be missing.
      File fThemeDir = new File(getThemesDirectory(isDefault), ext_ref);
      if (!fThemeDir.exists())
      {
        // The boolean returned by mkdirs is not inspected; the File is returned either way.
        fThemeDir.mkdirs();
      }
      return fThemeDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.theme");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Get the directory of a single color palette.
   */
  public File getColorPaletteDirectory(String ext_ref, boolean isDefault)
      throws FileSystemException
  {
    try
    {
      // The palette folder sits under the palettes root chosen by isDefault, for example <VI data
      // dir>/branding/colorpalettes/<ext_ref> when isDefault is false.
      File fPaletteDir = new File(getColorPalettesDirectory(isDefault),
          ext_ref);
      if (!fPaletteDir.exists())
      {
        fPaletteDir.mkdirs();
      }
      return fPaletteDir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.branding");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Get the color palette directory where the color information is stored.
   */
  public File getColorPalettesDirectory(boolean isDefault)  throws FileSystemException
  {
    try
    {
      // isDefault picks the install-wide directory for default palettes and the VI data directory
      // for custom ones.
      File root = isDefault ? ConfigurationServiceFactory.getInstance().getBlackboardDir()
          : FileSystemServiceFactory.getInstance().getVIDataDirectory();
      // For isDefault true the relative path is docs/colorpalettes/, otherwise
      // branding/colorpalettes/. File normalizes the trailing separator away.
      String path = (isDefault ? "docs" : "branding")
          + File.separatorChar;
      path = path + "colorpalettes" + File.separatorChar;
      File dir = new File(root, path);
      FileUtilEx.mkdirs(dir);
      return dir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.branding");
      throw new FileSystemException(errMsg, e);
    }
  }

  /**
   * Get the directory where themes are stored.
   */
  public File getThemesDirectory(boolean isDefault) throws FileSystemException
  {
    try
    {
      // Same root choice as the palette method; only the final segment differs.
      File root = isDefault ? ConfigurationServiceFactory.getInstance().getBlackboardDir()
          : FileSystemServiceFactory.getInstance().getVIDataDirectory();
      String path = (isDefault ? "docs" : "branding")
          + File.separatorChar;
      // Example: with isDefault false, the result is <VI data dir>/branding/themes.
      path = path + "themes" + File.separatorChar;
      File dir = new File(root, path);
      FileUtilEx.mkdirs(dir);
      return dir;
    }
    catch (Exception e)
    {
      String errMsg = buildMessage("filesys.err.dir.branding");
      throw new FileSystemException(errMsg, e);
    }
  }
}
