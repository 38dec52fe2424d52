/*
 * Covers the plug-in registry, code-source permissions and manifest reading. One test persists a
 * plug-in row and reinitialises the manager with stderr captured, then checks that no fatal parse
 * error is printed and that the plug-in can be found. Another test adds a code source to a
 * BbPolicy after a lookup has already been made. The remaining tests build manifests as strings,
 * either zipped into a temporary war or passed as a stream, and check what PackageInstaller reads
 * from them and what it refuses.
 */
package blackboard.platform.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.platform.install.impl.SystemHistoryManagerFactory;
import blackboard.platform.security.BbPolicy;
import blackboard.test.TestPlatform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.Policy;
import java.security.cert.Certificate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Plug-ins: the manager lists the registered plug-ins and the installation history; a package is
 * read from its manifest and, unsigned on an installation without the enterprise licence, refused.
 */
class PlugInJobsTest
{
  @Test
  void managerListsARegisteredPlugIn() throws Exception
  {
    TestPlatform.start();
    // A vendor id unique to this run, so the lookups below find only this plug-in.
    String vid = "t8" + System.nanoTime();
    PlugIn pin = new PlugIn();
    pin.setName("Listed plug-in");
    pin.setVendorId(vid);
    pin.setVendorName("Vendor " + vid);
    pin.setHandle("listed");
    pin.setVersion(new Version(1, 0, 0, 0));
    // Persisted as INACTIVE, yet the manager still lists it.
    pin.setStatus(PlugIn.Status.INACTIVE);
    PlugInDbPersister.Default.getInstance().persist(pin);

    // a plug-in without permissions is read without a parse error
    PlugInManager mgr = PlugInManagerFactory.getInstance();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    // Standard error is swapped for a buffer around reInit so that anything printed there can be
    // inspected, and it is restored in finally so that later output is not lost.
    PrintStream stderr = System.err;
    System.setErr(new PrintStream(err, true));
    try
    {
      mgr.reInit();
    }
    finally
    {
      System.setErr(stderr);
    }
    // The whole captured output serves as the failure message.
    assertFalse(err.toString().contains("[Fatal Error]"), err.toString());
    PlugIn found = mgr.getPlugIn(vid, "listed");
    assertNotNull(found);
    assertEquals("Listed plug-in", found.getName());
    assertTrue(mgr.getPlugIns().stream().anyMatch(p -> vid.equals(p.getVendorId())));
    // the installation's history (of the administration database) is read, newest first
    assertNotNull(SystemHistoryManagerFactory.getInstance().getSystemHistory());
  }

  /** A plug-in's folder registered after code from it was looked up gets the plug-in's permissions. */
  @Test
  void aPlugInFolderRegisteredAfterALookupGetsItsPermissions() throws Exception
  {
    // BbPolicy wraps an empty anonymous Policy; before any code source is added, the jar has no
    // t8.plugin permission.
    BbPolicy policy = new BbPolicy(new Policy() {});
    // Null certificates make this an unsigned code source for a jar inside the plug-in's folder.
    CodeSource jar = new CodeSource(new URL("file:/plugins/t8/webapp/WEB-INF/lib/a.jar"), (Certificate[]) null);
    assertFalse(policy.getPermissions(jar).implies(new RuntimePermission("t8.plugin")));
    Permissions perms = new Permissions();
    perms.add(new RuntimePermission("t8.plugin"));
    // Under CodeSource matching, a URL ending in /- covers every file below that folder, so it
    // includes the jar. The next assertion must see the new permission even though the jar was
    // already looked up before.
    policy.addCodeSource(new CodeSource(new URL("file:/plugins/t8/-"), (Certificate[]) null), perms);
    assertTrue(policy.getPermissions(jar).implies(new RuntimePermission("t8.plugin")));
  }

