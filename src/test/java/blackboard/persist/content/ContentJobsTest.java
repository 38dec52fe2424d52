/*
 * Integration tests of course content. They cover a folder tree several levels deep, availability
 * rules with date and reviewed criteria, per-user visibility and review status, and content files
 * with their child files. They also cover turning attachments into embedded files, and how an
 * older body's embedded file references read back once it is loaded. The static helpers content,
 * rule and reviewed build the data. content makes a folder when given no parent and a document
 * under the parent otherwise. rule persists a rule on an item and then each criterion with that
 * rule's id. reviewed makes a criterion that needs another item reviewed. Each test starts the
 * platform and uses a nanoTime suffix for its course, so counts depend only on the rows that test
 * creates.
 */
package blackboard.persist.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.base.FormattedText;
import blackboard.data.content.ChildFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.ContentStatus;
import blackboard.data.content.datamanager.ContentStatusManager;
import blackboard.data.content.datamanager.ContentStatusManagerFactory;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.data.content.avlrule.ContentReviewedCriteria;
import blackboard.data.content.avlrule.DateRangeCriteria;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.convert.AttachmentToEmbeddedFilesConverter;
import blackboard.data.course.convert.CourseToolFileHandler;
import blackboard.data.course.convert.UltraConversionReport;
import blackboard.data.coursemap.ContentMapItem;
import blackboard.data.coursemap.CourseMapManagerFactory;
import blackboard.data.coursemap.MapItem;
import blackboard.data.navigation.CourseToc;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.FileAttachment;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PkId;
import blackboard.persist.content.avlrule.AvailabilityCriteriaDbPersister;
import blackboard.persist.content.avlrule.AvailabilityRuleDbLoader;
import blackboard.persist.content.avlrule.AvailabilityRuleDbPersister;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.navigation.CourseTocDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.test.TestPlatform;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A content tree of a course, several levels deep, with a date availability rule.
 */
class ContentJobsTest
{
  /**
   * A null parent gives a folder with the folder handler. Any other parent gives a document placed
   * under it; the parent must already be persisted because its id is read.
   */
  static Content content(Course c, Content parent, String title) throws Exception
  {
    Content ct = new Content();
    ct.setCourseId(c.getId());
    ct.setTitle(title);
    ct.setIsFolder(parent == null);
    ct.setContentHandler(parent == null ? "resource/x-bb-folder" : "resource/x-bb-document");
    if (parent != null)
    {
      ct.setParentId(parent.getId());
    }
    ContentDbPersister.Default.getInstance().persist(ct);
    return ct;
  }

  /**
   * The rule is persisted first so that its id exists for setRuleId on each criterion. The
   * criteria persister is fetched by its TYPE and cast, in the same way as the inline code in the
   * first test. With no criteria, only the rule is written.
   */
  static void rule(Content ct, AvailabilityCriteria... crits) throws Exception
  {
    AvailabilityRule rule = new AvailabilityRule();
    rule.setContentId(ct.getId());
    rule.setTitle("rule");
    AvailabilityRuleDbPersister.Default.getInstance().persist(rule);
    for (AvailabilityCriteria crit : crits)
    {
      crit.setRuleId(rule.getId());
      ((AvailabilityCriteriaDbPersister)PersistenceServiceFactory.getInstance().getDbPersistenceManager()
          .getPersister(AvailabilityCriteriaDbPersister.TYPE)).persist(crit);
    }
  }

  /**
   * Only the reviewed content id is set; rule fills in the rule id when the criterion is
   * persisted.
   */
  static ContentReviewedCriteria reviewed(Content ct)
  {
    ContentReviewedCriteria crit = new ContentReviewedCriteria();
    crit.setReviewedContentId(ct.getId());
    return crit;
  }

  @Test
  void contentTreeWithAvailabilityRule() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4ct" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);

    Content folder = content(c, null, "Folder " + sfx);
    Content doc1 = content(c, folder, "Doc1");
    Content doc2 = content(c, folder, "Doc2");
    ContentDbLoader loader = ContentDbLoader.Default.getInstance();
    List<Content> children = loader.loadChildren(folder.getId());
    assertEquals(2, children.size());
    // The assert expects Doc1, the first child created, at index 0.
    assertEquals("Doc1", children.get(0).getTitle());
    assertEquals(folder.getId(), loader.loadById(doc2.getId()).getParentId());

