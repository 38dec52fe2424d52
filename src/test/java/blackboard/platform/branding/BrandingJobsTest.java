/*
 * Exercises the branding and theme services on a started test platform, building fixtures through
 * four static helpers: role and brand persist portal roles and brandings, zip writes a map of
 * names to text into a temporary archive, and createTheme uploads such an archive as a theme
 * package. Each test calls TestPlatform.start first and makes its names unique with
 * System.nanoTime, so reruns against the same database do not collide. Results are read back
 * through the managers, the branding file manager's theme directory and the custom login page
 * manager.
 */
package blackboard.platform.branding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.role.PortalRole;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.role.PortalRoleDbPersister;
import blackboard.portal.persist.BrandAssociationDbLoader;
import blackboard.platform.customlogin.impl.CustomLoginPageManagerImpl;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.common.Theme;
import blackboard.platform.branding.service.BrandingManager;
import blackboard.platform.branding.service.BrandingManagerFactory;
import blackboard.platform.branding.service.ThemeManager;
import blackboard.platform.branding.service.ThemeManagerFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.BrandingFileManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.test.TestPlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

/**
 * Branding: brands chosen per host and role and deleted; a theme package uploaded, merged and
 * recorded; a deleted theme's brands fall back to the default theme.
 */
class BrandingJobsTest
{
  /**
   * Persists an available branding for a host, an optional role and an already persisted theme
   * whose id is copied. A null role leaves the role id null, and the tests rely on such a brand as
   * the host's fallback. The name gets the role name only when a role is given, e.g. host
   * h1.example with role name "Role rx" gives "Brand h1.example Role rx".
   */
  private static Branding brand(String host, PortalRole role, Theme theme) throws Exception
  {
    Branding b = new Branding();
    b.setName("Brand " + host + (role == null ? "" : " " + role.getRoleName()));
    b.setHostName(host);
    b.setRoleId(role == null ? null : role.getId());
    b.setAvailableInd(true);
    b.setThemeId(theme.getId());
    BrandingManagerFactory.getInstance().createBranding(b);
    return b;
  }

  /**
   * Persists a new portal role whose role id is the given name and whose display name is that name
   * prefixed with "Role "; callers pass nanoTime-based names so the id is not already taken.
   */
  private static PortalRole role(String name) throws Exception
  {
    PortalRole role = new PortalRole();
    role.setRoleID(name);
    role.setRoleName("Role " + name);
    PortalRoleDbPersister.Default.getInstance().persist(role);
    return role;
  }

