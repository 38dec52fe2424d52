/*
 * Serializes a list of group attempts into a DOM tree: persistList creates one container element
 * and appends one element per attempt, and each of those is built by the private persist. Each
 * attempt element holds its id, score, grade, status, dates, comments, notes and public-feedback
 * flag as children, followed by a group assignment reference and, when there is one, the
 * submission body with its text and format type.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.integration.GroupAttemptXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GroupAttemptXmlPersisterImpl extends BaseXmlPersister implements GroupAttemptXmlPersister,
    GroupAttemptXmlDef
{
  private Element persist(GroupAttempt obj, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, STR_XML_GROUPATTEMPT, null);
    persistId(obj, rootElement);
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_SCORE, String.valueOf(obj.getScore()));
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_GRADE, obj.getGrade());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_STATUS, obj.getStatus().getXmlName());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_DATEADDED, XmlUtil.formatDate(obj.getCreationDate()));
    XmlUtil
        .buildChildValueElement(doc, rootElement, STR_XML_DATEATTEMPTED, XmlUtil.formatDate(obj.getAttemptedDate()));
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_STUDENTCOMMENTS, obj.getStudentComments());
    // Objects.toString with a null default passes null instead of the text "null" when there is no
    // feedback; the same holds for the notes below.
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_INSTRUCTORCOMMENTS, Objects.toString(obj.getFeedbackToUser(), null));
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_INSTRUCTORNOTES, Objects.toString(obj.getInstructorNotes(), null));
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_COMMENT_IS_PUBLIC, String.valueOf(obj
        .isPublicFeedbackToUser()));

    Element groupContentElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_GROUP_ASSIGNMENT_ID, null);
    // The id returned by persistMappedId replaces the attempt's own group assignment id, so
    // persisting changes the caller's object.
    obj.setGroupAssignmentId(persistMappedId(obj.getGroupAssignmentId(), groupContentElement, STR_XML_ATTR_VALUE));

    // With no submission, the submission element is left out rather than written empty.
    if (obj.getStudentSubmission() != null)
    {
      Element bodyElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_STUDENTSUBMISSION, null);
      XmlUtil.buildChildElement(doc, bodyElement, STR_XML_TEXT, obj.getStudentSubmission().getText());
      XmlUtil.buildChildValueElement(doc, bodyElement, STR_XML_TYPE, DbFormattedTextMapping
          .typeToString(obj.getStudentSubmission().getType()));
    }

    return rootElement;
  }

  public Element persistList(List<GroupAttempt> list, Document doc) throws PersistenceException
  {
    // An empty list still yields the container element, with no children.
    Element rootElement = doc.createElement(STR_XML_GROUPATTEMPTS);
    Iterator<GroupAttempt> i = list.iterator();
    while (i.hasNext())
    {
      rootElement.appendChild(persist(i.next(), doc));
    }

    return rootElement;
  }
}
