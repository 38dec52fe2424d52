/*
 * Runs three custom Ant tasks the way Ant runs them. Each run writes a fixed build file into a
 * per-test temporary directory, sets user properties and executes a single target. Schema files
 * and jars are created under that directory first. The signature tests also generate keys and sign
 * jars with the JDK's keytool and jarsigner.
 */
package blackboard.db.schema.taskdefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The build-time Ant tasks, run from a build file as Ant runs them: schema comment
 * validation to CSV, schema docs through Velocity, and the jar signature check.
 */
class AntTasksJobsTest
{
  /**
   * pk1 has a real comment, title has none and note has only a blank one. These give no row, a
   * MISSING row and an EMPTY row.
   */
  private static final String SCHEMA = "<schema name=\"demo\">"
      + "<table name=\"demo_item\"><comment>Items.</comment>"
      + "<column name=\"pk1\" data-type=\"int\" nullable=\"false\" identity=\"true\"><comment>Key.</comment></column>"
      + "<column name=\"title\" data-type=\"nvarchar(100)\"/>"
      + "<column name=\"note\" data-type=\"nvarchar(10)\"><comment> </comment></column>"
      + "</table></schema>";

  /**
   * ${root}, ${out}, ${jar} and ${cert} are filled from user properties. validate takes the
   * directory as an attribute, while the other schema targets use a nested fileset.
   */
  private static final String BUILD = "<project name=\"t\">"
      + "<taskdef name=\"schemavalidation\" classname=\"blackboard.db.schema.taskdefs.SchemaValidationTask\"/>"
      + "<taskdef name=\"schemadocs\" classname=\"blackboard.db.schema.taskdefs.SchemaDocsTask\"/>"
      + "<taskdef name=\"signcheck\" classname=\"blackboard.platform.plugin.JarFileSignatureCheckTask\"/>"
      + "<target name=\"validate\"><schemavalidation dir=\"${root}\" includes=\"**/*-schema.xml\""
      + " output=\"${out}/warnings.csv\" flagMissing=\"true\"/></target>"
      + "<target name=\"validateset\"><schemavalidation includes=\"**/*-schema.xml\" output=\"${out}/set.csv\">"
      + "<fileset dir=\"${root}\"/></schemavalidation></target>"
      + "<target name=\"validatepatterns\"><schemavalidation includes=\"**/*-schema.xml\" output=\"${out}/pat.csv\">"
      + "<fileset dir=\"${root}\" excludes=\"old/**\"/></schemavalidation></target>"
      + "<target name=\"docs\"><schemadocs includes=\"**/*-schema.xml\" outputDir=\"${out}/docs\" version=\"9.1\">"
      + "<fileset dir=\"${root}\"/></schemadocs></target>"
      + "<target name=\"check\"><signcheck jarFile=\"${jar}\" certFile=\"${cert}\" quiet=\"false\"/></target>"
      + "</project>";

  /**
   * JUnit creates a fresh directory for each test, so files from one test never reach another.
   */
  @TempDir
  File _dir;

  /**
   * The build file is rewritten on every call. User properties are set before configureProject
   * parses it, so the ${} references expand.
   */
  private void run(String target, String... props) throws Exception
  {
    File build = new File(_dir, "build.xml");
    Files.write(build.toPath(), BUILD.getBytes(StandardCharsets.UTF_8));
    Project p = new Project();
    p.init();
    p.setUserProperty("root", new File(_dir, "root").getPath());
    p.setUserProperty("out", new File(_dir, "out").getPath());
    // The extra properties come in name/value pairs and are set after root and out, so a pair
    // named root replaces it.
    for (int i = 0; i < props.length; i += 2)
    {
      p.setUserProperty(props[i], props[i + 1]);
    }
    ProjectHelper.configureProject(p, build);
    p.executeTarget(target);
  }

