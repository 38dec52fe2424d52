package blackboard.platform.intl.langpack;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.appserver.service.NodeVersionUtil;
import blackboard.platform.calendar.BbCalendarType;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.data.ResourceFolder;
import blackboard.platform.contentsystem.manager.IDocumentManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.contentsystem.service.ResourceUtil;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbLocaleNotFoundException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LanguagePackInstallationException;
import blackboard.platform.intl.LocaleManager;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.BadPackageDefException;
import blackboard.platform.plugin.Version;
import blackboard.util.FileUtil;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;
import blackboard.xml.NonValidatingDOMParser;
import blackboard.xml.XmlUtil;

import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Helper methods for the Language Pack Installation(s)
 */
public class LanguagePackUtil
{
  /** The Language Pack app name */
  public static final String EDITOR_APP = "language_pack_editor";
  /** The manifest file for the language pack */
  public static final String LPMANIFEST = "bb-lp-manifest.xml";
  /** The root LOCALE_DIRECTORY for all language packs */
  public static final String LOCALE_DIRECTORY = "locale";

  /** A map of bundles whose download recently failed, with the time of the failure */
  private static final Map<String,Calendar> BUNDLE_DOWNLOAD_FAILURE = new ConcurrentHashMap<String,Calendar>();
  /** Time interval after a failed download during which the bundle is not requested again. */
  protected static final int DELAY_INTERVAL_MILLIS = 5 * 60 * 1000; // 5 minutes
  /** The message key for invalid locales */
  private static final String INVALID_LOCALE_MSG_KEY = "error.invalid.locale.code";

  /** threadlocal tracking last attempt */
  private static final ThreadLocal<Set<String>> BUNDLE_NESTED_CALL = new ThreadLocal<Set<String>>()
  {
    // Each thread gets its own set of "locale:bundle" keys, so a mark made on one thread never
    // blocks or reports work on another, and the set needs no locking.
    @Override
    protected Set<String> initialValue()
    {
      return new HashSet<String>();
    }
  };

  /**
   * Determines whether or not the locale code already exists and is editable.
   * @param code the code of the locale
   * @throws LanguagePackInstallationException if the locale already exists, editable or not
   * @return true if the locale code is not found
   */
  public static boolean testLocaleOverwrite(String code) throws LanguagePackInstallationException
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(EDITOR_APP);
    LocaleManager lMgr = LocaleManagerFactory.getInstance();
    BbLocale localeCheck = null;
    try
    {
      localeCheck = lMgr.getLocale(code);
    }
    catch (BbLocaleNotFoundException e)
    {
      // This is the only way the method returns. A locale that already exists always throws.
      return true;
    }