  /**
   * Writes each map entry as a zip entry named by its key, with the value's UTF-8 bytes as
   * content, into a fresh temp file. The try-with-resources closes the stream before the file is
   * returned, so the archive's central directory is written and the file can be read as a zip.
   */
  private static File zip(Map<String, String> entries) throws Exception
  {
    File f = Files.createTempFile("theme", ".zip").toFile();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f)))
    {
      for (Map.Entry<String, String> e : entries.entrySet())
      {
        out.putNextEntry(new ZipEntry(e.getKey()));
        out.write(e.getValue().getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
      }
    }
    return f;
  }

  /**
   * Uploads a package whose theme.properties sets theme.required.version to the running platform
   * version, which the upload requires, as the refused packages in the first test show. theme.css
   * imports parts.css so that merging can be observed. The Theme passed in is returned, and
   * callers use the id it holds after createTheme.
   */
  private static Theme createTheme(String ref) throws Exception
  {
    Theme t = new Theme();
    t.setName("Theme " + ref);
    t.setExtRef(ref);
    // frameSize=small and courseNameUsage=NI are read back in the first test as FrameSize.SMALL
    // and CourseNameUsage.CourseNameId.
    String props = "theme.required.version=" + PlugInManagerFactory.getInstance().getPlatformVersion()
        + "\nframeSize=small\niconSet=1\ntabAlignment=center\ntabStyle=square\ncourseNameUsage=NI\n";
    ThemeManagerFactory.getInstance().createTheme(t, zip(Map.of(
        "theme.css", "@import url('parts.css');\nbody { color: black; }\n",
        "parts.css", "h1 { color: red; }\n",
        "theme_rtl.css", "body { direction: rtl; }\n",
        "theme.properties", props)));
    return t;
  }

  @Test
  void aThemePackageIsMergedAndRecorded() throws Exception
  {
    TestPlatform.start();
    // A fresh external reference gives this run its own theme row and theme directory.
    String ref = "t8theme" + System.nanoTime();
    ThemeManager tm = ThemeManagerFactory.getInstance();
    createTheme(ref);

    Theme read = tm.getThemeByExtRef(ref);
    assertEquals("Theme " + ref, read.getName());
    assertEquals(Theme.FrameSize.SMALL, read.getFrameSize());
    assertEquals(Theme.CourseNameUsage.CourseNameId, read.getCourseNameUsage());
    // theme.css takes in the files it imports, which are then dropped
    File dir = ((BrandingFileManager) FileSystemServiceFactory.getInstance().getFileManager(Branding.DATA_TYPE))
        .getThemeDirectory(ref, false);
    // The imported parts.css rule comes first, followed by theme.css's own rule, and the @import
    // line itself is gone.
    assertEquals("h1 { color: red; }\nbody { color: black; }\n", Files.readString(new File(dir, "theme.css").toPath()));
    assertFalse(new File(dir, "parts.css").exists());

    // a package without the required version is refused
    Theme bad = new Theme();
    bad.setName("Bad " + ref);
    bad.setExtRef(ref + "bad");
    // The reference differs from the valid theme's, so the refusal comes from the missing
    // theme.required.version key and not from a reused reference.
    assertThrows(BrandingException.class, () -> tm.createTheme(bad, zip(Map.of(
        "theme.css", "body {}\n", "theme_rtl.css", "body {}\n", "theme.properties", "frameSize=small\n"))));
    // so is such a package as an update of the theme, whose files stay as they were
    assertThrows(BrandingException.class, () -> tm.updateTheme(read, zip(Map.of(
        "theme.css", "body {}\n", "theme_rtl.css", "body {}\n", "theme.properties", "frameSize=small\n"))));
    assertEquals("h1 { color: red; }\nbody { color: black; }\n", Files.readString(new File(dir, "theme.css").toPath()));
  }

  @Test
  void brandsAreChosenByHostThenRoleThenDefault() throws Exception
  {
    TestPlatform.start();
    // A host name unique to this run keeps brandings from earlier runs out of the lookups below.
    String host = "h" + System.nanoTime() + ".example";
    Theme theme = createTheme("t8brand" + System.nanoTime());
    PortalRole role = role("r" + host);
    PortalRole other = role("o" + host);

    BrandingManager bm = BrandingManagerFactory.getInstance();
    Branding hostOnly = brand(host, null, theme);
    Branding hostAndRole = brand(host, role, theme);

    // Lookup precedence: an exact host-and-role brand wins, while a role without its own brand on
    // this host, or no role at all, falls back to the host-only brand.
    assertEquals(hostAndRole.getId(), bm.getBrandingByHostNameAndRole(host, role).getId());
    assertEquals(hostOnly.getId(), bm.getBrandingByHostNameAndRole(host, other).getId());
    assertEquals(hostOnly.getId(), bm.getBrandingByHostNameAndRole(host, null).getId());
    // Another host may resolve to some other brand or to null, so the check only rules out the two
    // brands made here.
    Branding elsewhere = bm.getBrandingByHostNameAndRole("other" + host, role);
    assertFalse(elsewhere != null && (hostOnly.getId().equals(elsewhere.getId())
                                      || hostAndRole.getId().equals(elsewhere.getId())));
    assertEquals(role.getId(), bm.getBrandingById(hostAndRole.getId()).getRoleId());

    // the brand's custom login page is served for its host, and dropped again
    CustomLoginPageManagerImpl logins = new CustomLoginPageManagerImpl();
    File page = Files.createTempFile("login", ".jsp").toFile();
    Files.writeString(page.toPath(), "<html>custom</html>");
    // The page file is taken over: it no longer exists at its old path, and its content is read
    // back later from the stored copy.
    logins.setBrandCustomLoginPage(hostOnly.getId(), page);
    assertFalse(page.exists());
    String ext = hostOnly.getId().toExternalString();
    // The expected path holds bb_bb60 and the brand id's external string and accepts either
    // login.jsp or login-ultra.jsp; the second argument prints the actual URL on failure.
    assertTrue(logins.getLoginPageUrl(host, null).matches("/custom/bb_bb60/" + ext + "/login(-ultra)?\\.jsp"),
               logins.getLoginPageUrl(host, null));
    assertEquals("<html>custom</html>", Files.readString(logins.getBrandCustomLoginPage(hostOnly.getId()).toPath()));
    // Passing null removes the brand's page, after which the getter returns null.
    logins.setBrandCustomLoginPage(hostOnly.getId(), null);
    assertEquals(null, logins.getBrandCustomLoginPage(hostOnly.getId()));

    // a deleted branding takes its host and role with it; a deleted theme's brandings fall back to
    // the default theme
    bm.deleteBrandingById(hostAndRole.getId());
    // The association row for this host and role is gone, so the loader throws instead of
    // returning null.
    assertThrows(KeyNotFoundException.class,
                 () -> BrandAssociationDbLoader.Default.getInstance().loadByHostAndRoleId(host, role.getId()));
    // With the role-specific brand deleted, the same lookup now falls back to the host-only brand.
    assertEquals(hostOnly.getId(), bm.getBrandingByHostNameAndRole(host, role).getId());
    // Deleting the theme moves the remaining brand to the theme whose external reference is
    // as_default.
    ThemeManagerFactory.getInstance().deleteThemeById(theme.getId());
    assertEquals(ThemeManagerFactory.getInstance().getThemeByExtRef("as_default").getId(),
                 bm.getBrandingById(hostOnly.getId()).getThemeId());
  }

  @Test
  void theDefaultThemeIsNotDeleted() throws Exception
  {
    TestPlatform.start();
    ThemeManager tm = ThemeManagerFactory.getInstance();
    Theme defaultTheme = tm.getThemeByExtRef("as_default");
    // Deleting the default theme fails with BrandingException, and the next line confirms its row
    // is still loadable by id.
    assertThrows(BrandingException.class, () -> tm.deleteThemeById(defaultTheme.getId()));
    assertEquals("as_default", tm.getThemeByThemeId(defaultTheme.getId()).getExtRef());
  }
}
