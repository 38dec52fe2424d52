/*
 * Packages an installed locale's resource directory as a language pack zip. The constructor fixes
 * the source directory under the configured locale root and creates a fresh temp directory. export
 * then runs the steps in order: copy the locale directory into the temp directory under the locale
 * code, write the manifest at the temp root, re-read it through the package-definition reader, and
 * zip the whole temp directory into the session's export directory. The steps share the selected
 * locale, the temp directory and the session directory as fields.
 */
package blackboard.platform.intl;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.intl.langpack.LanguagePackXmlDef;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.BadPackageDefException;
import blackboard.platform.session.BbSession;
import blackboard.util.FileUtil;
import blackboard.util.FileUtilEx;
import blackboard.util.ZipUtil;
import blackboard.xml.XmlUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Exports an installed locale's resource files into a language pack package:
 * copies the locale directory to a temp directory, writes a manifest and zips
 * it all up into a zip file.
 */

public class LanguagePackExporter
  implements LanguagePackXmlDef
{
  /**
   * Null unless the locale directory existed when setSelectedLocale ran. export refuses to run
   * while it is null.
   */
  private String _localeToExport = null;
  private File _manifest = null;
  private File _systemLocaleDir = null;
  /**
   * Set by createLPPackage to the zip it wrote, and null before then.
   */
  private File _zippedFile = null;
  private File _tempLocaleDir = null;
  private File _tempDirectory = null;
  /**
   * Resolved lazily by createLPPackage while still null.
   */
  private File _tempSessionDir = null;


  /**
   * If the locale directory does not exist, construction still succeeds, but the selected locale
   * stays null and export then fails.
   */
  public LanguagePackExporter(String locale)
      throws Exception
  {
    File systemLocaleTopDir = ConfigurationServiceFactory.getInstance().getLocaleDir();
    _systemLocaleDir = new File(systemLocaleTopDir, locale);
    setTempDirectory(LanguagePackUtil.createTempLocaleDir());
    // Must follow the assignment of _systemLocaleDir, which setSelectedLocale checks. For example,
    // with locale "fr_FR" and no directory fr_FR under the locale root, _localeToExport stays
    // null.
    setSelectedLocale(locale);
  }

  /**
   * Always copies from _systemLocaleDir, which the constructor fixes; the argument only names the
   * copy's subdirectory inside the temp directory. An IOException from creating the directory or
   * copying is logged and rethrown as a LanguagePackInstallationException.
   */
  public void copyLocaleToTemp(String locale)
      throws LanguagePackInstallationException
  {
    try
    {
      _tempLocaleDir = new File(getTempDirectory(), locale);
      FileUtilEx.mkdirs(_tempLocaleDir);
      FileUtil.copyDirectory(_systemLocaleDir, _tempLocaleDir);
    }
    catch (IOException e)
    {
      LogServiceFactory.getInstance().logError("Error copying locale files");
      throw new LanguagePackInstallationException(e.getMessage(), e);
    }
  }

  /**
   * Writes the manifest at the temp directory root from the BbLocale registered for the selected
   * locale, then records it through setManifest. Any exception, including a failed locale lookup,
   * is printed and not thrown. A caller therefore learns of a failure only when validateManifest
   * cannot open the file.
   */
  public void buildManifest()
  {
    BbLocale bbLocale = null;
    File manifestFullPath = null;
    String lpVersion = "";

    try
    {
      LocaleManager lMgr = LocaleManagerFactory.getInstance();
      bbLocale = lMgr.getLocale(_localeToExport);

      manifestFullPath = new File(getTempDirectory(), LanguagePackUtil.LPMANIFEST);
      //If version is null, set the value to a blank string.
      Document doc = XmlUtil.buildDocument();
      if (bbLocale.getVersion() != null)
      {
        lpVersion = bbLocale.getVersion().toString();
      }

      /* <manifest>
      *  <languagepack>
      *    <name></name>
      *    <locale></locale>
      *    <leftToRight></leftToRight>
      *    <description></description>
      *    <version></version>
      *    <bbversion></bbversion>
      *    <vendor>
      *      <id></id>
      *      <name></name>
      *      <url></url>
      *      <description></description>
      *    </vendor>
      *  </languagepack>
      *</manifest>
      */

      Element rootElement = XmlUtil.buildElement(doc, "manifest", "");
      doc.appendChild(rootElement);

      Element childElementLanguagePack = XmlUtil.buildChildElement(doc, rootElement, "languagepack", "");
      rootElement.appendChild(childElementLanguagePack);

      Element childElementName = XmlUtil.buildChildValueElement(doc, childElementLanguagePack, "name", bbLocale.getName());
      childElementLanguagePack.appendChild(childElementName);

      Element childElementLocale = XmlUtil.buildChildValueElement(doc, childElementLanguagePack, "locale", bbLocale.getLocale());
      childElementLanguagePack.appendChild(childElementLocale);

      Element childElementLeftToRight = XmlUtil.buildChildValueElement(doc, childElementLanguagePack, "leftToRight",
                                                                      XmlUtil.writeBoolean(bbLocale.getIsLeftToRight()));
      childElementLanguagePack.appendChild(childElementLeftToRight);

      Element childElementDesc = XmlUtil.buildChildValueElement(doc, childElementLanguagePack, "description", "");
      childElementLanguagePack.appendChild(childElementDesc);

      Element childElementVersion = XmlUtil.buildChildValueElement(doc, childElementLanguagePack, "version", lpVersion);
      childElementLanguagePack.appendChild(childElementVersion);

      Element childElementBbversion = XmlUtil.buildChildValueElement(doc, childElementLanguagePack, "bbversion", bbLocale.getBbVersion());
      childElementLanguagePack.appendChild(childElementBbversion);

      //vendor elements
      Element childElementVendor = XmlUtil.buildChildElement(doc, childElementLanguagePack, "vendor", "");
      childElementLanguagePack.appendChild(childElementVendor);

      Element childElementVendorId = XmlUtil.buildChildValueElement(doc, childElementVendor, "id", bbLocale.getVendorId());
      childElementVendor.appendChild(childElementVendorId);

      Element childElementVendorName = XmlUtil.buildChildValueElement(doc, childElementVendor, "name", bbLocale.getVendorName());
      childElementVendor.appendChild(childElementVendorName);

      Element childElementVendorUrl = XmlUtil.buildChildValueElement(doc, childElementVendor, "url", bbLocale.getVendorURL());
      childElementVendor.appendChild(childElementVendorUrl);

      Element childElementVendorDesc = XmlUtil.buildChildValueElement(doc, childElementVendor, "description",
                                                                     bbLocale.getVendorDescription());
      childElementVendor.appendChild(childElementVendorDesc);

      // The file must be written before setManifest runs, because setManifest records only a file
      // that already exists.
      XmlUtil.createFileFromDoc(manifestFullPath.getAbsolutePath(), doc);

      setManifest(getTempDirectory());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Opens the manifest written by buildManifest and passes it to LanguagePackUtil.readPackageDef.
   * A missing file becomes a BadPackageDefException carrying the not-found message, and so does an
   * IOException raised while closing the stream.
   */
  public void validateManifest()
      throws BadPackageDefException
  {
    File manifestFile = new File(getTempDirectory(), LanguagePackUtil.LPMANIFEST);

    InputStream is = null;
    try
    {
      is = new BufferedInputStream(new FileInputStream(manifestFile));
    }
    catch (FileNotFoundException fnfe)
    {
      fnfe.printStackTrace();
      throw new BadPackageDefException("Error validating manifest: " + fnfe.getMessage());
    }
    try
    {
      // The finally block closes the stream whether or not reading succeeds.
      LanguagePackUtil.readPackageDef(is);
    }
    finally
    {
      try
      {
        is.close();
      }
      catch (IOException ioe)
      {
        throw new BadPackageDefException(ioe.getMessage());
      }
    }
  }

  /**
   * Looks up the session directory only when none is set, from the current context's session, so a
   * directory set earlier through setTempSessionDir is kept. A FileSystemException from that
   * lookup becomes an IOException. The zip takes the whole temp directory, with the manifest and
   * the locale copy together. For locale "en_US", the result is en_US.zip in the exportLocale
   * subdirectory of the session directory.
   */
  public void createLPPackage()
      throws IOException
  {
    try
    {
      if (null == _tempSessionDir)
      {
        BbSession session = ContextManagerFactory.getInstance().getContext().getSession();
        setTempSessionDir(session.getSessionDirectory());
      }
    }
    catch (FileSystemException e)
    {
      throw new IOException("Error creating temp directory:" + e.getMessage());
    }

    // Creates the exportLocale subdirectory, which setTempSessionDir only names.
    FileUtilEx.mkdirs(_tempSessionDir);
    File zipFile = new File(_tempSessionDir, _localeToExport + ".zip");
    ZipUtil.zip(zipFile, _tempDirectory, true, true);

    setZippedFile(zipFile);
  }

  /**
   * Runs the steps in the order each one needs: the manifest is built after the copy, validated
   * after it is written, and zipped last so the package holds both. A null selected locale means
   * the locale path was not a directory at construction, and it is reported as a
   * FileNotFoundException with that path.
   */
  public void export()
      throws Exception
  {
    if (getSelectedLocale() == null)
    {
      throw new FileNotFoundException("Locale directory not found: " + _systemLocaleDir.getAbsolutePath());
    }
    copyLocaleToTemp(getSelectedLocale());
    buildManifest();
    validateManifest();
    createLPPackage();
  }


  /**
   * @return Returns the _zippedFile.
   */
  public File getZippedFile()
  {
    return _zippedFile;
  }

  /**
   * @param file The _zippedFile to set.
   */
  public void setZippedFile(File file)
  {
    _zippedFile = file;
  }

  /**
   * @return Returns the _localeToExport.
   */
  public String getSelectedLocale()
  {
    return _localeToExport;
  }

  /**
   * @param locale The _localeToExport to set, only if its locale directory exists.
   */
  public void setSelectedLocale(String locale)
  {
    // Tests _systemLocaleDir, which was set once from the constructor's locale, not the argument.
    // A later call with another code therefore stores that code whenever the original directory
    // exists.
    if (_systemLocaleDir.isDirectory())
    {
      _localeToExport = locale;
    }
  }

  /**
   * @return Returns the _manifest.
   */
  public File getManifest()
  {
    return _manifest;
  }


  /**
   * @param tempDir The directory holding the manifest file to set as _manifest.
   */
  public void setManifest(File tempDir)
  {
    // Nothing changes if the file is missing, so any previous value is kept.
    File xmlFile = new File(tempDir, LanguagePackUtil.LPMANIFEST);
    if (xmlFile.exists())
    {
      _manifest = xmlFile.getAbsoluteFile();
    }
  }

  /**
   * @return Returns the _tempLocaleDir.
   */
  public File getTempLocaleDir()
  {
    return _tempLocaleDir;
  }

  /**
   * @param localeDir The _tempLocaleDir to set.
   */
  public void setTempLocaleDir(File localeDir)
  {
    this._tempLocaleDir = localeDir;
  }

  /**
   * @return Returns the _tempDirectory.
   */
  public File getTempDirectory()
  {
    return _tempDirectory;
  }

  /**
   * @param directory The _tempDirectory to set.
   */
  public void setTempDirectory(File directory)
  {
    this._tempDirectory = directory;
  }

  /**
   * @param directory The parent directory of the temp session directory.
   */
  protected void setTempSessionDir(File directory)
  {
    // Stores a fixed exportLocale subdirectory of the given directory, not the directory itself.
    _tempSessionDir = new File(directory, "exportLocale");
  }

}
