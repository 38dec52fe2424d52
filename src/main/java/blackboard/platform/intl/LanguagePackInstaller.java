package blackboard.platform.intl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.persistence.impl.Bb6PersistenceService;
import blackboard.platform.plugin.BadPackageDefException;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * This class installs a Blackboard language pack into the 
 * Bb system.  
 * 
 * The package is opened and its language pack manifest is read when
 * the installer is constructed. Installation unpacks the package to a
 * temp directory, checks that the locale can be installed, moves the
 * locale directory to the system locale directory, and persists the
 * locale definition information to the database.
 * 
 * Any errors in the process along the way are reported by 
 * BadPackageDefException or LanguagePackInstallationException.
 * 
 *
 */
public class LanguagePackInstaller {

	/**
	 * Relative path of the settings file inside a locale directory.
	 */
	static String SETTINGS_FILE_NAME = "messages/LocaleSettings.properties";
	
	private ZipFile _zip;
	private ZipEntry _manifest = null;
	String _topLevelDir = null;
	File _tempLocaleDir = null;
	File systemLocaleDir = null; 
	File _pathToZipFile = null;
	BbLocale _importLocale = null;
	String specifiedTempDir = null;
	boolean _localeOverride = false;
	LocaleManager _lMgr = null;
	String _localeName = "";
	String _localeCode = "";
	
	
	/**
	 * Empty constructor
	 */
	public LanguagePackInstaller () {
		
	}

	/**
	 * Opens zip file of the language pack and verifies it contains
	 * a Language Pack Manifest
	 * 
	 * @param pathToZip	- file system path to language pack zip file.
	 * @throws BadPackageDefException
	 */
	public LanguagePackInstaller (String pathToZip) throws BadPackageDefException {

		this(pathToZip, LanguagePackUtil.LPMANIFEST);
	}
	
	/**
	 * Opens zip file of the language pack and verifies it contains
	 * a Language Pack Manifest
	 * 
	 * @param pathToZip			- file system path to language pack zip file.
	 * @param manifestFileName	- file name to use for manifest to look for in zip file
	 * @throws BadPackageDefException
	 */
	public LanguagePackInstaller (String pathToZip, String manifestFileName) throws BadPackageDefException {
		
		this(new File(pathToZip), manifestFileName, null);
	}
	
	/**
	 * Opens zip file of the language pack and verifies it contains
	 * a Language Pack Manifest
	 *
	 * @param pathToZip			- file system path to language pack zip file.
	 * @param manifestFileName	- file name to use for manifest to look for in zip file
	 * @param tempLocation 		- specified alternate location for temp directory 
	 * @throws BadPackageDefException
	 */
	public LanguagePackInstaller (String pathToZip, String manifestFileName, String tempLocation) throws BadPackageDefException {
		
		this(new File(pathToZip), manifestFileName, tempLocation);
	}
	
	/**
	 * Opens zip file of the language pack and verifies it contains
	 * a Language Pack Manifest
	 * 
	 * @param zipFile	- Name of zip file to be imported.
	 * @throws BadPackageDefException
	 */
	public LanguagePackInstaller (File zipFile) throws BadPackageDefException {
		this(zipFile, LanguagePackUtil.LPMANIFEST, null);
	}
	
