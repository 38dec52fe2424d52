/*
 * Translates report keys through a named platform bundle or through a report package's common
 * bundle, returning the key unchanged when it is null or when any lookup fails. Package lookups
 * parse locale strings like "en_US" into Locale objects, which are kept in a shared, synchronized
 * cache.
 */
package jet.formula.javaformula;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.ReportPackage;
import blackboard.platform.reporting.service.ReportPackageManagerFactory;
import blackboard.util.StringUtil;

import java.util.HashMap;
import java.util.Locale;

import jet.connect.DbChar;

public class LocaleUtil {

	private static final HashMap<String, Locale> _localeCache = new HashMap<String, Locale>(); 
	
	public static DbChar systemTranslate(DbChar key, DbChar bundle, DbChar localeString) {
		
		if (key.isNull()) {
			return key;
		}
		
		try {
			BbResourceBundle rb = BundleManagerFactory.getInstance().getBundle(bundle.get(), localeString.get());
			return new DbChar(rb.getString(key.get()));
		}
		catch (Throwable t) {
			LogServiceFactory.getInstance().logDebug(t.getMessage(), t);
			return key;
		}
	}
	
	public static DbChar translate(DbChar key, DbChar pkgName,  DbChar localeString) {
		
		try {
			if (key.isNull()) {
				return key;
			}
	
			ReportPackage pkg = ReportPackageManagerFactory.getInstance().getPackage(pkgName.get());
			Locale locale = toLocale(localeString);
			return new DbChar (pkg.getCommonBundle(locale).getString(key.get()));
		}
		catch (Throwable t) {
			LogServiceFactory.getInstance().logDebug(t.getMessage(), t);
			return key;
		}
	}
	
	private static synchronized Locale toLocale(DbChar localeString) {
		
		if (localeString != null && !StringUtil.isEmpty(localeString.get())) {
			String strLocale = localeString.get();
			
			Locale locale = _localeCache.get(strLocale);
			
			if (locale == null) {
				// Example: "fr_CA" gives language "fr" and country "CA", "de" gives "de" with an
				// empty country, and "pt_BR_x" keeps "BR_x" as the country.
				int nIndex = strLocale.indexOf('_');
				String language = nIndex < 0 ? strLocale : strLocale.substring(0, nIndex);
				String country  = nIndex < 0 ? "" : strLocale.substring(nIndex+1);
				locale = new Locale(language, country);
				_localeCache.put(strLocale, locale);
			}
			
			return locale;
		}
		else  {
			// Null or empty input maps to the JVM default locale and is not cached.
			return Locale.getDefault();
		}
		
	}
}
