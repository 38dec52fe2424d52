package blackboard.platform.syllabus;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.syllabus.CourseSyllabus;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbPersister;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class CourseSyllabusManager
{
  private static final String SYLLABUS_XML_FILE = "syllabus.xml";

  public CourseSyllabusManager()
  { }

  /**
   * Load the syllabus xml file
   *
   * @return CourseSyllabus with all data translated to DnD Syllabus
   */
  public CourseSyllabus load(Course course, Content content)
    throws IOException, SAXException
  {
    // Locate the syllabus xml file
    final File syllabusFile = new File(getContentDir(course, content), SYLLABUS_XML_FILE);

    CourseSyllabusXmlBuilder builder = new CourseSyllabusXmlBuilder();

    return builder.loadCourseSyllabus(syllabusFile);
  }

  /**
   * Converts the CourseSyllabus to xml and html and saves them to the content directory
   * @param  course Course
   * @param  content Content
   * @param  syllabus CourseSyllabus
   * @exception ValidationException
   * @exception PersistenceException
   */
  public void save(Course course, Content content, CourseSyllabus syllabus)
    throws PersistenceException, ValidationException, IOException, TransformerException
  {
    // Create and persist the syllabus xml file, then persist the content object.

    final File syllabusFile = new File(getContentDir(course, content), SYLLABUS_XML_FILE);

    // Convert to xml and write the file
    CourseSyllabusXmlBuilder builder = new CourseSyllabusXmlBuilder();
    builder.createXmlFile(syllabus, syllabusFile);

    // Convert to html
    String html = builder.translate(syllabus);
    // Save html to content body
    content.setBody(new FormattedText(html , FormattedText.Type.HTML));
    // Persist the content object
    ContentDbPersister contentPersister = ContentDbPersister.Default.getInstance();
    contentPersister.persist(content);
  }

  public String getHtmlHeader(CourseSyllabus syllabus)
  {
    CourseSyllabusXmlBuilder builder = new CourseSyllabusXmlBuilder();

    return(builder.translateHeader(syllabus));
  }

  private File getContentDir(Course course, Content content)
  {
    try
    {
      CourseContentFileManager cMgr = (CourseContentFileManager)
        FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);

      final File contentDir = cMgr.getRootDirectory(course, content.getId());
      return(contentDir);
    }
    catch (FileSystemException e)
    {
      throw new RuntimeException("Unexpected failure", e);
    }
  }
}
