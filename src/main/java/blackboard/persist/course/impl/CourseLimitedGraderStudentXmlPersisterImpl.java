/*
 * Serializes limited-grader-student records into DOM XML. persist builds one element that carries
 * the record's id and two membership child elements, and persistList wraps one such element per
 * record under a single list element. Both membership ids on each record are replaced with the
 * value persistMappedId returns, so persisting changes the objects passed in.
 */
package blackboard.persist.course.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseLimitedGraderStudentXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.platform.gradebook2.LimitedGraderStudent;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CourseLimitedGraderStudentXmlPersisterImpl extends BaseXmlPersister
  implements CourseLimitedGraderStudentXmlPersister, CourseLimitedGraderStudentXmlDef
{
  public Element persist(LimitedGraderStudent obj, Document doc)
    throws ValidationException, PersistenceException
  {
    Element element = doc.createElement("LIMITED_GRADER_STUDENT");
    persistId(obj, element);
    Element child = XmlUtil.buildChildElement(doc, element, "GRADER_MEMBERSHIP", null);
    // The result of persistMappedId is stored back on obj, so after this call the caller's object
    // holds that returned id. The same write-back happens for the student id below.
    obj.setGraderCourseUserId(persistMappedId(obj.getGraderCourseUserId(), child, "value"));
    child = XmlUtil.buildChildElement(doc, element, "STUDENT_MEMBERSHIP", null);
    obj.setStudentCourseUserId(persistMappedId(obj.getStudentCourseUserId(), child, "value"));

    return element;
  }

  public Element persistList(List<LimitedGraderStudent> list, Document doc)
    throws ValidationException, PersistenceException
  {
    Element element = doc.createElement("LIMITED_GRADER_STUDENT_LIST");
    Iterator i = list.iterator();
    // Child elements follow the list's iteration order, and an empty list yields an empty list
    // element.
    while (i.hasNext())
      element.appendChild(persist((LimitedGraderStudent)i.next(), doc));
    return element;
  }
}