  private void write(String path, String text) throws Exception
  {
    File f = new File(_dir, path);
    // Creates any missing parent directories, such as root/db.
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private String read(String path) throws Exception
  {
    return new String(Files.readAllBytes(new File(_dir, path).toPath()), StandardCharsets.UTF_8);
  }

  @Test
  void schemaValidationWritesCommentWarningsAsCsv() throws Exception
  {
    write("root/db/demo-schema.xml", SCHEMA);
    run("validate");
    List<String> rows = Files.readAllLines(new File(_dir, "out/warnings.csv").toPath());
    // With a dir attribute, the file is named relative to root, as db/demo-schema.xml.
    assertTrue(rows.contains("\"db/demo-schema.xml\",\"MISSING\",\"column\",\"column title\",\"No comment given\""), rows.toString());
    assertTrue(rows.contains("\"db/demo-schema.xml\",\"EMPTY\",\"column\",\"column note\",\"Empty comment\""), rows.toString());
    // pk1 has a real comment, so no row names it.
    assertTrue(rows.stream().noneMatch(r -> r.contains("column pk1")), rows.toString());

    // Pointing root at a directory that does not exist is expected to fail the build.
    assertThrows(BuildException.class, () -> run("validate", "root", new File(_dir, "none").getPath()));

    // files of a nested fileset are named by their whole path
    run("validateset");
    // With a nested fileset, the CSV names the file by its whole path under the temporary
    // directory.
    String file = new File(_dir, "root/db/demo-schema.xml").getPath();
    assertTrue(Files.readAllLines(new File(_dir, "out/set.csv").toPath())
        .contains("\"" + file + "\",\"EMPTY\",\"column\",\"column note\",\"Empty comment\""));
  }

  @Test
  void aNestedFilesetKeepsItsOwnPatternsAndTheTasks() throws Exception
  {
    write("root/db/demo-schema.xml", SCHEMA);
    // The old directory is dropped by the fileset's excludes, and notes.txt by the includes
    // pattern.
    write("root/old/old-schema.xml", SCHEMA.replace("demo_item", "old_item"));
    write("root/notes.txt", "not a schema");
    run("validatepatterns");
    String rows = read("out/pat.csv");
    assertTrue(rows.contains(new File(_dir, "root/db/demo-schema.xml").getPath()), rows);
    assertTrue(!rows.contains("old-schema.xml") && !rows.contains("notes.txt"), rows);
  }

  @Test
  void schemaDocsWriteTheirPagesFromTheShippedTemplates() throws Exception
  {
    // with filesets the templates are those of base/config/internal in the working directory
    write("root/db/demo-schema.xml", SCHEMA);
    run("docs");
    assertTrue(read("out/docs/index.html").contains("<frame src=\"frame-schemas.html\""));
    assertTrue(read("out/docs/frame-tables.html").contains("<a href=\"tables/demo/demo_item.html\" target=\"mainFrame\">demo_item</a>"));
    assertTrue(read("out/docs/schema-demo.html").contains("<a href=\"tables/demo/demo_item.html\""));
    // The task's version attribute, 9.1, is expected to appear on the overview page.
    assertTrue(read("out/docs/overview-schema-demo.html").contains("Version 9.1, main database schema"));
    assertTrue(read("out/docs/tables/demo/demo_item.html")
        .contains("<tr><td>pk1</td><td>int (identity)</td><td>no</td><td></td><td>Key.</td></tr>"));
  }

  @Test
  void schemaDocsLinkTablesOfASchemaWhoseNameIsEscaped() throws Exception
  {
    // With a hyphen in the schema name, the table pages go under demo_x while the overview page
    // keeps demo-x in its file name.
    write("root/db/demo-schema.xml", SCHEMA.replace("name=\"demo\"", "name=\"demo-x\""));
    run("docs");
    assertTrue(new File(_dir, "out/docs/tables/demo_x/demo_item.html").isFile());
    assertTrue(read("out/docs/schema-demo_x.html").contains("<a href=\"tables/demo_x/demo_item.html\""));
    assertTrue(read("out/docs/overview-schema-demo-x.html").contains("<a href=\"tables/demo_x/demo_item.html\""));
  }

  /**
   * Runs a JDK tool from java.home. Only the first argument is replaced by the full path, on a
   * copy, so the caller's array is left alone. Output and errors are merged and shown if the exit
   * code is not 0.
   */
  private void tool(String... args) throws Exception
  {
    String[] cmd = new String[args.length];
    System.arraycopy(args, 0, cmd, 0, args.length);
    cmd[0] = System.getProperty("java.home") + "/bin/" + args[0];
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, p.waitFor(), out);
  }

  /**
   * A jar with a manifest and one entry of three arbitrary bytes is enough for jarsigner.
   */
  private File jar(String name) throws Exception
  {
    File jar = new File(_dir, name);
    Manifest mf = new Manifest();
    mf.getMainAttributes().putValue("Manifest-Version", "1.0");
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf))
    {
      out.putNextEntry(new JarEntry("a/B.class"));
      out.write(new byte[] { 1, 2, 3 });
      out.closeEntry();
    }
    return jar;
  }

  @Test
  void signatureCheckPassesOnlyJarsSignedWithTheCertificate() throws Exception
  {
    String ks = new File(_dir, "ks.p12").getPath();
    // Two key pairs in one keystore: one signs the jar that should pass, the other signs the jar
    // that should fail.
    tool("keytool", "-genkeypair", "-keystore", ks, "-storepass", "secret1", "-alias", "signer", "-keyalg", "RSA",
         "-dname", "CN=Test Signer", "-validity", "2");
    tool("keytool", "-genkeypair", "-keystore", ks, "-storepass", "secret1", "-alias", "other", "-keyalg", "RSA",
         "-dname", "CN=Other Signer", "-validity", "2");
    String cert = new File(_dir, "signer.cer").getPath();
    // Only the certificate of the signer key is exported, and that is the one the task checks
    // against.
    tool("keytool", "-exportcert", "-keystore", ks, "-storepass", "secret1", "-alias", "signer", "-file", cert);

    File signed = jar("signed.jar");
    tool("jarsigner", "-keystore", ks, "-storepass", "secret1", signed.getPath(), "signer");
    // A jar signed with the matching key passes without a BuildException.
    run("check", "jar", signed.getPath(), "cert", cert);

    File unsigned = jar("unsigned.jar");
    BuildException e = assertThrows(BuildException.class, () -> run("check", "jar", unsigned.getPath(), "cert", cert));
    // An unsigned jar fails with a message saying the file is not signed.
    assertTrue(e.getMessage().contains("File is not signed"), e.getMessage());

    File other = jar("other.jar");
    tool("jarsigner", "-keystore", ks, "-storepass", "secret1", other.getPath(), "other");
    // A valid signature by a different key still fails, since it does not match the given
    // certificate.
    assertThrows(BuildException.class, () -> run("check", "jar", other.getPath(), "cert", cert));

    // A jar path that does not exist also fails the build.
    assertThrows(BuildException.class, () -> run("check", "jar", new File(_dir, "no.jar").getPath(), "cert", cert));
  }
}
