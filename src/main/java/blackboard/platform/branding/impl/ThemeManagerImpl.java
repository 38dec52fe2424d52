package blackboard.platform.branding.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.branding.BrandingException;
import blackboard.platform.branding.BrandingUtil;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.common.Theme;
import blackboard.platform.branding.service.BrandingManager;
import blackboard.platform.branding.service.BrandingManagerFactory;
import blackboard.platform.branding.service.ThemeDAO;
import blackboard.platform.branding.service.ThemeManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.BrandingFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.Version;
import blackboard.platform.plugin.VersionException;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.ZipUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThemeManagerImpl implements ThemeManager {

  private ThemeDAO _themeDao = null;

  private static final String[] VERIFY_FILE_LIST = { "theme.css", "theme_rtl.css", "theme.properties" };

  private static final String THEME_CSS_FILE = "theme.css";

  @Override
  public Theme getThemebyBrandingId(Id brandingId) throws BrandingException {
    Theme theme;
    try {
      theme = getThemeDao().getThemeByBrandingId(brandingId);
    } catch (KeyNotFoundException e) {

      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.retrieve.bybrandingid"), e);
    } catch (PersistenceRuntimeException e) {

      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.retrieve.bybrandingid"), e);
    }
    return theme;
  }

  /**
   * The DAO is resolved lazily on first use and cached. This is not synchronized, so concurrent
   * first calls may each fetch an instance.
   */
  private ThemeDAO getThemeDao() {
    if (null == _themeDao) {
      _themeDao = ThemeDAO.DEFAULT.getInstance();
    }
    return _themeDao;
  }

  @Override
  public List<Theme> getAllThemes() {

    return getThemeDao().getAllThemes();
  }

  @Override
  public Theme getThemeByThemeId(Id id) throws BrandingException {
    Theme theme;
    try {
      theme = getThemeDao().getThemeByThemeId(id);
    } catch (KeyNotFoundException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.retrieve.byid"), e);
    } catch (PersistenceRuntimeException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.retrieve.byid"), e);
    }
    return theme;
  }

  @Override
  public void deleteThemeById(Id id) throws BrandingException {
    try {
      BrandingManager brandingManager = BrandingManagerFactory.getInstance();
      List<Branding> brandingList = brandingManager.getBrandingsByThemeId(id);
      // Every branding that uses the theme is moved to the "as_default" theme before the theme
      // record and its files are removed. "as_default" itself, which they fall back to, is not
      // deleted.
      Theme defaultTheme = this.getThemeByExtRef("as_default");
      if (defaultTheme.getId().equals(id)) {
        throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.delete.byid"));
      }

      for (Branding branding : brandingList) {
        branding.setThemeId(defaultTheme.getId());
        brandingManager.updateBranding(branding);
      }

      // The theme is loaded before the DAO delete, because its extRef is still needed afterwards
      // to locate the directory.
      Theme theme = getThemeByThemeId(id);
      getThemeDao().deleteThemeByThemeId(id);
      File themeDir = getThemeDir(theme.getExtRef(), false);
      FileUtil.delete(themeDir);
    } catch(KeyNotFoundException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.delete.byid"), e);
    } catch(PersistenceRuntimeException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.delete.byid"), e);
    } catch(FileSystemException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.delete.byid"), e);
    }
  }

  /**
   * This method is to wrap the creating theme operations
   * including theme object storage and theme css pkg storage.
   * @param theme
   * @param tempThemeFileName
   * @throws BrandingException
   */
  @Override
  public void createTheme(Theme theme, File tempThemeFileName) throws BrandingException {
    // ret starts as true, and only the caught persistence, file system, IO and version exceptions
    // set it to false. The duplicate-name BrandingException, a BrandingException from
    // uploadThemeFile, and unchecked exceptions leave ret true, so no cleanup runs for them.
    boolean ret = true;
    try {
      File themeDir = getThemeDir(theme.getExtRef(), false);
      //validate the new theme name in case of same theme name overwrite existed theme
      if (themeDir.exists() && themeDir.list().length > 0) {
        ret = true;
        throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.extRef"));
      }

      // The files are written before the DAO record, so updateThemeExtraProperties can read
      // theme.properties from the newly uploaded package. If the DAO insert fails, the finally
      // block removes those files.
      uploadThemeFile(tempThemeFileName, theme.getExtRef());
      updateThemeExtraProperties(theme);
      getThemeDao().createTheme(theme);
    } catch (KeyNotFoundException e) {
      ret = false;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.create"), e);
    } catch (PersistenceRuntimeException e) {
      ret = false;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.create"), e);
    } catch (FileSystemException e) {
      ret = false;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.uploadtheme.fail"), e);
    } catch (FileNotFoundException e) {
      ret = false;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.create"), e);
    } catch (IOException e) {
      ret = false;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.create"), e);
    } catch (VersionException e) {
      ret = false;
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.create"), e);
    } finally {
      if (!ret) {
        File themeDir = null;
        try {
          // Cleanup resolves the directory with false, the same flag the upload used.
          themeDir = this.getThemeDir(theme.getExtRef(), false);
        } catch (FileSystemException e) {
          // the directory cannot be resolved, so there is nothing to clean up
        }

        if (null != themeDir && FileUtil.exists(themeDir)) {
          FileUtil.delete(themeDir);
        }
      }
    }
  }

  /**
   * Return the theme directory for a provided theme name.
   *
   * @param ext_ref name of theme directory
   * @param isDefault boolean value to indicate the logo root folder
   * @return theme directory
   * @throws FileSystemException error occurred in retrieving theme directory
   */
  private File getThemeDir(String ext_ref, boolean isDefault) throws FileSystemException {
    BrandingFileManager bMgr = (BrandingFileManager) FileSystemServiceFactory.getInstance().getFileManager(Branding.DATA_TYPE);
    File themeDir;
    themeDir = bMgr.getThemeDirectory(ext_ref, isDefault);
    return themeDir;
  }

  private void updateThemeExtraProperties(Theme theme) throws FileNotFoundException, FileSystemException, IOException {

    Properties themeProperties = new Properties();

    FileInputStream theFileInputStream = new FileInputStream(new File(getThemeDir(theme.getExtRef(), theme.getIsDefault()), "theme.properties"));

    try {
      themeProperties.load(theFileInputStream);
    } finally {
      if (theFileInputStream != null) {
        theFileInputStream.close();
      }
    }

    theme.setFrameSize(Theme.FrameSize.getEnum(themeProperties.getProperty("frameSize")));
    String iconSetValue = themeProperties.getProperty("iconSet");
    // An empty or missing iconSet entry maps to null. buildThemePropertiesFile writes a null icon
    // set as an empty string, so the two methods round-trip.
    if (StringUtil.isEmpty(iconSetValue)) {
      theme.setIconSet(null);
    } else {
      theme.setIconSet(Theme.IconSet.getEnum(themeProperties.getProperty("iconSet")));
    }
    theme.setTabAlignment(Theme.TabAlignment.getEnum(themeProperties.getProperty("tabAlignment")));
    theme.setTabStyle(Theme.TabStyleValue.getEnum(themeProperties.getProperty("tabStyle")));
    theme.setCourseNameUsage(Theme.CourseNameUsage.getEnum(themeProperties.getProperty("courseNameUsage")));
  }

  /**
   * This method is to build the properties file for the theme pkg. It contains the <li>
   * Theme Version information<li> Frame Size<li> Icon Set<li> Tab Alignment<li> Tab Style<li>
   * Course Name Usage <li> Existing entries of theme.properties are kept unless overwritten.
   *
   * @throws FileNotFoundException
   * @throws IOException
   */
  private File buildThemePropertiesFile(Theme theme, File themeDir) throws FileNotFoundException, IOException {

    File propertiesFile = new File(themeDir, "theme.properties");

    Properties themeProperties = new Properties();

    if (propertiesFile.exists()) {
      FileInputStream theFileInputStream = new FileInputStream(propertiesFile);

      try {
        themeProperties.load(theFileInputStream);
      } finally {
        if (theFileInputStream != null) {
          theFileInputStream.close();
        }
      }

    }

    // Existing entries loaded from the file are kept, and these keys are overwritten. frameSize,
    // tabAlignment, tabStyle and courseNameUsage must be non-null, or toString throws.
    themeProperties.setProperty("frameSize", theme.getFrameSize().toString());
    Theme.IconSet iconSet = theme.getIconSet();
    String iconSetValue = "";
    if (iconSet != null) {
      iconSetValue = String.valueOf(theme.getIconSet().toString());
      themeProperties.setProperty("iconSet", iconSetValue);
    } else {
      themeProperties.setProperty("iconSet", iconSetValue);
    }
    themeProperties.setProperty("tabAlignment", theme.getTabAlignment().toString());
    themeProperties.setProperty("tabStyle", theme.getTabStyle().toString());
    themeProperties.setProperty("courseNameUsage", theme.getCourseNameUsage().toString());
    Version platFormVersion = PlugInManagerFactory.getInstance().getPlatformVersion();
    // The current platform version is stamped into the file, so a downloaded package passes
    // verifyThemeFiles when it is uploaded again on the same major version.
    themeProperties.setProperty("theme.required.version", platFormVersion.toString());
    // store the properties values to a file
    BbResourceBundle brandingBundle = BundleManagerFactory.getInstance().getBundle("branding");

    StringBuilder themeInfo = new StringBuilder();
    // This text becomes the header comment written by Properties.store. Properties.store adds the
    // leading "#" to the first line only, so the later lines add their own "#  " prefix to stay
    // comments.
    themeInfo.append(brandingBundle.getString("theme.download.source") + ":\n").append(
      "#  " + brandingBundle.getString("theme.properties.theme.name.label") + ": " + theme.getName() + "\n").append(
      "#  " + brandingBundle.getString("theme.properties.reference.name.label") + ": " + theme.getExtRef());

    FileOutputStream theFileOutputStream = new FileOutputStream(propertiesFile);
    try {
      themeProperties.store(theFileOutputStream, themeInfo.toString());
    } finally {
      theFileOutputStream.close();
    }

    return propertiesFile;

  }

  /**
   * This method is to wrap the updating theme operations
   * including theme object storage and theme css pkg storage.
   * @param theme
   * @param tempZipFile
   * @throws BrandingException
   */
  @Override
  public void updateTheme(Theme theme, File tempZipFile) throws BrandingException {
    try {
      // A null zip updates only the database record and leaves the theme's files unchanged.
      if (null != tempZipFile) {
        uploadThemeFile(tempZipFile, theme.getExtRef());
      }
      getThemeDao().updateTheme(theme);
    } catch (KeyNotFoundException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.update"), e);
    } catch (PersistenceRuntimeException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.update"), e);
    } catch (FileSystemException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.uploadtheme.fail"), e);
    } catch (VersionException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.uploadtheme.fail"), e);
    }
  }

  /**
   * @param theme from which consists of the reference name and new property values
   * @return theme css package which build by the specified theme object.
   * @throws BrandingException Group the exceptions thrown from the download operation.
   */
  @Override
  public File downloadThemePackage(Theme theme) throws BrandingException {
    String ext_ref = theme.getExtRef();
    boolean isDefault = theme.getIsDefault();
    FileSystemService fileSysService = FileSystemServiceFactory.getInstance();
    try {
      // get the theme directory
      BrandingFileManager bMgr = (BrandingFileManager) FileSystemServiceFactory.getInstance().getFileManager(Branding.DATA_TYPE);
      File themeDir = bMgr.getThemeDirectory(ext_ref, isDefault);
      File themeTempDir = fileSysService.getTempDirectory();
      // createTempFile has already created an empty file with a unique name, so this exists check
      // always succeeds and the file is deleted before ZipUtil writes the zip.
      File fileToZip = File.createTempFile(ext_ref, ".zip", themeTempDir);
      // remove the zip if it exists
      if (fileToZip.exists()) {
        FileUtil.delete(fileToZip);
      }
      // build the properties files and related to theme
      buildThemePropertiesFile(theme, themeDir);
      // Compress the theme directory to get the theme css pkg.
      ZipUtil.zip(fileToZip, themeDir);
      return fileToZip;
    } catch (FileSystemException e1) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.file.download.fail"), e1);
    } catch (IOException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.file.download.fail"), e);
    }
  }

  private void uploadThemeFile(File fileFullName, String ext_ref) throws BrandingException, VersionException, FileSystemException {
    File tempDir = null;

    try {
        // The target directory is wiped and recreated only once the package is unzipped, verified
        // and merged, so a package that fails verification leaves the theme's files in place.
        File themeDir = getThemeDir(ext_ref, false);

        FileSystemService fileSysService = FileSystemServiceFactory.getInstance();
        // get the temp file directory
        tempDir = new File(fileSysService.getTempDirectory(), fileFullName.getName() + "_tempDir");
        if (!tempDir.exists()) {
            FileUtil.makeDirs(tempDir);
        }
        // unzip the uploaded package into the temp directory
        ZipUtil.unzip(fileFullName, tempDir);
        // delete the file
        FileUtil.delete(fileFullName);
        // verify essential files exist and validate plat form version.
        try {
          verifyThemeFiles(tempDir);
        } catch (BrandingException | IOException | VersionException e) {
          FileUtil.delete(tempDir);
          throw e;
        }
        // merge the css files
        this.mergeThemeCssFiles(tempDir);
        // clean the existing theme directory.
        if (themeDir.exists()) {
            FileUtil.delete(themeDir);
        }

        themeDir.mkdirs();
        // overwrite all files to target dir
        FileUtil.moveDirectory(tempDir, themeDir);
        // remove temp dir
        FileUtil.delete(tempDir);

    } catch (IOException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.file.unzip.fail"), e);
    }
  }

  /**
   * Verify the essential files exist and validate platform version.
   * @param themeDir Directory where theme css files located.
   * @throws BrandingException Group the exceptions thrown.
   */
  private void verifyThemeFiles(File themeDir) throws BrandingException, FileNotFoundException, IOException, VersionException {
    for (String fileName : VERIFY_FILE_LIST) {
      if (!FileUtil.exists(new File(themeDir, fileName))) {
        throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.file.upload.absent", fileName));
      }
    }
    Properties themeProperties = new Properties();
    FileInputStream theFileInputStream = new FileInputStream(new File(themeDir, "theme.properties"));

    try {
      themeProperties.load(theFileInputStream);
    } finally {
      if (theFileInputStream != null) {
        theFileInputStream.close();
      }
    }

    // A package with no theme.required.version entry is always rejected, even when all files in
    // VERIFY_FILE_LIST are present.
    if (null != themeProperties.getProperty("theme.required.version")) {
      Version themeVersion = Version.parse(themeProperties.getProperty("theme.required.version"));
      Version platFormVersion = PlugInManagerFactory.getInstance().getPlatformVersion();
      // Reject themes whose major version is older than the platform major version
      if (platFormVersion.getMajor() > themeVersion.getMajor()) {
        throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.file.upload.versioncheck", String.valueOf(themeVersion),
                String.valueOf(platFormVersion.getMajor())));
      }
    } else {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.file.upload.noversion"));
    }

  }

  /**
   * Merge theme css files into a single theme.css. The @import" rules will be removed.
   *
   * @param themeDir Directory where theme css files located
   * @throws IOException
   */
  private void mergeThemeCssFiles(File themeDir) throws IOException {
    File themeFile = new File(themeDir, THEME_CSS_FILE);
    File themeFileTmp = new File(themeDir, THEME_CSS_FILE + ".tmp");
    String currentLine;
    // Matches only a line that holds a single @import url('...') or url("...") and nothing else.
    // An @import written on the same line as other rules, or without url(...), is copied through
    // unchanged.
    Pattern importPattern = Pattern.compile("\\s*@import\\s*url\\([\"\'](.*)[\"\']\\);\\s*");
    BufferedReader reader = new BufferedReader(new FileReader(themeFile));
    PrintWriter output = new PrintWriter(new BufferedWriter(new FileWriter(themeFileTmp)));
    // write @import files to theme.css and remove @import
    currentLine = reader.readLine();
    Set<String> filesToRemove = new HashSet<String>();
    while (currentLine != null) {
      Matcher m = importPattern.matcher(currentLine);
      if (m.matches()) {
        String fileName = m.group(1);
        // The path is checked before anything is read or later deleted, so a reference outside the
        // theme directory aborts the whole merge with an IOException.
        File importedFile = resolveThemeFile(themeDir, fileName);
        // Imported files are recorded so they can be deleted after the merge. Inlining is one
        // level deep: @import lines inside an imported file are copied as they are.
        filesToRemove.add(fileName);
        BufferedReader cssReader = new BufferedReader(new FileReader(importedFile));
        for (String cssLine = cssReader.readLine(); cssLine != null; cssLine = cssReader.readLine()) {
          output.println(cssLine);
        }
        cssReader.close();
      } else {
        output.println(currentLine);
      }
      currentLine = reader.readLine();
    }
    // close files
    reader.close();
    output.close();
    // delete and rename is not an atomic action
    themeFile.delete();
    themeFileTmp.renameTo(themeFile);
    // delete imported files
    for (String fileName : filesToRemove) {
      new File(themeDir, fileName).delete();
    }
  }

  /**
   * Resolve a file referenced by the theme css, which must lie inside the theme directory.
   */
  private static File resolveThemeFile(File themeDir, String fileName) throws IOException {
    // Resolves an @import path against the theme directory. Comparing canonical paths with a
    // trailing separator appended rejects "../" escapes and sibling directories that share a name
    // prefix: for a base of /t/abc, the file /t/abcd/x.css fails the check because "/t/abcd/" does
    // not start with "/t/abc/".
    File file = new File(themeDir, fileName);
    String basePath = themeDir.getCanonicalPath() + File.separator;
    if (!file.getCanonicalPath().startsWith(basePath)) {
      throw new IOException("Imported css file is outside the theme directory: " + fileName);
    }
    return file;
  }

  @Override
  public Theme getThemeByExtRef(String extRef) throws BrandingException {
    Theme theme;
    try {
      theme = getThemeDao().getThemeByExtRef(extRef);
    } catch (KeyNotFoundException e) {
      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.retrieve.byextref"), e);
    } catch (PersistenceRuntimeException e) {

      throw new BrandingException(BrandingUtil.getLocalizedMessage("error.theme.retrieve.byextref"), e);
    }
    return theme;
  }

}
