package blackboard.persist.course;

import blackboard.data.course.Course;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import org.w3c.dom.Element;
import java.io.InputStream;

public interface CourseXmlLoader extends Loader
{
  public static final String TYPE = "CourseXmlLoader";

  public Course load(Element rootElement) throws IllegalArgumentException, PersistenceException;
  public Course load(InputStream inputStream) throws IllegalArgumentException, PersistenceException;
}