    AvailabilityRule rule = new AvailabilityRule();
    rule.setContentId(doc2.getId());
    rule.setTitle("until yesterday");
    AvailabilityRuleDbPersister.Default.getInstance().persist(rule);
    DateRangeCriteria dr = new DateRangeCriteria();
    dr.setRuleId(rule.getId());
    Calendar end = Calendar.getInstance();
    // The date range ends yesterday, so it has already closed.
    end.add(Calendar.DATE, -1);
    dr.setEndDate(end);
    ((AvailabilityCriteriaDbPersister)PersistenceServiceFactory.getInstance().getDbPersistenceManager()
        .getPersister(AvailabilityCriteriaDbPersister.TYPE)).persist(dr);
    // The rule comes back with its single criterion attached, as the next assert checks.
    List<AvailabilityRule> rules = AvailabilityRuleDbLoader.Default.getInstance().loadByContentId(doc2.getId(), true, null);
    assertEquals(1, rules.size());
    assertEquals(1, rules.get(0).getAvailabilityCriteria().size());
    // Looking up by the parent folder lists doc2, the child that carries a rule.
    assertTrue(AvailabilityRuleDbLoader.Default.getInstance().loadContentIdsWithRulesByParentId(folder.getId())
        .contains(doc2.getId()));

    // a folder within the folder: the folder's list reaches every level below it
    Content sub = content(c, folder, "Sub");
    content(c, sub, "Doc3");
    // The count of 5 is the folder itself, Doc1, Doc2, Sub, and Doc3 under Sub. So the list holds
    // the folder and reaches the grandchild.
    assertEquals(5, loader.loadListById(folder.getId()).size());

