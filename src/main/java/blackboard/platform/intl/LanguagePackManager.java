/*
 * Copies an installed locale to a new locale code by duplicating its files, building the
 * collaboration locale jar and saving a new editable locale record. getInstance lazily creates one
 * shared manager. copyLanguagePack rejects an empty or already-present target code before any file
 * work. It then looks up the source, copies the directory, generates the jar, persists the record
 * and registers a bundle cache listener, in that order. Copy, jar and persist failures are
 * rethrown as LanguagePackInstallationException, with messages from the language_pack_editor
 * bundle.
 */
package blackboard.platform.intl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.persistence.impl.Bb6PersistenceService;
import blackboard.util.StringUtil;

import java.io.IOException;

/**
 * This class handles a variety of language pack operations.
 */
public class LanguagePackManager {
	
	private static LanguagePackManager _lpManager = null;
	static BbResourceBundle _editBundle = 
		BundleManagerFactory.getInstance().getBundle("language_pack_editor");
	
	private LocaleManager _localeManager;
	
	
	/**
	 * Static reference to an instance of this class for
	 * simple manager services.
	 */
	public static LanguagePackManager getInstance() {
		
		if (_lpManager == null) {
			_lpManager = new LanguagePackManager();
		}
		return _lpManager;
	}
	
	/**
	 * The empty name makes the new locale take the source locale's name.
	 */
	public void copyLanguagePack (String srcLocaleCode, String targetLocaleCode) throws Exception {
		
		copyLanguagePack(srcLocaleCode, targetLocaleCode, "");
	}
	
	public void copyLanguagePack (String srcLocaleCode, String targetLocaleCode, String targetName) throws Exception {
		
		_localeManager = LocaleManagerFactory.getInstance();
		BbLocale trgLocale = null;
		
		if(StringUtil.isEmpty(targetLocaleCode)) {
			throw new LanguagePackInstallationException(
					_editBundle.getString("error.languagepack.copy.bad-target"));
		} else {
			// A successful lookup means the target code is already in use, so the exception thrown
			// here escapes the method. Only BbLocaleNotFoundException lets the copy go ahead, with
			// a fresh BbLocale.
			try {
				trgLocale = _localeManager.getLocale( targetLocaleCode);
				String[] args = {targetLocaleCode};
				throw new LanguagePackInstallationException(
						_editBundle.getString("error.languagepack.copy.locale-exits", args));
			} catch (BbLocaleNotFoundException e) {
				trgLocale  = new BbLocale();
			}
		}
		
		// Not wrapped: a failed lookup of the source code propagates as thrown, before any files
		// are touched.
		BbLocale srcLocale = _localeManager.getLocale(srcLocaleCode);
	
		// copy files
		try {
			LanguagePackUtil.copyLocaleDir(srcLocale, targetLocaleCode);
		} catch (Exception e) {
			throw new LanguagePackInstallationException(
					_editBundle.getString("error.languagepack.copy.copy-error"),e);
		}
		try {
			// Runs only after the directory copy succeeded; an IOException is logged with its
			// stack trace and wrapped.
			LanguagePackUtil.generateCollabLocaleJar(targetLocaleCode);
		} catch (IOException e) {
			LogServiceFactory.getInstance().logError("Error on Language Pack Copy - generateCollabLocaleJar", e);
			throw new LanguagePackInstallationException(
					_editBundle.getString("error.languagepack.copy.generate-collab"),e);
		}

		// persist locale to database
		if (targetName.equals("")) targetName = srcLocale.getName();

		// The code and name come from the caller. The alias, versions and text direction are taken
		// from the source, and the copy is always marked editable.
		trgLocale.setLocale(targetLocaleCode);
		trgLocale.setIsEditable(true);
		trgLocale.setAlias(srcLocale.getAlias());
		trgLocale.setName(targetName);
		trgLocale.setBbVersion(srcLocale.getBbVersion());
		trgLocale.setVersion(srcLocale.getVersion());
		trgLocale.setIsLeftToRight(srcLocale.getIsLeftToRight());
		
		BbLocaleDbPersister locDbP = BbLocaleDbPersister.Default.getInstance();
		try {
			// The cache listener is registered only when persist returns without an exception.
			locDbP.persist(trgLocale);
			((Bb6PersistenceService)PersistenceServiceFactory.getInstance()).getAdministrativeDbPersistenceManager().registerCacheListener(new BundleCacheListener());
		} catch (PersistenceException e) {
			// The cause is only logged; the thrown exception carries a generic message and no
			// nested cause.
			LogServiceFactory.getInstance().logError("Error on Language Pack Copy - persist:" + e.getMessage());
			throw new LanguagePackInstallationException(
					_editBundle.getString("error.languagepack.import.install.error"));
		}
		catch (ValidationException e) {
			LogServiceFactory.getInstance().logError("Error on Language Pack Copy - persist:" + e.getMessage());
			throw new LanguagePackInstallationException(
					_editBundle.getString("error.languagepack.import.install.error"));
		}
	}

}
