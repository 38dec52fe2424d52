/*
 * Tests cover the file system service's course directory and a file's round trip through write,
 * zip, unzip and delete. They also cover path helpers in FileUtil and SessionFolderUtil, CSV
 * writing with CsvExporter, and import and export of delimited text with DelimitedFileManager.
 * Further tests check the content system service's state and the avatar directory read from a
 * system registry entry. Tests that use platform services start TestPlatform first, while the
 * others call helpers or plain objects directly. Files are made in temporary locations and deleted
 * at the end.
 */
package blackboard.platform.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.registry.SystemRegistryEntryDbPersister;
import blackboard.platform.contentsystem.service.ContentSystemService;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.filesystem.manager.UserFileManager;
import blackboard.test.TestPlatform;
import blackboard.util.CsvExporter;
import blackboard.util.DelimitedFileManager;
import blackboard.util.FileUtil;
import blackboard.util.zip.AntZipUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Files: the course directory of the file system service, files saved, zipped, unzipped and
 * deleted in it, CSV export, and the content collection wrapper without its service.
 */
class FileJobsTest
{
  @Test
  void courseFilesAreSavedZippedUnzippedAndDeleted() throws Exception
  {
    TestPlatform.start();
    String cid = "T8F" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(cid);
    c.setTitle("Files " + cid);
    CourseDbPersister.Default.getInstance().persist(c);

    FileSystemService fss = FileSystemServiceFactory.getInstance();
    File dir = fss.getCourseDirectory(c);
    assertTrue(dir.isDirectory());
    // The course directory is the VI data directory, then courses/1, then the course id.
    assertEquals(new File(fss.getVIDataDirectory(), "courses/1/" + cid), dir);
    // Three parents up from the course directory (past "1" and "courses") is the VI data directory
    // itself, whose name is checked here.
    assertTrue(dir.getParentFile().getParentFile().getParentFile().getName().equals("bb_bb60"));
    assertEquals("/courses/1/" + cid + "/", fss.getWebCourseDirectory(c));

    File f = new File(dir, "notes.txt");
    FileUtil.writeStringToFile("first line\nsecond line\n", f);
    assertEquals("first line\nsecond line\n", FileUtil.readStringFromFile(f));

    File zip = new File(fss.getTempDirectory(), cid + ".zip");
    // The whole course directory is zipped into the service's temporary directory.
    AntZipUtil.Default.zip(zip, dir);
    File out = Files.createTempDirectory("unzip").toFile();
    AntZipUtil.Default.unzip(zip, out);
    // The tree is searched because the archive may nest notes.txt under folders. Exactly one match
    // shows the file was neither lost nor duplicated.
    File[] found = findAll(out, "notes.txt");
    assertEquals(1, found.length);
    assertEquals("first line\nsecond line\n", FileUtil.readStringFromFile(found[0]));

    assertTrue(FileUtil.delete(f));
    assertFalse(f.exists());
    FileUtil.delete(zip);
  }

  /**
   * Files.walk visits root and everything below it. try-with-resources closes the stream, which
   * holds open directory handles.
   */
  private static File[] findAll(File root, String name) throws Exception
  {
    try (var s = Files.walk(root.toPath()))
    {
      return s.filter(p -> p.getFileName().toString().equals(name)).map(p -> p.toFile()).toArray(File[]::new);
    }
  }

  @Test
  void aFileNameThatEndsItsFolderNameKeepsTheFolderInItsPath()
  {
    // The folder "ab" ends with the file name "b", and both helpers return the path unchanged
    // instead of dropping the folder part.
    assertEquals("/data/ab/b", FileUtil.encodeFilePath("/data/ab/b"));
    assertEquals("/data/ab/b", FileUtil.getSafeFilePath("/data/ab/b"));
  }

