/*
 * Exercises the helpers a report formula calls. BrandUtil.loadImageFromURL returns an image's
 * bytes or an image with no data. LocaleUtil.translate looks a key up in an imported report
 * package's bundles by locale and gives back the same key object when nothing matches. The last
 * test fetches the JReport provider from the platform's provider service and expects a request for
 * a report's parameters to fail, with a cause naming the server address.
 */
package jet.formula.javaformula;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportPackageManagerFactory;
import blackboard.platform.reporting.service.ReportProvider;
import blackboard.platform.reporting.service.ReportProviderServiceFactory;
import blackboard.platform.reporting.util.ReportingPaths;
import blackboard.platform.reporting.service.jreport.JReportProvider;
import blackboard.test.TestPlatform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jet.connect.DbChar;
import jet.formula.fImage;

import org.junit.jupiter.api.Test;

/**
 * The second report server's side of the program: formula helpers the server calls inside a
 * report, and the provider that talks to the server (which is not here).
 */
class ReportFormulaJobsTest
{
  /**
   * Reads the private _data field by reflection, since the tests compare an fImage's bytes and
   * null means the image holds no data.
   */
  private static byte[] imageData(fImage image) throws Exception
  {
    Field f = fImage.class.getDeclaredField("_data");
    f.setAccessible(true);
    return (byte[]) f.get(image);
  }

  @Test
  void aBrandImageIsLoadedFromItsUrlAndAMissingOneGivesAnEmptyImage() throws Exception
  {
    File gif = File.createTempFile("brand", ".gif");
    gif.deleteOnExit();
    // The loader must return exactly these bytes, read through a file: URL.
    Files.write(gif.toPath(), new byte[] {71, 73, 70, 56});
    assertArrayEquals(new byte[] {71, 73, 70, 56}, imageData(BrandUtil.loadImageFromURL(new DbChar(gif.toURI().toString()))));

    // A null URL, an empty one and a file that does not exist each give an image with no data
    // instead of an exception.
    assertNull(imageData(BrandUtil.loadImageFromURL(new DbChar(null))));
    assertNull(imageData(BrandUtil.loadImageFromURL(new DbChar(""))));
    assertNull(imageData(BrandUtil.loadImageFromURL(new DbChar(new File(gif.getPath() + ".gone").toURI().toString()))));
  }

  @Test
  void aStringIsTranslatedByItsReportPackageAndOtherwiseComesBackAsItsKey() throws Exception
  {
    TestPlatform.start();
    ReportingPaths.getReportDefRoot().mkdirs();
    // A name made unique by the clock so that repeated runs don't reuse a package name already
    // imported.
    String pkg = "tr" + System.nanoTime();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Builds the package zip in memory: a manifest naming it, a default bundle and a French one,
    // each defining report.title.
    ZipOutputStream out = new ZipOutputStream(bytes);
    out.putNextEntry(new ZipEntry("manifest.xml"));
    out.write(("<package name=\"" + pkg + "\"><source>tests</source></package>").getBytes("UTF-8"));
    out.putNextEntry(new ZipEntry("common.properties"));
    out.write("report.title=Course report\n".getBytes("UTF-8"));
    out.putNextEntry(new ZipEntry("common_fr_FR.properties"));
    out.write("report.title=Rapport du cours\n".getBytes("UTF-8"));
    out.close();
    ReportPackageManagerFactory.getInstance().importPackage(new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray())));

    // The package has no bundle for en_US, so the default bundle answers, while fr_FR matches its
    // own bundle.
    assertEquals("Course report", LocaleUtil.translate(new DbChar("report.title"), new DbChar(pkg), new DbChar("en_US")).get());
    assertEquals("Rapport du cours", LocaleUtil.translate(new DbChar("report.title"), new DbChar(pkg), new DbChar("fr_FR")).get());
    // a locale of a language alone
    assertEquals("Course report", LocaleUtil.translate(new DbChar("report.title"), new DbChar(pkg), new DbChar("de")).get());

    DbChar key = new DbChar("report.title");
    // no report package of that name exists; no locale of that name is installed
    assertSame(key, LocaleUtil.translate(key, new DbChar("nopackage" + System.nanoTime()), new DbChar("en_US")));
    // systemTranslate with a locale that is not installed also returns the very key object passed
    // in.
    assertSame(key, LocaleUtil.systemTranslate(key, new DbChar("common"), new DbChar("xx_YY")));
    DbChar nullKey = new DbChar(null);
    // A key holding null is returned as is, even when the package exists.
    assertSame(nullKey, LocaleUtil.translate(nullKey, new DbChar(pkg), new DbChar("en_US")));
  }

  @Test
  void theReportServersEngineIsFoundButItsServerIsNotHere() throws Exception
  {
    TestPlatform.start();
    // Looked up by the provider's key through the platform's provider service, which must give a
    // JReportProvider.
    ReportProvider jreport = ReportProviderServiceFactory.getInstance().getProvider(JReportProvider.PROVIDER_KEY);
    assertTrue(jreport instanceof JReportProvider);
    ReportDefinition def = new ReportDefinition();
    def.setName("enrolments");
    ReportingException e = assertThrows(ReportingException.class, () -> jreport.getParameters(def));
    // The cause must name the address localhost port 1129, and the cause itself is printed as the
    // failure message.
    assertTrue(e.getCause().getMessage().contains("localhost:1129 is not available"), String.valueOf(e.getCause()));
  }
}
