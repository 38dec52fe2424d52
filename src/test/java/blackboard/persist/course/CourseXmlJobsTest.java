package blackboard.persist.course;

import static org.junit.jupiter.api.Assertions.assertEquals;

import blackboard.data.course.Course;
import blackboard.persist.BbPersistenceManager;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.test.TestPlatform;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Job 34: a course written as archive XML by CourseXmlPersister and read back by CourseXmlLoader.
 */
class CourseXmlJobsTest
{
  @Test
  void courseRoundTripsThroughXml() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4x" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle("Title " + sfx);
    BbPersistenceManager xpm = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element root = ((CourseXmlPersister)xpm.getPersister(CourseXmlPersister.TYPE)).persist(c, doc);
    doc.appendChild(root);

    Course read = ((CourseXmlLoader)xpm.getLoader(CourseXmlLoader.TYPE)).load(root);
    assertEquals(sfx, read.getCourseId());
    assertEquals("Title " + sfx, read.getTitle());
  }
}