	/**
	 * Opens zip file of the language pack and verifies it contains
	 * a Language Pack Manifest
	 * 
	 * @param zipFile	- Name of zip file to be imported.
	 * @param manifestFileName	- file name to use for manifest to look for in zip file
	 * @param tempLocation 		- specified alternate location for temp directory 
	 * @throws BadPackageDefException
	 */
	public LanguagePackInstaller (File zipFile, String manifestFileName, String tempLocation) throws BadPackageDefException {

		// Target root for installed locales; each locale becomes a direct child directory.
		systemLocaleDir = ConfigurationServiceFactory.getInstance().getLocaleDir();
		setPathToZipFile(zipFile);
		// If given, use the specified alternate temp location.
		if (StringUtil.notEmpty(tempLocation)) {
			setSpecifiedTempDir(tempLocation);
		}

		//Open zip File
		try {
			_zip = new ZipFile(zipFile);

		} catch (ZipException e) {
			LogServiceFactory.getInstance().logError("Error on Language Pack installation:" + e.getLocalizedMessage());
			throw new BadPackageDefException(
					LocalizationUtil.getBundleString(
							"language_pack_editor",
							"error.languagepack.import.zip-error"));
		} catch (IOException e) {
			LogServiceFactory.getInstance().logError("Error on Language Pack installation:" + e.getLocalizedMessage());
			throw new BadPackageDefException(
					LocalizationUtil.getBundleString(
							"language_pack_editor",
							"error.languagepack.import.zip-error"));
		} 
		try {
		//
		// Find Manifest File
		//
		ZipEntry manifestEntry = _zip.getEntry(manifestFileName);

		if ( manifestEntry == null ) {
			LogServiceFactory.getInstance().logError(
					"No manifest file:" + LanguagePackUtil.LPMANIFEST + " found in package.");
			throw new BadPackageDefException(
					LocalizationUtil.getBundleString(
							"language_pack_editor",
							"error.languagepack.import.bad-manifest"));
		} else {
			// set zipped package and manifest file
			setLPManifest(manifestEntry);
		}
		//
		// Build importLocale File
		//
		try {
			// The manifest is parsed here, before any extraction, so a bad definition rejects the
			// package while nothing has been written to disk.
			_importLocale = LanguagePackUtil.readPackageDef(_zip.getInputStream(manifestEntry));
				 
		} catch (IOException e) {
			LogServiceFactory.getInstance().logError(
					"Error on Language Pack installation:" + e.getLocalizedMessage());
			throw new BadPackageDefException(
					LocalizationUtil.getBundleString(
							"language_pack_editor",
							"error.languagepack.import.bad-manifest"));
		}
		//
		// Find top level dir name
		//
		ZipEntry entry = null;
		Enumeration<? extends ZipEntry> entries = _zip.entries();
		// Takes at most the tenth entry, or the last one if there are fewer, and derives the
		// top-level directory from that single entry. For entries like
		// "fr_FR/messages/a.properties", the name "fr_FR" results.
		for (int x = 0; entries.hasMoreElements() && x != 10; ++x) {
			entry = entries.nextElement();
		}
		// Only an empty archive leaves entry null.
		if (entry == null) {
			throw new BadPackageDefException(
					LocalizationUtil.getBundleString(
							"language_pack_editor",
							"error.languagepack.import.bad-manifest"));
		}
		String entryName = entry.getName();
		// Backslash is tried first so archives built with Windows separators still give a
		// top-level name.
		int index = entryName.indexOf("\\");
		if(index < 0) {
			index = entryName.indexOf("/");
			// An entry with no separator is a root-level file such as the manifest, so the
			// top-level directory cannot be derived from it.
			if(index < 0) {
				// Entry name has no top level directory
				Object[] err_args = {
						LocalizationUtil.getBundleString(
								"language_pack_editor",
								"error.languagepack.import.bad-package"),
						LocalizationUtil.getBundleString(
								"language_pack_editor",
								"error.languagepack.import.bad-entry-name")
				};
				BbResourceBundle commonBundle = BundleManagerFactory.getInstance().getBundle("common");
				throw new BadPackageDefException(
						commonBundle.getString("common.pair.colon",err_args));
			}
		}
		String topLevelDirName = entryName.substring(0, index);
		setTopLevelDir(topLevelDirName);
		//
		//  Does top level dir name match Language Pack Locale code?
		//
		if ( !topLevelDirName.equals(_importLocale.getLocale())) {
			// Top Level directory name does not match Language Pack Locale code
			Object[] err_args = { 
					LocalizationUtil.getBundleString(
							"language_pack_editor",
							"error.languagepack.import.bad-package"),
					LocalizationUtil.getBundleString(
							"language_pack_editor",
							"error.languagepack.import.dirname-mismatch")
					};
			BbResourceBundle commonBundle = BundleManagerFactory.getInstance().getBundle("common");
			throw new BadPackageDefException(
					commonBundle.getString("common.pair.colon",err_args));
		}
		} catch (BadPackageDefException e) {
			closeZipQuietly();
			throw e;
		} catch (RuntimeException e) {
			closeZipQuietly();
			throw e;
		}
	}

