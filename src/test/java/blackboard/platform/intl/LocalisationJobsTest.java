package blackboard.platform.intl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.test.TestPlatform;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * Localisation: the bundle manager resolves strings from the bundle files of the locale
 * directory; the locale manager reads the installation's locales from its database.
 */
class LocalisationJobsTest
{
  @Test
  void bundleManagerResolvesStringsFromTheBundleFiles() throws Exception
  {
    TestPlatform.start();
    BundleManager bm = BundleManagerFactory.getInstance();
    BbResourceBundle branding = bm.getBundle("branding");
    assertEquals("The theme package has no file theme.css.",
                 branding.getString("error.theme.file.upload.absent", "theme.css"));
    assertEquals("Error: key 'no.such.key' not found in bundle branding", branding.getString("no.such.key"));

    // a plug-in bundle of the same name comes before the base bundle; its cs_ bundle is added
    String name = "t8bundle" + System.nanoTime();
    BbLocale enUS = LocaleManagerFactory.getInstance().getLocale();
    File base = ((BundleManagerEx) bm).getBundleFile(name, enUS);
    File dir = new File(ConfigurationServiceFactory.getInstance().getLocaleDir(), "en_US");
    assertEquals(new File(dir, "messages/" + name + ".properties"), base);
    File plugin = new File(dir, "plugins/" + name + ".properties");
    File cs = new File(dir, "messages/cs_" + name + ".properties");
    plugin.getParentFile().mkdirs();
    Files.writeString(base.toPath(), "greeting=Hello from the base\nfarewell=Bye\n");
    Files.writeString(plugin.toPath(), "greeting=Hello from the plug-in\n");
    Files.writeString(cs.toPath(), "collection=From the content system\n");
    try
    {
      BbResourceBundle b = bm.getBundle(name);
      assertEquals("Hello from the plug-in", b.getString("greeting"));
      assertNull(b.getString("farewell", true));
      assertEquals("From the content system", b.getString("collection"));
      assertNull(bm.getBundle("t8missing" + System.nanoTime()).getString("greeting", true));
    }
    finally
    {
      base.delete();
      plugin.delete();
      cs.delete();
    }
  }

  @Test
  void aWindowsPathEncodedForAJavaScriptStringKeepsItsBackslashes()
  {
    // a path ending in a backslash must not escape the closing quote of the string
    assertEquals("C:\\\\temp\\\\", JsResource.encode("C:\\temp\\"));
    // a backslash before a quote stays a backslash, and the quote is escaped too
    assertEquals("Saved to \\'C:\\\\temp\\\\\\'", JsResource.encode("Saved to 'C:\\temp\\'"));
  }

  @Test
  void localeManagerReadsTheInstallationLocales() throws Exception
  {
    TestPlatform.start();
    // the registered manager reads the installation's locales
    assertEquals("en_US", LocaleManagerFactory.getInstance().getDefaultLocale().getLocale());
    assertEquals("en_US", LocaleManagerFactory.getInstance().getLocale("en_US").getLocale());

    String n = "_T" + System.nanoTime();
    BbLocaleDbPersister persister = BbLocaleDbPersister.Default.getInstance();
    for (String suffix : new String[] { "a", "b" })
    {
      BbLocale l = new BbLocale();
      l.setLocale(suffix + n);
      l.setName("Locale " + suffix + n);
      l.setAlias(suffix + n);
      l.setIsAvailable(true);
      l.setIsDefault(false);
      l.setIsLeftToRight(true);
      persister.persist(l);
    }
    try
    {
      LocaleManagerImpl lm = new LocaleManagerImpl();
      lm.serviceInit(ConfigurationServiceFactory.getInstance());
      lm._bStandalone = false;
      lm.refreshCachedInfo();

      assertEquals("en_US", lm.getDefaultLocale().getLocale());
      assertEquals("Locale a" + n, lm.getLocale("a" + n).getName());
      assertThrows(BbLocaleNotFoundException.class, () -> lm.getLocale("c" + n));
      // without the licence only one locale besides the default stays available
      long available = lm.getAll().stream().filter(l -> l.getIsAvailable() && !l.getIsDefault()).count();
      assertTrue(available <= 1, "available non-default locales: " + available);
      assertTrue(lm.getAll().size() >= 3);
    }
    finally
    {
      persister.deleteByLocale("a" + n);
      persister.deleteByLocale("b" + n);
    }
    LocaleManagerImpl after = new LocaleManagerImpl();
    after.serviceInit(ConfigurationServiceFactory.getInstance());
    after._bStandalone = false;
    after.refreshCachedInfo();
    assertThrows(BbLocaleNotFoundException.class, () -> after.getLocale("a" + n));
  }
}