  @Test
  void csvExportQuotesFieldsAndKeepsTheColumnCount() throws Exception
  {
    File csv = Files.createTempFile("export", ".csv").toFile();
    CsvExporter ex = new CsvExporter(csv, CsvExporter.UTF8, CsvExporter.COMMA, CsvExporter.QUOTE,
                                     CsvExporter.QUOTE, CsvExporter.CRLF);
    // write returns the number of rows written so far: 1 after the header, 2 after the data row.
    assertEquals(1, ex.write("name", "comment"));
    assertEquals(2, ex.write("Ann", "said \"hi\", then left"));
    // A row with one field when the header set two columns is refused with an exception.
    assertThrows(IllegalArgumentException.class, () -> ex.write("only one"));
    ex.close();
    // Every field is quoted, embedded quotes are doubled, and each row ends in CRLF, so the comma
    // inside the quotes stays part of the field.
    assertEquals("\"name\",\"comment\"\r\n\"Ann\",\"said \"\"hi\"\", then left\"\r\n",
                 new String(Files.readAllBytes(csv.toPath()), "UTF-8"));
    csv.delete();
  }

  @Test
  void aDelimitedFileKeepsQuotedAndEmptyFieldsAndExportsTwice() throws Exception
  {
    File in = Files.createTempFile("import", ".txt").toFile();
    // The quoted field keeps its commas as one field, and the empty middle field on the second
    // line is kept as an empty string.
    Files.write(in.toPath(), "a,\"x, y, z\",b\nc,,d\n".getBytes("UTF-8"));
    DelimitedFileManager dfm = new DelimitedFileManager(',');
    dfm.importFile(in);
    assertEquals(List.of(List.of("a", "x, y, z", "b"), List.of("c", "", "d")), dfm.getList());
    File out = Files.createTempFile("export", ".txt").toFile();
    dfm.exportFile(out);
    // Exporting twice still leaves one copy of the rows, so each export overwrites the file
    // instead of appending.
    dfm.exportFile(out);
    assertEquals("a,x, y, z,b" + System.lineSeparator() + "c,,d" + System.lineSeparator(),
                 new String(Files.readAllBytes(out.toPath()), "UTF-16").replace("\uFEFF", ""));
    in.delete();
    out.delete();
  }

  @Test
  void contentCollectionStaysDisabled() throws Exception
  {
    TestPlatform.start();
    ContentSystemService cs = ContentSystemServiceFactory.getInstance();
    assertFalse(cs.isContentSystemEnabled());
    // Local file storage stays available while the content system is disabled.
    assertTrue(cs.isLocalFileStorageAvailable());
  }

  @Test
  void theSystemAvatarFolderSetWithBackslashesGivesAWebPath() throws Exception
  {
    TestPlatform.start();
    // The folder setting is stored with backslashes as separators and a trailing backslash.
    SystemRegistryEntryDbPersister.Default.getInstance().persist(
        new SystemRegistryEntry("system_avatar_setting.image_dir", "avatar\\school\\"));
    try
    {
      UserFileManager ufm = (UserFileManager) FileSystemServiceFactory.getInstance().getFileManager(User.DATA_TYPE);
      // Backslashes become forward slashes and a leading slash is added, giving a web path.
      assertEquals("/avatar/school/", ufm.getWebAvatarDirectory(false, false, null));
    }
    finally
    {
      // The registry entry is deleted in finally, so other tests read the default avatar folder.
      SystemRegistryEntryDbPersister.Default.getInstance().deleteByKey("system_avatar_setting.image_dir");
    }
  }

  @Test
  void aSessionUrlOfOnlyThePrefixFolderIsParsed()
  {
    // The session id is the segment after the prefix folder. When the URL ends at the prefix
    // folder, that prefix itself is returned.
    assertEquals("ab12cd", SessionFolderUtil.parseSessionId("/sessions/ab/ab12cd/x.txt"));
    assertEquals("ab", SessionFolderUtil.parseSessionId("/sessions/ab"));
  }
}
