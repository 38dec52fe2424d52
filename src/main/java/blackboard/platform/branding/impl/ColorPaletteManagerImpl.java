/*
 * Stores color palettes as database rows plus a directory of files keyed by each palette's extRef,
 * and keeps the two in step. Create, update and upload take an uploaded zip, unzip it into a temp
 * directory, check it, and move it into the palette directory before the DAO row is written. Where
 * create or copy fails, the palette directory is deleted. Delete first detaches portal brandings
 * that use the palette, then drops the row and its files. Download writes a properties file with a
 * required version into the palette directory and zips the directory.
 */
package blackboard.platform.branding.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.branding.BrandingException;
import blackboard.platform.branding.BrandingUtil;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.common.ColorPalette;
import blackboard.platform.branding.service.ColorPaletteDAO;
import blackboard.platform.branding.service.ColorPaletteManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.BrandingFileManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.Version;
import blackboard.platform.plugin.VersionException;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.persist.PortalBrandingDbLoader;
import blackboard.portal.persist.PortalBrandingDbPersister;
import blackboard.util.CssUtil;
import blackboard.util.FileUtil;
import blackboard.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ColorPaletteManagerImpl implements ColorPaletteManager
{

  /**
   * Created on first use by getColorPaletteDao and reused after that; read the DAO through that
   * method, never this field directly.
   */
  private ColorPaletteDAO _colorPaletteDao = null;

  /**
   * Every uploaded package must contain both of these files, or verifyColorPaletteFiles rejects
   * it.
   */
  private static final String[] VERIFY_FILE_LIST = {
      "colorpalette.css",
      "colorpalette.properties" };

  private ColorPaletteDAO getColorPaletteDao()
  {

    if(null == _colorPaletteDao)
    {
      _colorPaletteDao = ColorPaletteDAO.DEFAULT.getInstance();
    }

    return _colorPaletteDao;
  }

  public List<ColorPalette> getAllColorPalettes()
  {
    return getColorPaletteDao().getAllColorPalettes();
  }

  public ColorPalette getColorPaletteByColorPaletteId(Id id) throws BrandingException
  {
    try
    {
      ColorPalette colorPalette = getColorPaletteDao().getColorPaletteByColorPaletteId(id);
      return colorPalette;
    }
    catch(KeyNotFoundException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.retrieve.byid"), e);
    }
    catch(PersistenceRuntimeException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.retrieve.byid"), e);
    }
  }

  /**
   * The palette id is cleared on every portal branding that uses this palette, and each branding
   * is saved, before the palette row is removed. Then the palette is loaded to get its extRef, the
   * row is deleted, and its directory is deleted. The palette must be read before the delete
   * because its extRef is still needed once the row is gone. Any persistence or file system
   * failure is rethrown as a BrandingException with the delete message.
   */
  public void deleteColorPaletteById(Id id) throws BrandingException
  {
    try
    {
      PortalBrandingDbLoader pbl = PortalBrandingDbLoader.Default.getInstance();
      PortalBrandingDbPersister pbp = PortalBrandingDbPersister.Default.getInstance();

      List<PortalBranding> portalBrandings = pbl.loadByColorPaletteId(id);
      for(PortalBranding branding : portalBrandings)
      {
        branding.setColorPaletteId(null);
        pbp.persist(branding);
      }

      // Besides giving the extRef, this lookup fails with a BrandingException if the id has no
      // palette.
      ColorPalette colorPalette = getColorPaletteByColorPaletteId(id);

      getColorPaletteDao().deleteColorPaletteByColorPaletteId(id);
      File cpDir = getColorPaletteDir(colorPalette.getExtRef(), false);
      FileUtil.delete(cpDir);
    }
    catch(KeyNotFoundException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.delete.byid"), e);
    }
    catch(PersistenceRuntimeException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.delete.byid"), e);
    }
    catch(FileSystemException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.delete.byid"), e);
    }
    catch(PersistenceException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.delete.byid"), e);
    }
    catch(ValidationException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.delete.byid"), e);
    }
  }

  public void createColorPalette(ColorPalette colorPalette, File tempColorPaletteFileName)
      throws BrandingException
  {

    // Starts as true, so cleanup runs only from the catch blocks that set it to false.
    boolean ret = true;
    try
    {
      // check extRef; an existing palette directory must not be removed by the cleanup below
      File cpDir = getColorPaletteDir(colorPalette.getExtRef(), false);
      // A directory that exists but is empty does not block the create; only one holding files
      // counts as a clash.
      if(cpDir.exists() && cpDir.list().length > 0)
      {
        ret = true;
        throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.extRef"));
      }

      // Files go in before the row is inserted. If the insert fails, the palette directory is
      // deleted, so no files are left behind without a row.
      uploadColorPaletteFile(tempColorPaletteFileName, colorPalette.getExtRef());
      getColorPaletteDao().createColorPalette(colorPalette);
    }
    catch(KeyNotFoundException e)
    {
      ret = false;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.create"), e);
    }
    catch(PersistenceRuntimeException e)
    {
      ret = false;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.create"), e);
    }
    catch(FileSystemException e)
    {
      ret = false;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.uploadcolorpalette.fail"), e);
    }
    catch(VersionException e)
    {
      ret = false;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.create"), e);
    }
    finally
    {
      if(ret == false)
      {
        File colorPaletteDir = null;
        try
        {
          // Cleanup looks the directory up with false, the same flag the upload used.
          colorPaletteDir = getColorPaletteDir(colorPalette.getExtRef(), false);
        }
        catch(FileSystemException e)
        {

        }
        if(null != colorPaletteDir && FileUtil.exists(colorPaletteDir))
        {
          FileUtil.delete(colorPaletteDir);
        }
      }
    }
  }

  /**
   * A null zip updates only the database row. Otherwise the package is unpacked over the palette
   * directory first, and the row is written only if that works.
   */
  public void updateColorPalette(ColorPalette colorPalette, File tempZipFile) throws BrandingException
  {
    try
    {
      if(null != tempZipFile)
      {
        uploadColorPaletteFile(tempZipFile, colorPalette.getExtRef());
      }
      getColorPaletteDao().updateColorPalette(colorPalette);

    }
    catch(KeyNotFoundException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.update"), e);
    }
    catch(PersistenceRuntimeException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.update"), e);
    }
    catch(FileSystemException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.uploadcolorpalette.fail"), e);
    }
    catch(VersionException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.uploadcolorpalette.fail"), e);
    }
  }

  /**
   * The files in tempDir become the new palette's files. tempDir is always deleted when the method
   * ends. If the copy or the insert fails, the target palette directory is deleted too.
   */
  public void copyColorPalette(ColorPalette targetColorPalette, File tempDir) throws BrandingException
  {
    boolean ret = true;
    try
    {
      File targetCPDir = getColorPaletteDir(targetColorPalette.getExtRef(), false);

      FileUtil.copyDirectoryFiles(tempDir, targetCPDir);
      getColorPaletteDao().createColorPalette(targetColorPalette);
    }
    catch(FileSystemException e)
    {
      ret = false;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.copy.files",
          targetColorPalette.getExtRef()), e);
    }
    catch(IOException e)
    {
      ret = false;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.copy.files",
          targetColorPalette.getExtRef()), e);
    }
    catch(KeyNotFoundException e)
    {
      ret = false;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.create"), e);
    }
    catch(PersistenceRuntimeException e)
    {
      ret = false;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.create"), e);
    }
    finally
    {
      // This runs on success as well, so callers must not use tempDir after this call.
      FileUtil.delete(tempDir);
      if(ret == false)
      {
        File colorPaletteDir = null;
        try
        {
          colorPaletteDir = getColorPaletteDir(targetColorPalette.getExtRef(), false);
        }
        catch(FileSystemException e)
        {

        }
        if(null != colorPaletteDir && FileUtil.exists(colorPaletteDir))
        {
          FileUtil.delete(colorPaletteDir);
        }
      }
    }
  }

  public ColorPalette getColorPaletteByExtRef(String extRef) throws BrandingException
  {
    try
    {
      return getColorPaletteDao().getColorPaletteByExtRef(extRef);
    }
    catch(KeyNotFoundException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.retrieve.byextref"), e);
    }
    catch(PersistenceRuntimeException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.retrieve.byextref"), e);
    }
  }

  public ColorPalette getColorPaletteByBrandingId(Id brandingId) throws BrandingException
  {
    try
    {
      ColorPalette colorPalette = getColorPaletteDao().getColorPaletteByBrandingId(brandingId);
      return colorPalette;
    }
    catch(KeyNotFoundException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.retrieve.bybrandingid"), e);
    }
    catch(PersistenceRuntimeException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.retrieve.bybrandingid"), e);
    }
  }

  /**
   * Each upload works in its own scratch directory under the service temp directory, named after
   * the upload; for example, palette.zip unpacks into palette.zip_tempDir. The uploaded zip is
   * deleted once it is unpacked, so it cannot be used again even if verification then fails.
   */
  private void uploadColorPaletteFile(File fileFullName, String ext_ref) throws BrandingException, VersionException,
      FileSystemException
  {
    File cpDir = getColorPaletteDir(ext_ref, false);
    try
    {

      FileSystemService fileSysService = FileSystemServiceFactory.getInstance();

      File tempDir = new File(fileSysService.getTempDirectory(), fileFullName.getName() + "_tempDir");

      if(!tempDir.exists())
        FileUtil.makeDirs(tempDir);

      ZipUtil.unzip(fileFullName, tempDir);
      FileUtil.delete(fileFullName);

      // verify files
      try
      {
        verifyColorPaletteFiles(tempDir);
      }
      catch(BrandingException | IOException | VersionException e)
      {
        // The scratch directory is deleted on a failed check so a later upload with the same file
        // name starts empty. An IOException rethrown here is caught by the outer catch and
        // reported as an unzip failure.
        FileUtil.delete(tempDir);
        throw e;
      }

      // The palette directory is filled only after the contents pass verification.
      FileUtil.moveDirectory(tempDir, cpDir);

      FileUtil.delete(tempDir);

    }
    catch(IOException e1)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.file.unzip.fail"), e1);
    }
  }

  /**
   * The flag is passed through to the branding file manager. Create, update, copy and upload pass
   * false, while download and CSS reading pass the palette's own isDefault flag.
   */
  private File getColorPaletteDir(String ext_ref, boolean isDefault) throws FileSystemException
  {
    BrandingFileManager bMgr = (BrandingFileManager) FileSystemServiceFactory.getInstance().getFileManager(
        Branding.DATA_TYPE);
    File colorPaletteDir = bMgr.getColorPaletteDirectory(ext_ref, isDefault);
    return colorPaletteDir;
  }

  /**
   * The file check comes first, so a missing properties file is reported as absent and not as a
   * read error.
   */
  private void verifyColorPaletteFiles(File colorPaletteDir) throws BrandingException, FileNotFoundException,
      IOException, VersionException
  {
    for(String fileName : VERIFY_FILE_LIST)
    {
      if(!FileUtil.exists(new File(colorPaletteDir, fileName)))
      {
        throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.file.upload.absent", fileName));
      }
    }

    Properties cpProperties = new Properties();
    try(FileInputStream in = new FileInputStream(new File(colorPaletteDir, "colorpalette.properties")))
    {
      cpProperties.load(in);
    }
    Version cpVersion = Version.parse(cpProperties.getProperty("colorpalette.required.version"));

    Version platFormVersion = PlugInManagerFactory.getInstance().getPlatformVersion();
    // Only the major numbers are compared, and only a platform that is newer is rejected. For
    // example, platform 9 with a palette that needs 8 fails, but a palette that needs 9 or 10
    // passes.
    if(platFormVersion.getMajor() > cpVersion.getMajor())
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.file.upload.versioncheck",
          String.valueOf(cpVersion), String.valueOf(platFormVersion.getMajor())));
    }
  }

  public File downloadColorPalettePackage(ColorPalette colorPalette) throws BrandingException
  {
    String ext_ref = colorPalette.getExtRef();
    boolean isDefault = colorPalette.getIsDefault();
    FileSystemService fileSysService = FileSystemServiceFactory.getInstance();
    File colorPaletteDir = null;
    File colorPaletteTempDir = null;
    File fileToZip = null;
    try
    {
      BrandingFileManager bMgr = (BrandingFileManager) FileSystemServiceFactory.getInstance().getFileManager(
          Branding.DATA_TYPE);
      colorPaletteDir = bMgr.getColorPaletteDirectory(ext_ref, isDefault);
      colorPaletteTempDir = fileSysService.getTempDirectory();

      // createTempFile only makes a unique name under the temp directory. The empty file it
      // creates is deleted so the zip can be written fresh at that path.
      fileToZip = File.createTempFile(ext_ref, ".zip", colorPaletteTempDir);
      if(fileToZip.exists())
        FileUtil.delete(fileToZip);

      // This writes into the stored palette directory, so the zip carries a required version that
      // the upload check can read back.
      buildColorPalettePropertiesFile(colorPaletteDir);

      ZipUtil.zip(fileToZip, colorPaletteDir);

      return fileToZip;
    }
    catch(FileSystemException e1)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.file.download.fail"), e1);
    }
    catch(IOException e)
    {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.colorpalette.file.download.fail"), e);
    }

  }

  /**
   * Existing keys are kept. Only a missing required version is filled in with the current platform
   * version, and then the whole file is written back.
   */
  private File buildColorPalettePropertiesFile(File colorPaletteDir) throws FileNotFoundException, IOException
  {
    File propertiesFile = new File(colorPaletteDir, "colorpalette.properties");
    Properties colorPaletteProperties = new Properties();
    if(propertiesFile.exists())
    {
      try(FileInputStream in = new FileInputStream(propertiesFile))
      {
        colorPaletteProperties.load(in);
      }
    }

    if(null == colorPaletteProperties.getProperty("colorpalette.required.version"))
    {
      Version platFormVersion = PlugInManagerFactory.getInstance().getPlatformVersion();
      colorPaletteProperties.setProperty("colorpalette.required.version", platFormVersion.toString());
    }

    try(FileOutputStream out = new FileOutputStream(propertiesFile))
    {
      colorPaletteProperties.store(out, "");
    }

    return propertiesFile;
  }

  /**
   * Only three rule names are read from the palette's CSS. A name the CSS lacks is stored as null,
   * and any failure is wrapped in a BrandingException.
   */
  public Map<String, String> getColorPaletteModuleCss(ColorPalette colorPalette) throws BrandingException
  {
    Map<String, String> result = new HashMap<String, String>();
    try
    {
      BrandingFileManager bMgr = (BrandingFileManager) FileSystemServiceFactory.getInstance().getFileManager(
          Branding.DATA_TYPE);
      Map<String, String> css = CssUtil.parseCSS((new File(bMgr.getColorPaletteDirectory(colorPalette.getExtRef(),
          colorPalette.getIsDefault()), "colorpalette.css")).getAbsolutePath());
      result.put("moduleTitle", css.get("moduleTitle"));
      result.put("moduleBody", css.get("moduleBody"));
      result.put("moduleBorder", css.get("moduleBorder"));
    }
    catch(Exception e)
    {
      throw new BrandingException(e);
    }

    return result;
  }
}