  @Test
  void anUnsignedPackageIsReadButNotInstalledWithoutTheLicence() throws Exception
  {
    TestPlatform.start();
    // The handle is unique, so the final lookup cannot be answered by a plug-in left over from
    // another run.
    String handle = "pkg" + System.nanoTime();
    String manifest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<manifest><plugin>"
        + "<name value=\"Package plug-in\"/><handle value=\"" + handle + "\"/>"
        + "<description value=\"A small package\"/><version value=\"1.0.0\"/>"
        + "<requires><bbversion value=\"1.0.0\"/></requires>"
        + "<vendor><id value=\"t8v\"/><name value=\"T8 vendor\"/><url value=\"http://localhost/\"/>"
        + "<description value=\"\"/></vendor>"
        + "<webapp-type value=\"javaext\"/><default-locale value=\"en_US\"/>"
        + "</plugin></manifest>";
    File zip = Files.createTempFile("plugin", ".war").toFile();
    // The zip holds only the manifest entry. Try-with-resources closes it, so the archive is
    // complete before PackageInstaller opens it.
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
    {
      out.putNextEntry(new ZipEntry("WEB-INF/bb-manifest.xml"));
      out.write(manifest.getBytes(StandardCharsets.UTF_8));
      out.closeEntry();
    }
    PackageInstaller installer = new PackageInstaller(zip);
    PlugIn pin = installer.getPackageDef().getPlugIn();
    assertEquals(handle, pin.getHandle());
    assertEquals("t8v", pin.getVendorId());
    // webapp-type javaext is read as JAVA_EXT_WEBAPP.
    assertEquals(PlugIn.DeployType.JAVA_EXT_WEBAPP, pin.getDeployType());
    // Nothing in the archive signs it, so the installer reports it as unsigned.
    assertTrue(installer.isUnsigned());

    // install refuses the package with a BadPackageDefException that calls it not signed, and no
    // plug-in is registered under that vendor and handle.
    assertTrue(assertThrows(BadPackageDefException.class, installer::install).getMessage().contains("is not signed"));
    assertEquals(null, PlugInManagerFactory.getInstance().getPlugIn("t8v", handle));
    zip.delete();
  }

  @Test
  void aPackagesPermissionsAreKeptAsThePlugInsPermissionString() throws Exception
  {
    TestPlatform.start();
    String manifest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<manifest><plugin>"
        + "<name value=\"Permitted plug-in\"/><handle value=\"perm\"/>"
        + "<description value=\"A plug-in with permissions\"/><version value=\"1.0.0\"/>"
        + "<vendor><id value=\"t8p\"/><name value=\"T8 vendor\"/><url value=\"http://localhost/\"/>"
        + "<description value=\"\"/></vendor>"
        + "<webapp-type value=\"javaext\"/><default-locale value=\"en_US\"/>"
        + "<permissions><permission type=\"persist\" name=\"content\" actions=\"create\"/></permissions>"
        + "</plugin></manifest>";
    // The permissions block is kept on the plug-in's attributes as a string that still carries the
    // permission's type and name attributes.
    PlugIn pin = PackageInstaller.readPlugIn(new ByteArrayInputStream(manifest.getBytes(StandardCharsets.UTF_8)), false);
    String stored = pin.getBbAttributes().getString(PlugInDef.PERMISSIONS_STRING);
    assertTrue(stored.contains("type=\"persist\" name=\"content\""), stored);
  }

  /** A content handler declaring no icons is refused rather than given those of the one before it. */
  @Test
  void aContentHandlerWithoutIconsIsNotGivenThoseOfTheOneBefore() throws Exception
  {
    TestPlatform.start();
    String h = "ch55" + System.nanoTime();
    // Two handlers: the first declares list and toolbar icons, and the second gets an empty icons
    // fragment.
    String manifest = handlersManifest(h, handler(h + "a", "<icons><listitem value=\"a-list.gif\"/>"
        + "<toolbar value=\"a-tool.gif\"/></icons>") + handler(h + "b", ""));
    PackageInstaller installer = new PackageInstaller(PlugInManagerFactory.getInstance());
    // With fail-on-warn off, readPackageDef returns instead of throwing. The package keeps only
    // the first handler rather than copying its icons to the second.
    installer.setFailOnWarn(false);
    installer.readPackageDef(new ByteArrayInputStream(manifest.getBytes(StandardCharsets.UTF_8)));
    assertEquals(1, installer.getPackageDef().getContentHandlers().size());
  }

  /**
   * Builds one content-handler element with create, modify and remove actions and appends the
   * icons fragment as given, which may be empty.
   */
  private static String handler(String handle, String icons)
  {
    return "<content-handler><name value=\"Handler " + handle + "\"/><handle value=\"" + handle + "\"/>"
        + "<http-actions><create value=\"create.jsp\"/><modify value=\"modify.jsp\"/>"
        + "<remove value=\"remove.jsp\"/></http-actions>" + icons + "</content-handler>";
  }

  /**
   * Wraps the handlers in a complete manifest for a javaext plug-in of vendor t8h.
   */
  private static String handlersManifest(String handle, String handlers)
  {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<manifest><plugin>"
        + "<name value=\"Handlers plug-in\"/><handle value=\"" + handle + "\"/>"
        + "<description value=\"Content handlers\"/><version value=\"1.0.0\"/>"
        + "<requires><bbversion value=\"1.0.0\"/></requires>"
        + "<vendor><id value=\"t8h\"/><name value=\"T8 vendor\"/><url value=\"http://localhost/\"/>"
        + "<description value=\"\"/></vendor>"
        + "<webapp-type value=\"javaext\"/><default-locale value=\"en_US\"/>"
        + "<content-handlers>" + handlers + "</content-handlers></plugin></manifest>";
  }
}