	private void closeZipQuietly() {
		try {
			_zip.close();
		} catch (IOException e) {
			LogServiceFactory.getInstance().logError("Error closing Language Pack:" + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Copy the files that make up the Language Pack to the appropriate 
	 * directory in the Blackboard system.
	 *  
	 * @param tempLocaleDir
	 * @param sysLocaleDir
	 * @throws LanguagePackInstallationException
	 */
	public void copyLPToSystemLocale(File tempLocaleDir, File sysLocaleDir) throws LanguagePackInstallationException {
		
		// The manifest is removed so it is not moved into the system locale directory.
		File manifestFile = new File(tempLocaleDir, LanguagePackUtil.LPMANIFEST);
		if ( FileUtil.exists(manifestFile)) {
			FileUtil.delete(manifestFile);
		}
		
		// A non-empty locale code set by the caller overrides the manifest code and triggers the
		// rename below.
		String targetLocale = StringUtil.notEmpty(_localeCode) ? _localeCode : _importLocale.getLocale();
		// Each name must resolve to a direct child of its base after canonicalization, which
		// rejects codes with separators or ".." that would leave the temp or system locale
		// directory.
		if (!isLocaleDirIn(tempLocaleDir, _importLocale.getLocale())
				|| !isLocaleDirIn(tempLocaleDir, targetLocale)
				|| !isLocaleDirIn(sysLocaleDir, targetLocale)) {
			LogServiceFactory.getInstance().logError("Invalid locale directory name in Language Pack");
			throw new LanguagePackInstallationException(
					LocalizationUtil.getBundleString("language_pack_editor",
							"error.languagepack.import.install.error"));
		}
		
		// If importing locale, check to see if Alias or Code needs to be changed
		if ( StringUtil.notEmpty(_localeCode) ) {
			// Name and alias are both set from _localeName; with an empty name both become empty.
			_importLocale.setLocale(_localeCode);
			_importLocale.setName(_localeName);
			_importLocale.setAlias(_localeName);
			LanguagePackUtil.renameLocaleDir(tempLocaleDir, _topLevelDir, _localeCode);
		}
					
		// Runs after the rename, so it checks the code that will actually be installed.
		LanguagePackUtil.testLocaleOverwrite(_importLocale.getLocale());
		
		File _sourceDir = new File(tempLocaleDir, _importLocale.getLocale());
		File _targetDir = new File(sysLocaleDir, _importLocale.getLocale());
		
		try {
			// renameTo is a move, not a copy: it can fail across file systems or when the target
			// already exists, and then only the generic install error is reported.
			boolean success = _sourceDir.renameTo(_targetDir);
			if (!success) {
				throw new LanguagePackInstallationException(
						LocalizationUtil.getBundleString("language_pack_editor",
								"error.languagepack.import.install.error"));
			}
		} catch (Exception e) {
			LogServiceFactory.getInstance().logError("Error copying Locale files");
			throw new LanguagePackInstallationException(
					LocalizationUtil.getBundleString("language_pack_editor",
							"error.languagepack.import.install.error")
							+ " "
							+ e.getLocalizedMessage(), e);
		}
		try {
			// The jar is built only after the files are in the system directory, since it is
			// generated from the installed locale.
			LanguagePackUtil.generateCollabLocaleJar(_importLocale.getLocale());
		} catch (IOException e1) {
			LogServiceFactory.getInstance().logError("Error generating collab locale jar");
			throw new LanguagePackInstallationException(
					LocalizationUtil.getBundleString("language_pack_editor",
							"error.languagepack.import.install.error")
							+ " "
							+ e1.getLocalizedMessage(), e1);
		}
	}

	/**
	 * 
	 * Persist the imported locale to the database. When overriding an
	 * existing locale, the id of the existing locale is reused.
	 *  
	 * @throws LanguagePackInstallationException
	 */
	public void persistLocale() throws LanguagePackInstallationException {
		
		BbLocale dbLocale =  null;
		LocaleManager lMgr = LocaleManagerFactory.getInstance();
		// The existing id is reused only when override is requested and the locale already exists;
		// otherwise the import is persisted as a new record.
		if (_localeOverride && LanguagePackUtil.localeExists(_importLocale.getLocale())) {
			// Reuse the id of the existing locale
			dbLocale = lMgr.getLocale(_importLocale.getLocale());
			Id dbId = dbLocale.getId();
			dbLocale = _importLocale;
			dbLocale.setId(dbId);
		} else {
			dbLocale = _importLocale;
		}
		// Imported locales are always marked editable, whatever the manifest says.
		dbLocale.setIsEditable(true);

		// persist new locale information to database
		BbLocaleDbPersister BbLp = null;
		try {
			BbLp = BbLocaleDbPersister.Default.getInstance();
			BbLp.persist(dbLocale);	
		} catch (ValidationException ve) {
			// Validation failures are rethrown unchecked rather than as
			// LanguagePackInstallationException.
			throw new RuntimeException(ve);
		} catch (PersistenceException e) {
			LogServiceFactory.getInstance().logError(
					"Error on Language Pack installation:" + e.getLocalizedMessage());
			throw new LanguagePackInstallationException(
					LocalizationUtil.getBundleString(
							"language_pack_editor",
							"error.languagepack.import.install.error")
							+ " " + e.getLocalizedMessage(), e);
		}
	}

	private static boolean isLocaleDirIn(File baseDir, String locale) {
		if (baseDir == null || StringUtil.isEmpty(locale)) {
			return false;
		}
		try {
			File base = baseDir.getCanonicalFile();
			File dir = new File(base, locale).getCanonicalFile();
			// The check compares parents, so for base "/loc" the code "en_US" passes, while "../x"
			// or "a/b" fail; I/O errors count as outside.
			return base.equals(dir.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}

	public void extractLPToTempDir(File pathToZip) throws LanguagePackInstallationException {
			
		// A new temp directory is created on every call, under the specified alternate location
		// when one was given.
		_tempLocaleDir = LanguagePackUtil.createTempLocaleDir(getSpecifiedTempDir());
		try {
			ZipUtil.unzip(pathToZip, _tempLocaleDir);	
		} catch (IOException e1) {		
			throw new LanguagePackInstallationException(	
					LocalizationUtil.getBundleString(
							"language_pack_editor",
							"error.languagepack.import.install.error")
							+ e1.getLocalizedMessage(), e1);
		}	
		catch (Exception e) {
			LogServiceFactory.getInstance().logError(
					"Error Unziping Language Pack:" + e.getLocalizedMessage());
			throw new LanguagePackInstallationException(
					LocalizationUtil.getBundleString(
							"language_pack_editor",
							"error.languagepack.import.install.error")
					 + e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Install Language Pack to system.
	 * 
	 * This method moves the locale directory to the system
	 * locale directory and persists information about the
	 * Language Pack.
	 * 
	 * If an error occurs in these processes, this method reports
	 * it by throwing LanguagePackInstallationException.
	 * 
	 * @throws LanguagePackInstallationException
	 */
	public void install ()throws LanguagePackInstallationException {
		
		// Extract zipped Language Pack to temp directory
		extractLPToTempDir(getPathToZipFile());
		// Move locale directory to the system locale directory
		copyLPToSystemLocale (getTempLocaleDir(), systemLocaleDir);
		// Persist changes to DB
		persistLocale ();
		
		((Bb6PersistenceService)PersistenceServiceFactory.getInstance()).getAdministrativeDbPersistenceManager().registerCacheListener(new BundleCacheListener());

	}
	
	/**
	 * Returns the archive opened by the constructor; this class never closes it.
	 */
	public ZipFile getLPPackage() {
		return _zip;
	}
	public void setLPPackage(ZipFile _zip) {
		this._zip = _zip;
	}
	
	public ZipEntry getLPManifest() {
		return _manifest;
	}
	public void setLPManifest(ZipEntry _manifest) {
		this._manifest = _manifest;
	}

	public String getTopLevelDir() {
		return _topLevelDir;
	}
	public void setTopLevelDir(String leveDir) {
		_topLevelDir = leveDir;
	}
	
	public File getPathToZipFile() {
		return _pathToZipFile;
	}
	public void setPathToZipFile(File toZipFile) {
		_pathToZipFile = toZipFile;
	}
	
	public String getSpecifiedTempDir() {
		return specifiedTempDir;
	}
	public void setSpecifiedTempDir(String specifiedTempDir) {
		this.specifiedTempDir = specifiedTempDir;
	}
	
	public BbLocale getImportLocale() {
		return _importLocale;
	}
	public void setImportLocale(BbLocale locale) {
		this._importLocale = locale;
	}
	
	public File getTempLocaleDir() {
		return _tempLocaleDir;
	}
	
	public void setTempLocaleDir(File localeDir) {
		_tempLocaleDir = localeDir;
		
	}
	public void setLocaleName(String name) {
		_localeName = name;
	}
	
	public void setLocaleCode(String code) {
		_localeCode = code;
	}	
}
