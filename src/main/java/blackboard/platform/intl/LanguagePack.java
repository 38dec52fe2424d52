package blackboard.platform.intl;

import blackboard.base.GenericFieldComparator;
import blackboard.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is the central API for LanguagePack.
 * <p>
 * It provides the operations used by the Language Pack editor.
 * </p>
 * The functions supported are as follows:
 * <ul>
 * <li> getLocaleObject() </li>
 * <li> setLocaleObject(BbLocale lObj)</li>
 * <li> getLocale()</li>
 * <li> setLocale(String locale)</li>
 * <li> getBundles() </li>
 * <li> getBundles(String searchString) </li>
 * </ul>
 */
public class LanguagePack
{

  /**
   * Creates a new LanguagePack instance, storing the locale string and
   * using the current locale of the LocaleManager as locale object.
   *
   * @param locale
   *          The locale string.
   */
  public LanguagePack(String locale)
  {
    // This constructor stores the string but takes its locale object from the LocaleManager's
    // current locale, so getLocale() returns that object's locale rather than the string passed
    // in.
    _locale = locale;
    _locMgr = LocaleManagerFactory.getInstance();
    _localeObject = _locMgr.getLocale();
  }

  /**
   * Creates a new LanguagePack instance for the given locale object.
   *
   * @param object
   *          The locale object.
   */
  public LanguagePack(BbLocale object)
  {
    // _locMgr stays null for instances created this way.
    _localeObject = object;
  }

  /**
   * Retrieves the stored BbLocale object.
   *
   * @return BbLocale the stored BbLocale object.
   */
  public BbLocale getLocaleObject()
  {
    return _localeObject;
  }

  /**
   * Sets the BbLocale object to be used.
   *
   * @param object
   *          The BbLocale object that is to be set.
   */
  public void setLocaleObject(BbLocale object)
  {
    _localeObject = object;
  }

  /**
   * Retrieves the locale string.
   *
   * <p>
   * If a BbLocale object is stored, its locale string is returned, otherwise the stored
   * locale string.
   * </p>
   *
   * @return String the locale name.
   */
  public String getLocale()
  {
    // The stored object wins over the string; the string is used only while the object is null.
    if (_localeObject != null)
      return _localeObject.getLocale();
    return _locale;
  }

  /**
   * Sets the locale string.
   *
   * <p>
   * Invoke the function as follows. setLocale("en_US");
   * </p>
   *
   * @param locale
   *          The locale string.
   */
  public void setLocale(String locale)
  {
    _locale = locale;
  }

  /**
   * Retrieves all the bundles from the bundle directories of the locale.
   *
   * <p>
   * It picks the properties files, and strips the file extension to determine the bundle name.
   * The bundles are sorted by bundle name.
   * </p>
   *
   * @return List<BbResourceBundleBean> _bundleList
   */
  public List<BbResourceBundleBean> getBundles()
  {
    return getBundles(null);
  }


  /**
   * Retrieves the bundles from the bundle directories of the locale.
   *
   * <p>
   * It picks the properties files, and strips the file extension to determine the bundle name.
   * The bundles are sorted by bundle name. If a search string is given, only bundles matching
   * it are returned.
   * </p>
   *
   * @param searchString
   *          the string to search for (if empty, all bundles are returned)
   *
   * @return List<BbResourceBundleBean> _bundleList
   */
  public List<BbResourceBundleBean> getBundles(String searchString)
  {
    // The cast needs the concrete implementation for getBundleDir and getCollabBundleDir, so
    // another BundleManager implementation causes a ClassCastException.
    BundleManagerImpl bMgr = (BundleManagerImpl) BundleManagerFactory.getInstance();
    File bundleDir = null;
    File bundleDirCollab = null;
    String bundleName = "";
    String fileName = null;
    // a bean is constructed for each bundle property file,
    // regardless of its content
    bundleDir = bMgr.getBundleDir(getLocaleObject());
    bundleDirCollab = bMgr.getCollabBundleDir(getLocaleObject());
    List<File> fileArray = new ArrayList<File>();
    // listFiles returns null when the directory is missing or unreadable, so such a directory
    // simply contributes no bundles.
    File[] bundleFiles = bundleDir.listFiles();
    if (bundleFiles != null)
      fileArray.addAll(Arrays.asList(bundleFiles));
    File[] collabFiles = bundleDirCollab.listFiles();
    if (collabFiles != null)
      fileArray.addAll(Arrays.asList(collabFiles));
    // The pattern must match the whole name with word characters only, so names with dots or
    // dashes, and cs_ overlays alike, are included only when they fit \w+.
    Pattern pattern = Pattern.compile("(\\w+?)\\.properties");
    Matcher matcher = null;
    BbResourceBundleBean rbBean = null;
    // The same list is cleared and refilled on every call, so a list returned earlier changes when
    // getBundles is called again on this instance.
    _bundleList.clear();
    for (File file : fileArray)
    {
      fileName = file.getName();
      matcher = pattern.matcher(fileName);
      // skip anything that isn't a plain .properties file, such as .propertiesBAK
      if (!matcher.matches())
        continue;
      bundleName = matcher.group(1);
      // exclude specific bundles from this function
      if (LanguagePackUtil.EXCLUDED_BUNDLES.contains(bundleName))
        continue;
      rbBean = new BbResourceBundleBean(bundleName, getLocale());
      rbBean.setFileName(fileName);
      rbBean.setLastModified(file.lastModified());
      if (StringUtil.isEmpty(searchString))
      {
        _bundleList.add(rbBean);
      }
      else
      {
        if (LanguagePackUtil.bundleMatchFound(searchString, bundleName, getLocale()))
          _bundleList.add(rbBean);
      }

    }

    // Sorted by bundle name through reflection on getBundleName; names found in both the messages
    // and collab directories appear twice.
    GenericFieldComparator<BbResourceBundleBean> gcf = new GenericFieldComparator<BbResourceBundleBean>("getBundleName",
        BbResourceBundleBean.class);
    Collections.sort(_bundleList, gcf);
    return _bundleList;
  }

  // This is used to store the locale string
  // (such as en_US) for requests which use the
  // string based constructor
  private String _locale;
  // This is used to store the locale object
  private BbLocale _localeObject;
  // This contains the list of bundle objects matching
  // the parameter(s) of the request
  private List<BbResourceBundleBean> _bundleList = new ArrayList<BbResourceBundleBean>();
  // Reference to the Locale mgr
  private LocaleManager _locMgr;

}