    Object[] argList = new Object[] { code };
    // Editable or not only picks the message; both branches throw.
    if(localeCheck.getIsEditable())
    {
      throw new LanguagePackInstallationException(bundle.getString("error.languagepack.import.no-overwrite", argList ));
    }
    else
    {
      throw new LanguagePackInstallationException(bundle.getString("error.languagepack.import.non-editable", argList));            
    }
  }
  
  /**
   * Enforces the business rules of bare minimum validation of the locale code
   * It will throw an error if the code doesn't match the required pattern.
   * @param code The Locale code to validate
   * @return Returns true if the code is valid
   * @throws LanguagePackInstallationException if the code doesn't match the required pattern.
   */
  public static boolean validateLocaleCode(String code)  throws LanguagePackInstallationException
  {
    BbResourceBundle _bundle = BundleManagerFactory.getInstance().getBundle(
        LanguagePackUtil.EDITOR_APP);

    String sub;
    try {
      // Codes shorter than 5 characters fail here and are reported as a length error. A null code
      // is not caught and throws NullPointerException.
      sub = code.substring(0, 5);
    } 
    catch (IndexOutOfBoundsException iex) {
    Object[] argList = new Object[] { _bundle.getString("error.invalid.locale.code.length") };
      throw new LanguagePackInstallationException(_bundle.getString(INVALID_LOCALE_MSG_KEY, argList));
    }

    // For "en_US" this gives language "en", delimiter "_" and country "US". Anything after the
    // first 5 characters is checked only by the subtag rules below.
    String languageCode = sub.substring(0, 2);
    String countryCode = sub.substring(3, 5);
    String delimiter = sub.substring(2, 3);

    // A 6-character code such as "en_US_" is rejected. A longer one needs "_" at index 5 and a
    // first subtag character other than "_", so "en_US_x" passes and "en_US__x" does not.
    if(code.length() > 5) 
    {
      //we're going to validate our subtag for valid start and end delimiter characters
      if (code.length() == 6) {
        Object[] argList = new Object[] { _bundle.getString("error.invalid.locale.code.subTag") };
        throw new LanguagePackInstallationException(_bundle.getString(INVALID_LOCALE_MSG_KEY, argList));
      }
      String subDelimiter = code.substring(5, 6);
      String subChar1 = code.substring(6, 7);

      if (!subDelimiter.equals("_")) {
        Object[] argList = new Object[] { _bundle.getString("error.invalid.locale.code.subTag.delimiter") };
        throw new LanguagePackInstallationException(_bundle.getString(INVALID_LOCALE_MSG_KEY, argList));
      }

      if (subChar1.equals("_")) {
        Object[] argList = new Object[] { _bundle.getString("error.invalid.locale.code.subTag.invalid") };
        throw new LanguagePackInstallationException(_bundle.getString(INVALID_LOCALE_MSG_KEY, argList));
      }
    }

    // The case checks compare with the converted string, so digits and other non-letters pass:
    // "e1_US" clears this check.
    if (!languageCode.equals(languageCode.toLowerCase())){
      Object[] argList = new Object[] { _bundle.getString("error.invalid.locale.code.language") };
      throw new LanguagePackInstallationException(_bundle.getString(INVALID_LOCALE_MSG_KEY, argList));
    }

    if (!countryCode.equals(countryCode.toUpperCase())){
      Object[] argList = new Object[] { _bundle.getString("error.invalid.locale.code.country") };
      throw new LanguagePackInstallationException(_bundle.getString(INVALID_LOCALE_MSG_KEY, argList));
    }

    // The delimiter is checked after the case checks, so "EN-US" is reported as a language error,
    // not a delimiter error.
    if (!delimiter.equals("_")) {
      Object[] argList = new Object[] { _bundle.getString("error.invalid.locale.code.delimiter") };
      throw new LanguagePackInstallationException(_bundle.getString(INVALID_LOCALE_MSG_KEY, argList));
    }

    return true;
  }
  
  /**
   * Return an instance of the remote folder
   */
  public static ResourceFolder getRemoteBundle(BbLocale locale)
                                        throws PersistenceException
  {
    return getRemoteBundle(locale.getLocale());
  }

  /**
   * Return an instance of the remote folder
   */
  public static ResourceFolder getRemoteBundle(String localeCode)
                                        throws PersistenceException
  {
    // Callers treat KeyNotFoundException from this lookup as "no remote bundle", so that exception
    // type is part of the contract.
    String location = ResourceUtil.normalizeResourceLocation("/internal/locale", localeCode);

    return ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().loadFolder(location);
  }

  /**
   * Return true of false to indicate whether or not the locale provided needs to download the content
   * If the local folder does not exist, then true (if editable). See {@link #shouldDownloadRemoteResourceBundle(BbLocale, File, Calendar)}
   * for the decision matrix when the local folder or file does exist.
   * @return true indicates that locale of bundle file should be downloaded
   */
  public static boolean shouldDownloadRemoteResourceBundle(BbLocale locale, File bundleFile)
  {
    // Non-editable locales, or a content system that is not live, never download. The current time
    // is passed as the reference for the failure back-off.
    if (locale.getIsEditable() && ContentSystemServiceExFactory.getInstance().isLive())
      return shouldDownloadRemoteResourceBundle(locale, bundleFile, Calendar.getInstance());
    else
      return false;
  }

  /**
   * Checks to see if a failed to download operation has occurred 
   * given the target local directory for the requested bundle file.
   * 
   * @param localeRoot
   * @param bundleFile
   * @return last failure date
   */
  private static Calendar getLastDownloadFailure(File localeRoot, File bundleFile)
  {
    // A failure recorded for the whole locale root takes precedence over one recorded for the
    // single file.
    if (BUNDLE_DOWNLOAD_FAILURE.containsKey(localeRoot.getPath()))
      return BUNDLE_DOWNLOAD_FAILURE.get(localeRoot.getPath());
    else if (BUNDLE_DOWNLOAD_FAILURE.containsKey(bundleFile.getPath()))
      return BUNDLE_DOWNLOAD_FAILURE.get(bundleFile.getPath());
    else
      return null;
  }

  /**
   * Checks to see if a failed to download operation has occurred 
   * given the target local directory for the requested bundle file.
   * 
   * @param localeRoot
   * @param bundleFile
   * @return true if the bundle has failed on a previous download
   */
  @VisibleForTesting
  protected static boolean hasBundleDownloadFailed(File localeRoot, File bundleFile)
  {
    return (BUNDLE_DOWNLOAD_FAILURE.containsKey(localeRoot.getPath()) ||
            BUNDLE_DOWNLOAD_FAILURE.containsKey(bundleFile.getPath()));
  }

  /**
   * Return true of false to indicate whether or not the locale provided needs to download the updated content
   * If the local folder does not exist, then true (if editable)
   * Otherwise compare timestamp for remote modified date to the local folder
   * @return true indicates that locale of bundle file should be downloaded
   */
  protected static boolean shouldDownloadRemoteResourceBundle(BbLocale locale, File bundleFile, Calendar cmp)
  {
    // default to requesting the entire bundle for the given locale
    File localeFolder = ConfigurationServiceFactory.getInstance().getLocaleDir(locale);
    File rootLocaleFolder = new File(localeFolder, locale.getLocale());
    if (bundleFile == null)
      // using locale root as entry point
      bundleFile = new File(rootLocaleFolder.getPath());

    // error case to check for something that doesn't live under content system directive
    if (!bundleFile.getPath().startsWith(localeFolder.getPath())) {
      // sanity check to refer to the calling parameters
      return false;
    }

    // Failure entries are removed only by a successful download. While one exists, the existence
    // and timestamp checks below are skipped.
    Calendar badBundleFile = getLastDownloadFailure(rootLocaleFolder, bundleFile);
    // Retry only after the back-off has passed. With a failure at 10:00:00, a check at 10:04:59
    // gives false and one at 10:05:00 (300000 ms later) gives true.
    if (badBundleFile != null)
      return ((cmp.getTimeInMillis() - badBundleFile.getTimeInMillis()) >= DELAY_INTERVAL_MILLIS);
    else if (!FileUtil.exists(bundleFile)) 
    // no local folder or file
      return true;
    else
    {
      // relative location of the resource being requested for download
      String relativeLocation = StringUtil.replace(bundleFile.getPath(), localeFolder.getPath(), "");
      // Stripping the local locale directory prefix leaves the path that maps under
      // "/internal/locale". For example, ".../locale/en_US/x.properties" becomes
      // "/en_US/x.properties".
      String location = ResourceUtil.normalizeResourceLocation("/internal/locale", relativeLocation);
      Resource resource;
      
      try {
        // A failed lookup is recorded and logged only if neither key already has an entry, so
        // repeated misses log once. The recorded time starts the back-off, and no download is
        // attempted.
        resource = ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().loadResource(location);
      } catch (Exception e) {

        // wrap each call to record failure when it hasn't been before
        if (!hasBundleDownloadFailed(rootLocaleFolder, bundleFile)) {
          // now display log error, and flag failure
          BUNDLE_DOWNLOAD_FAILURE.put(bundleFile.getPath(), Calendar.getInstance());
          String msg = String.format("Failure finding resource bundle : %s", location);
          LogServiceFactory.getInstance().logError(msg, e);
        }

        return false;
      }

      long rem = resource.getModifiedDate().getTimeInMillis();
      long loc = bundleFile.lastModified();
      // Download only when the remote copy is strictly newer. Equal timestamps keep the local
      // copy.
      return (rem > loc);
    }
  }

  /**
   * Return true of false to indicate whether or not the locale provided needs to upload the content 
   * This would need to go to the remote and check for the presence of the file/folder associated with the locale
   * @return true if the shared locale folder exists and the remote bundle is not found
   */
  public static boolean shouldUploadRemoteResourceBundle(BbLocale locale)
  {
    // True only for an editable locale on a live content system whose shared folder exists and
    // whose remote bundle lookup throws KeyNotFoundException. Any other lookup error is logged and
    // gives false.
    if (locale.getIsEditable() && ContentSystemServiceExFactory.getInstance().isLive())
    {
      File folder = new File(ConfigurationServiceFactory.getInstance().getSharedContentDir(), LOCALE_DIRECTORY);
      folder = new File(folder, locale.getLocale());

      if (!FileUtil.exists(folder)) // sanity check to ensure that there is something to process
        return false;

      try
      {
        getRemoteBundle(locale);
      }
      catch (KeyNotFoundException e)
      {
        return true;
      } catch (Exception pe){
        String msg = String.format("Failure resolving status for locale [%s]", locale.getLocale());
        LogServiceFactory.getInstance().logError(msg, pe);
      }
    }

    return false;
  }

  /**
   * Given a locale settings, either move shared/locale/<locale code> to the local locale directory
   * or delete it.
   * @param locale
   * @param performMove if true, move the directory, otherwise delete it
   */
  protected static boolean cleanupSharedDirectory(BbLocale locale, boolean performMove) {
    // Returns false without touching anything when this node does not pass the minimum conversion
    // version check.
    try {
      // only run this routine if the conversion level hasn't been converted over yet
      if (!NodeVersionUtil.passesVersionCheck(LanguagePackManager.MINIMUM_CONVERSION_VERSION))
        return false;
      
      // get reference to the local content directory for converting bundles
      File localFile = ConfigurationServiceFactory.getInstance().getLocaleDir(locale);
      localFile = new File(localFile, locale.getLocale());
      // initialize the legacy directory
      File legacyDirectory = new File(ConfigurationServiceFactory.getInstance().getSharedContentDir(), LanguagePackUtil.LOCALE_DIRECTORY);
      legacyDirectory = new File(legacyDirectory, locale.getLocale());

      // do the move uses the conversion mechanism
      if (performMove) {
        // On a move, the shared directory ends up as the local locale directory for this code.
        FileUtil.moveDirectory(legacyDirectory, localFile);
        return true;
      } else // only clean up the directory, no move 
        return FileUtil.delete(legacyDirectory);
    }
    catch (IOException e) {
      LogServiceFactory.getInstance().logError("Could not perform cleannup", e);
    }

    return true;
  }
  
  /**
   * Mark the status of the current execution 
   * 
   * @param locale
   * @param bundleName
   * @param startFlag
   * @return if true, was able to mark
   */
  public static boolean markOnDemandStatus(BbLocale locale, String bundleName, boolean startFlag) {
    // This is a per-thread state table. Starting an unmarked key adds it and gives true. Starting
    // a marked key gives false, because a nested call is already in progress. Ending a marked key
    // removes it and gives true. Ending an unmarked key gives false.
    Set<String> watch = BUNDLE_NESTED_CALL.get();
    // A null bundle name becomes "", so the key for the whole locale is "en_US:".
    String localeKey = String.format("%s:%s", locale.getLocale(), StringUtil.valueOf(bundleName, ""));
    if (watch.contains(localeKey)) {
      if (startFlag)
        return false;
      else {
        watch.remove(localeKey);
        return true;
      }
    }
    else { // let discover and start
      if (startFlag) {
        watch.add(localeKey);
        return true;
      }
      else // doesn't contain the flag, and false, so we cannot unmark what wasn't marked!
        return false;
    }
  }

  /**
   * Check the status of the current execution 
   * 
   * @param locale
   * @param bundleName
   * @return if true, currently being monitored
   */
  public static boolean checkOnDemandStatus(BbLocale locale, String bundleName) {
    Set<String> watch = BUNDLE_NESTED_CALL.get();
    String localeKey = String.format("%s:%s", locale.getLocale(), StringUtil.valueOf(bundleName, ""));
    // A mark for the whole locale (empty bundle name) also counts, so after "en_US:" is marked,
    // every bundle of en_US reports as monitored on this thread.
    String defaultKey = String.format("%s:%s", locale.getLocale(), "");
    return (watch.contains(localeKey) || watch.contains(defaultKey));
  }

  /**
   * Given a bundle name, this utility will upload the changes to remote system that
   * can be referrenced when in multi-node content installations.
   * 
   */
  public static void uploadSharedRemoteResourceBundle(BbLocale locale)
                                        throws PersistenceException
  {
      // initialize the legacy directory container
      File legacyDirectory = new File(ConfigurationServiceFactory.getInstance().getSharedContentDir(), LOCALE_DIRECTORY);
      legacyDirectory = new File(legacyDirectory, locale.getLocale());

      // legacy code
      if (!FileUtil.exists(legacyDirectory)) // sanity check to ensure that there is something to process
          return;

      // check to see if remote already exists.. must skip if this is the already done
      // otherwise, continue and perform the upload
      try
        {
            // If the remote bundle already exists, the shared copy is deleted instead of uploaded.
            // Lookup errors other than KeyNotFoundException propagate to the caller.
            getRemoteBundle(locale);
            cleanupSharedDirectory(locale, false);
            return;
        }
        catch (KeyNotFoundException e)
        {
            // continue and process remote upload
        }

      try
      {
          // Existing remote files are replaced. The shared directory is moved to local only after
          // this write returns.
          ContentSystemServiceExFactory
                                  .getInstance()
                                  .getPrivateDocumentManager()
                                  .writeToContentSystem(
                                                        legacyDirectory, "/internal/locale", locale
                                                                                                   .getLocale(),
                                                        IDocumentManager.DuplicateFileHandling.Replace);
          
          // if upload was a success, need to cleanup shared xythos node
          cleanupSharedDirectory(locale, true);

      }
      catch (Exception exc)
      {
        String msg = String.format("Could not upload remote bundle [%s]", locale.getLocale());
        throw new PersistenceException(msg, exc);
      }
  }

  /**
   * Given a bundle name, this utility will upload the changes to remote system that
   * can be referrenced when in multi-node content installations.
   * 
   */
  public static void uploadLocalRemoteResourceBundle(BbLocale locale, File bundleFile)
      throws PersistenceException
  {
      try
      {
          // default to requesting the entire bundle for the given locale
          File localeFolder = ConfigurationServiceFactory.getInstance().getLocaleDir(locale);
          
          File localeResource;
          String tgtName;
          // An existing file is uploaded alone; otherwise the whole locale folder is uploaded.
          if (FileUtil.exists(bundleFile)) 
          {
              localeResource = bundleFile; 
              tgtName = localeResource.getName();
          }
          else {
              localeResource = new File(localeFolder, locale.getLocale());
              tgtName = localeResource.getName();
          }
          
          // The target is the parent path relative to the locale directory. For
          // ".../locale/en_US/a.properties" it is "/en_US", and the name is "a.properties".
          String relativeLocation = StringUtil.replace(localeResource.getParentFile().getPath(), localeFolder.getPath(), "");
          String location = ResourceUtil.normalizeResourceLocation("/internal/locale", relativeLocation);
          
          ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().writeToContentSystem(
              localeResource, location, tgtName, IDocumentManager.DuplicateFileHandling.Replace);
      }
      catch (Exception exc)
      {
          String msg = String.format("Could not upload remote bundle [%s]", locale.getLocale());
          throw new PersistenceException(msg, exc);
      }
  }

  /**
   * Utility to drop physical resources for the shared release of an existing locale bundle.
   * 
   * @param localeCode
   */
  public static void deleteRemoteResourceBundle(String localeCode)
                                                          throws PersistenceException
  {
      try
      {
          // A missing remote bundle is a no-op. Other persistence errors propagate.
          ResourceFolder res = getRemoteBundle(localeCode);
          ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().remove(res.getLocation());
      }
      catch (KeyNotFoundException knf)
      {
          // allow any exceptions for not found cases to continue
      }

      return;
  } 
  
  /**
   * A static method to create a new temp directory for unzippping a language pack to
   * @return File representing the temp directory
   */
  public static File createTempLocaleDir() throws LanguagePackInstallationException
  {
    try
    {
      return FileSystemServiceFactory.getInstance().getUniqueLocalTempDirectory();
    }
    catch(FileSystemException e)
    {
      throw new LanguagePackInstallationException(e.getMessage(), e);
    }
  }

  /**
   * A static method to read the package def from an InputStream
   * @param is A stream to the package def info
   * @return BbLocale a new BbLocale from the given stream
   */
  public static BbLocale readPackageDef(InputStream is) throws BadPackageDefException
  {
    BbLocale manifestLocale = null;
    try
    {
      InputSource inputSource = new InputSource(is);
      // Expects a "languagepack" child of the root element holding locale, name, bbversion,
      // version, leftToRight and calendar_type values. The stream is not closed here.
      Document doc = NonValidatingDOMParser.doParse(inputSource);
      Element rootElem = doc.getDocumentElement();
      Element languagePackElem = XmlUtil.getFirstNamedElement(rootElem, "languagepack");

      String locale = XmlUtil.getValueElementValue(languagePackElem, "locale");
      String name  = XmlUtil.getValueElementValue(languagePackElem, "name");
      String bbVersion  = XmlUtil.getValueElementValue(languagePackElem, "bbversion");
      String strLpVersion = XmlUtil.getValueElementValue(languagePackElem, "version");
      String leftToRight = XmlUtil.getValueElementValue(languagePackElem, "leftToRight");
      String strCalType = XmlUtil.getValueElementValue(languagePackElem, "calendar_type");

      // A version string that Version.parse rejects ends up as BadPackageDefException, like any
      // other parse error in this block.
      Version lpVersion = Version.parse(strLpVersion);

      manifestLocale = new BbLocale();
      manifestLocale.setLocale(locale);
      manifestLocale.setName(name);
      // The manifest name is used as both the name and the alias.
      manifestLocale.setAlias(name);
      manifestLocale.setBbVersion(bbVersion);
      manifestLocale.setVersion(lpVersion);
      // True is passed as the fallback for the left-to-right flag.
      manifestLocale.setIsLeftToRight(XmlUtil.parseBoolean(leftToRight, true));
      // Without a calendar_type value, the calendar type BbLocale already holds is left in place.
      if (StringUtil.notEmpty(strCalType))
      {
        manifestLocale.setCalendarType(BbCalendarType.fromFieldName(strCalType));
      }
    }
    catch (Exception e)
    {
      throw new BadPackageDefException(e.getMessage(), e);
    }
    return manifestLocale;
  }

  /**
   * A static method to a file representing the top-level /locale folder for a locale
   * @param localeCode The locale code that identifies the locale we need to look up
   * @return A new file representing the /locale folder for a locale
   */
  public static File getLocaleTopLevelDir(String localeCode)
  {
    File localeDirRoot = ConfigurationServiceFactory.getInstance().getLocaleDir(localeCode);
    File localeDir = new File(localeDirRoot, localeCode);
    return localeDir;
  }

  /**
   * A static method to rename the top-level locale dir
   * @param lpLocaleDir The root dir for this language pack install
   * @param topLevelDir The original locale dir name
   * @param code The locale dir name to change to
   * @param remotePersist if true, also move the remote resources
   */
  public static void renameLocaleDir(File lpLocaleDir, String topLevelDir, String code, boolean remotePersist)
          throws LanguagePackInstallationException
  {
    File localeDir = new File(lpLocaleDir.getAbsolutePath(), topLevelDir);
    File newLocaleDir = new File(lpLocaleDir.getAbsolutePath(), code);
    // The local rename comes first. If it fails, nothing remote is touched.
    boolean success = localeDir.renameTo(newLocaleDir);
    if(!success)
    {
      BbResourceBundle _bundle = BundleManagerFactory.getInstance().getBundle(LanguagePackUtil.EDITOR_APP);
      throw new LanguagePackInstallationException(_bundle.getString("error.languagepack.import.install.error"));
    }

    // sync remote content if requested
    try {
     
      // A remote move failure is rethrown unchecked after the local rename has already happened;
      // the rename is not undone.
      if (remotePersist) {
        String origin = ResourceUtil.normalizeResourceLocation("/internal/locale", topLevelDir);
        String target = ResourceUtil.normalizeResourceLocation("/internal/locale", code);
        ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().moveResources(origin, target);
      }
      
    } catch (PersistenceException e) {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * A static method to read the disclaimer for a language pack
   * @param disclaimerStream The inputstream for this language pack
   * @return The disclaimer for this language pack
   */
  public static String readDisclaimer(InputStream disclaimerStream)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(EDITOR_APP);
    StringBuilder contents = new StringBuilder();
    try
    {
       // Uses the platform default charset. Every line, including the last, ends with
       // PlatformUtil.EOL().
       BufferedReader br = new BufferedReader(new InputStreamReader(disclaimerStream));
       try
       {
         String line;
         while((line = br.readLine()) != null)
         {
            contents.append(line);
            contents.append(PlatformUtil.EOL());
         }
       }
       finally
       {
         br.close();
         disclaimerStream.close();
       }
    }
    catch(FileNotFoundException e)
    {
      // The error text is appended after any lines already read. This case is not logged.
      contents.append(bundle.getString("error.languagepack.disclaimer.file.error"));
    }
    catch(IOException e)
    {
      contents.append(bundle.getString("error.languagepack.disclaimer.file.error"));
      LogServiceFactory.getInstance().logError("Couldn't load disclaimer", e);
    }
    return contents.toString();
  }
  
  /**
   * Copies everything under the legacy bundle folder for this <code>BbLocale</code> to the given <code>File</code>
   * 
   * @param locale The {@link BbLocale} to query for legacy bundles associated with that locale.
   * @param targetFolder The local content system target directory to clone the bundle files to
   * @throws IOException 
   */
  public static void copyLegacyBundleFiles(BbLocale locale, File targetFolder) throws IOException
  {
      File legacyDirectory = new File(ConfigurationServiceFactory.getInstance().getSharedContentDir(), LOCALE_DIRECTORY);
      legacyDirectory = new File(legacyDirectory, locale.getLocale());
      
      if (FileUtil.exists(legacyDirectory))
          FileUtil.copyDirectory(legacyDirectory, targetFolder);
  }

  /**
   * Copies the remote bundle file, or the whole locale bundle, to the local locale directory.
   * Failures are recorded and logged only the first time.
   */
  public static void downloadLocalResourceBundle(BbLocale locale, File bundleFile)
  {
    // Non-editable locales are never downloaded.
    if (!locale.getIsEditable())
      return ;
    
    // default to requesting the entire bundle for the given locale
    String relativeLocation = "";
    File localeFolder;
    String originalRequestLocation = "";
    try {
      localeFolder = ConfigurationServiceFactory.getInstance().getLocaleDir(locale);
      
      File localeResource;
      File target;
      // An existing file is refreshed in place by copying into its parent directory.
      if (FileUtil.exists(bundleFile)) 
      {
        localeResource = bundleFile; 
        originalRequestLocation = bundleFile.getPath();
        target = bundleFile.getParentFile();
      }
      else {
        // Otherwise the whole locale folder is fetched, and bundleFile is rebound to the locale
        // root. Success and failure are then keyed on the root path, which is the same key
        // getLastDownloadFailure checks first.
        localeResource = new File(localeFolder, locale.getLocale());
        originalRequestLocation = (bundleFile != null) ? bundleFile.getPath() : localeResource.getPath();
        bundleFile = localeResource;
        target = bundleFile;
      }      
      relativeLocation = StringUtil.replace(localeResource.getPath(), localeFolder.getPath(), "");
      String location = ResourceUtil.normalizeResourceLocation("/internal/locale", relativeLocation);
      ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().copyToLocalResources(location, target);
      
      // verify that the requested file exists in the source
      relativeLocation = StringUtil.replace(originalRequestLocation, localeFolder.getPath(), "");
      location = ResourceUtil.normalizeResourceLocation("/internal/locale", relativeLocation);
      // The copy alone does not prove the originally requested file exists remotely. A missing
      // file is treated as a failed download.
      if (!ContentSystemServiceExFactory.getInstance().getPrivateDocumentManager().resourceExists(location)) {
        String msg = String.format("Requested bundle file does not exist is source:%s", location);
        throw new KeyNotFoundException(msg);
      }

      // A successful download clears the back-off entry for the key used above.
      BUNDLE_DOWNLOAD_FAILURE.remove(bundleFile.getPath());
    } catch (Exception exc) {
        // log for each failed download within interval
        if (bundleFile != null) {
          // mark each time a download of the bundle fails; the
          // timestamp of the latest failure is stored
          boolean hasFailed = BUNDLE_DOWNLOAD_FAILURE.containsKey(bundleFile.getPath());
          // The timestamp is refreshed on every failure, so the back-off restarts each time. Only
          // the first failure for a key is logged.
          BUNDLE_DOWNLOAD_FAILURE.put(bundleFile.getPath(), Calendar.getInstance());
          if (hasFailed) // leave and don't log repeated failures
            return;
        }

        // If the failure happened before bundleFile could be set, there is no key, so it is always
        // logged. The relative location is whichever one was computed last.
        String msg = String.format("Could not download remote bundle [%s] file[%s]", locale.getLocale(), relativeLocation);
        LogServiceFactory.getInstance().logError(msg, exc);
    }
  }
}