    ContentDbPersister.Default.getInstance().deleteById(doc1.getId());
    assertThrows(KeyNotFoundException.class, () -> loader.loadById(doc1.getId()));
    // After Doc1 is deleted, Doc2 and Sub are the folder's only direct children, so the count is
    // 2.
    assertEquals(2, loader.loadChildren(folder.getId()).size());
  }

  @Test
  void aUserSeesTheAvailableChildrenAndKeepsTheReviewStatus() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4cs" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    User u = new User();
    u.setUserName(sfx);
    u.setGivenName("G");
    u.setFamilyName("F");
    UserDbPersister.Default.getInstance().persist(u);
    Content folder = content(c, null, "Folder " + sfx);
    Content shown = content(c, folder, "Shown");
    // Hidden is built inline because the helper content cannot mark an item unavailable.
    Content hidden = new Content();
    hidden.setCourseId(c.getId());
    hidden.setTitle("Hidden");
    hidden.setContentHandler("resource/x-bb-document");
    hidden.setParentId(folder.getId());
    hidden.setIsAvailable(false);
    ContentDbPersister.Default.getInstance().persist(hidden);

    // Shown is the only available child at this point; Hidden is unavailable and no other children
    // exist yet.
    List<Content> available = ContentDbLoader.Default.getInstance().loadAvailableChildren(folder.getId(), u.getId(), false);
    assertEquals(1, available.size());
    assertEquals(shown.getId(), available.get(0).getId());

    // the review status only moves forward
    ContentStatusManager sm = ContentStatusManagerFactory.getInstance();
    sm.transferTo(shown.getId(), u.getId(), ContentStatus.State.Completed);
    // Started is set after Completed, but the stored state stays Completed, so a lower state does
    // not overwrite a higher one.
    sm.transferTo(shown.getId(), u.getId(), ContentStatus.State.Started);
    assertEquals(ContentStatus.State.Completed, sm.loadByContentIdAndUserId(shown.getId(), u.getId()).getState());
    // An item the user has no status for gives null.
    assertEquals(null, sm.loadByContentIdAndUserId(hidden.getId(), u.getId()));

    // the student's course map with the review status: "After" is released once
    // "Shown" is reviewed and within open dates, "Never" once "Hidden" is reviewed
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(c.getId());
    cm.setUserId(u.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    // The range starts yesterday and has no end date, so it is already met.
    DateRangeCriteria open = new DateRangeCriteria();
    Calendar start = Calendar.getInstance();
    start.add(Calendar.DATE, -1);
    open.setStartDate(start);
    // After needs Shown reviewed, which the Completed status above satisfies, together with the
    // open range.
    rule(content(c, folder, "After"), reviewed(shown), open);
    // Never needs Hidden reviewed, and Hidden has no status for this user.
    rule(content(c, folder, "Never"), reviewed(hidden));
    // A course menu entry pointing at the folder gives the map one top-level item, and its
    // children are the folder's contents.
    CourseToc toc = new CourseToc();
    toc.setCourseId(c.getId());
    toc.setLabel("Content");
    toc.setTargetType(CourseToc.Target.CONTENT);
    toc.setContentId(folder.getId());
    toc.setIsEnabled(true);
    CourseTocDbPersister.Default.getInstance().persist(toc);
    List<MapItem> map = CourseMapManagerFactory.getInstance().getItems(null, c, u, cm, true);
    assertEquals(1, map.size());
    List<String> items = new ArrayList<String>();
    for (MapItem item : map.get(0).getChildren())
    {
      // Each child becomes its title, then + or - for availability, then r when reviewed. The cast
      // expects every child to be a ContentMapItem.
      items.add(item.getTitle() + (item.isAvailable() ? "+" : "-") + (((ContentMapItem) item).isReviewed() ? "r" : ""));
    }
    // Sorting removes any dependence on the order of the map's children.
    Collections.sort(items);
    assertEquals(List.of("After+", "Hidden-", "Never-", "Shown+r"), items);
  }

  @Test
  void aFileIsAttachedToAContentItemAndRemoved() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4cf" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    Content folder = content(c, null, "Folder " + sfx);
    Content doc = content(c, folder, "Doc");

    ContentFile cf = new ContentFile();
    cf.setContentId(doc.getId());
    cf.setName("notes.pdf");
    cf.setLinkName("Notes");
    cf.setSize(123);
    cf.setAction(ContentFile.Action.EMBED);
    ContentFileDbPersister.Default.getInstance().persist(cf);

    ContentFileDbLoader fileLoader = ContentFileDbLoader.Default.getInstance();
    // Only one file was attached, so exactly one comes back, with the id, content id, link name
    // and action set above.
    List<ContentFile> files = fileLoader.loadByContentId(doc.getId());
    assertEquals(1, files.size());
    assertEquals(cf.getId(), files.get(0).getId());
    assertEquals(doc.getId(), files.get(0).getContentId());
    assertEquals("Notes", files.get(0).getLinkName());
    assertEquals(ContentFile.Action.EMBED, files.get(0).getAction());
    // the folder's heavy children carry their files (loaded by the folder's id)
    List<Content> children = ContentDbLoader.Default.getInstance().loadChildren(folder.getId(), true, null);
    assertEquals(1, children.get(0).getContentFiles().size());
    assertEquals("notes.pdf", children.get(0).getContentFiles().get(0).getName());

    // After deletion, the list for the item is empty and loading the file by id throws.
    ContentFileDbPersister.Default.getInstance().deleteById(cf.getId());
    assertTrue(fileLoader.loadByContentId(doc.getId()).isEmpty());
    assertThrows(KeyNotFoundException.class, () -> fileLoader.loadById(cf.getId()));
  }

  @Test
  void aChildFileHasItsContentFileAsParent() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4ch" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    Content doc = content(c, content(c, null, "Folder " + sfx), "Package");

    ContentFile cf = new ContentFile();
    cf.setContentId(doc.getId());
    cf.setName("package.zip");
    ChildFile child = new ChildFile();
    child.setName("index.html");
    // The child is added to the file before persist, and the read below finds it.
    cf.addChildFile(child);
    ContentFileDbPersister.Default.getInstance().persist(cf);

    // Passing true loads the child files; the child's parent id is the content file's id.
    List<ChildFile> read = ContentFileDbLoader.Default.getInstance().loadById(cf.getId(), null, true).getChildFiles();
    assertEquals(1, read.size());
    assertEquals(cf.getId(), read.get(0).getParentId());
  }

  /** Of a content item's attachments turned into embedded files, one whose file is not found stays. */
  @Test
  void anAttachmentWhoseFileIsNotFoundStaysWithItsItem() throws Exception
  {
    TestPlatform.start();
    ClassLoader cl = getClass().getClassLoader();
    // This FileAttachment proxy returns the unset id from getId and, from any other method, a path
    // under a nanoTime-named course directory where no file is expected.
    FileAttachment missing = (FileAttachment) Proxy.newProxyInstance(cl, new Class<?>[] { FileAttachment.class },
        (p, m, a) -> m.getName().equals("getId") ? Id.UNSET_ID : "/courses/h4none" + System.nanoTime() + "/notes.txt");
    List<String> calls = new ArrayList<String>();
    // The handler proxy records each method name it receives. It answers only the four cases
    // listed, and every other call gets null.
    CourseToolFileHandler handler = (CourseToolFileHandler) Proxy.newProxyInstance(cl,
        new Class<?>[] { CourseToolFileHandler.class }, (p, m, a) -> {
          calls.add(m.getName());
          switch (m.getName())
          {
            case "supportsFileAttachments": return true;
            case "getUsesPrivateDocumentsForEmbeddedFiles": return false;
            case "loadFileAttachments": return Collections.singletonList(missing);
            case "getObject": return new Content();
            default: return null;
          }
        });
    // The report proxy returns null for every call.
    UltraConversionReport report = (UltraConversionReport) Proxy.newProxyInstance(cl,
        new Class<?>[] { UltraConversionReport.class }, (p, m, a) -> null);
    FormattedText body = new FormattedText("Read this", FormattedText.Type.HTML);
    // The body comes back equal to the input, so nothing was embedded into it.
    assertEquals(body, AttachmentToEmbeddedFilesConverter.convertAttachmentsToEmbeddedFiles(body, handler, null, report, null));
    // No method starting with deleteAttachmentOnlyData was called, so the attachment stays with
    // its item. The recorded names are printed if the assert fails.
    assertFalse(calls.stream().anyMatch(c -> c.startsWith("deleteAttachmentOnlyData")), calls.toString());
  }

  @Test
  void anOlderBodyKeepsItsFileReferencesWhenItIsBroughtUpToDate() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4cv" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    Content doc = content(c, content(c, null, "Folder " + sfx), "Old");
    // The body holds three references: a request URL stub followed by a path with a leading slash,
    // a location reference, and a stub followed directly by a location reference.
    doc.setBody(new FormattedText("<img src=\"@X@EmbeddedFile.requestUrlStub@X@/bbcswebdav/xid-1_1\"> and"
        + " <a href=\"@X@EmbeddedFile.location@X@notes.pdf\">notes</a>"
        + " <img src=\"@X@EmbeddedFile.requestUrlStub@X@@X@EmbeddedFile.location@X@pic.gif\">",
        FormattedText.Type.HTML));
    ContentDbPersister.Default.getInstance().persist(doc);
    // a body written before the embedded file references were repaired
    Connection con = ConnectionManager.getDefaultConnection();
    // Setting data_version to 1 directly in the table marks the stored body as an older one.
    // Exactly one row, the item's pk1, must be updated.
    try (PreparedStatement ps = con.prepareStatement("update course_contents set data_version = 1 where pk1 = ?"))
    {
      ps.setInt(1, ((PkId)doc.getId()).getPk1());
      assertEquals(1, ps.executeUpdate());
    }
    finally
    {
      // The default connection is released in finally, even when the update or its assert fails.
      ConnectionManager.releaseDefaultConnection(con);
    }

    // the leading slash goes, a stub before another reference goes, all else stays
    assertEquals("<img src=\"@X@EmbeddedFile.requestUrlStub@X@bbcswebdav/xid-1_1\"> and"
        + " <a href=\"@X@EmbeddedFile.location@X@notes.pdf\">notes</a>"
        + " <img src=\"@X@EmbeddedFile.location@X@pic.gif\">",
        ContentDbLoader.Default.getInstance().loadById(doc.getId()).getBody().getText());
  }
}
