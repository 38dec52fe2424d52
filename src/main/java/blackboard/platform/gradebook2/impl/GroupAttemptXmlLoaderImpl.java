/*
 * Turns an XML stream of group attempts into GroupAttempt objects. The stream overload parses the
 * document and passes its root to the private loadList, which walks the GROUPATTEMPTS element and
 * hands each child element to load. load builds one GroupAttempt from a GROUPATTEMPT element's
 * named children, including three optional formatted-text sections. Any failure in this chain
 * leaves the stream caller with a PersistenceException.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.base.FormattedText;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.integration.GroupAttemptXmlLoader;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupAttemptXmlLoaderImpl extends BaseXmlLoader implements GroupAttemptXmlLoader, GroupAttemptXmlDef {

  @Override
  public List<GroupAttempt> loadList(InputStream inStream) throws PersistenceException {
    try {
      // Every exception is caught, including the IllegalArgumentException for a wrong root name
      // and a PersistenceException thrown from load, and rewrapped as a PersistenceException with
      // the cause kept.
      return loadList(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
    } catch (Exception e) {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }

  private List<GroupAttempt> loadList(Element rootElement) throws PersistenceException {
    // The root must be named exactly GROUPATTEMPTS; the name check is case-sensitive.
    if (!rootElement.getNodeName().equals("GROUPATTEMPTS")) {
      throw new IllegalArgumentException();
    }
    List<GroupAttempt> list = new ArrayList<GroupAttempt>();
    NodeList childList = rootElement.getChildNodes();
    // Only element children are loaded, so whitespace text and comment nodes are skipped. A child
    // element with any other name makes load throw, which aborts the whole list. An empty root
    // yields an empty list.
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++) {
      Node childNode = childList.item(nLoop);
      if (childNode instanceof Element) {
        list.add(load((Element) childNode));
      }
    }
    return list;
  }

  public GroupAttempt load(Element rootElement) throws IllegalArgumentException, PersistenceException {
    if (!rootElement.getNodeName().equals("GROUPATTEMPT")) {
      throw new IllegalArgumentException();
    }

    GroupAttempt obj = new GroupAttempt();
    // The id is read with the GroupAttempt data type, so it is typed before the other fields are
    // filled.
    obj.setId(loadId(obj.getDataType(), rootElement));
    // A SCORE that Float.parseFloat can't read, such as "abc", throws NumberFormatException and
    // stops the load.
    obj.setScore(Float.parseFloat(XmlUtil.getValueElementValue(rootElement, "SCORE")));
    obj.setGrade(XmlUtil.getValueElementValue(rootElement, "GRADE"));
    obj.setCreationDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(rootElement, "DATEADDED")));
    obj.setAttemptedDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(rootElement, "DATEATTEMPTED")));
    obj.setStudentComments(XmlUtil.getElementValue(rootElement, "STUDENTCOMMENTS"));
    // The new object's own flag is passed as the fallback, so its default stands when
    // COMMENTISPUBLIC can't be parsed.
    obj.setPublicFeedbackToUser(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, "COMMENTISPUBLIC"), obj.isPublicFeedbackToUser()));
    // The status is upper-cased before lookup, so "completed" and "COMPLETED" resolve to the same
    // entry.
    String status = XmlUtil.getValueElementValue(rootElement, "STATUS").toUpperCase();
    obj.setStatus(AttemptStatus.valueByXmlName(status));
    String strGroupContentId = XmlUtil.getValueElementValue(rootElement, "GROUPCONTENTID");
    // The group content id string is turned into an Id of the GroupAssignment data type through
    // the container from _pm.
    obj.setGroupAssignmentId(XmlUtil.parseId(_pm.getContainer(), GroupAssignment.DATA_TYPE, strGroupContentId));

    Element bodyElement = XmlUtil.getFirstNamedElement(rootElement, "STUDENTSUBMISSION", false);
    // Without a STUDENTSUBMISSION element the submission is left unset; when present, its TYPE
    // child chooses the text type.
    if (bodyElement != null) {
      obj.setStudentSubmission(new FormattedText(XmlUtil.getElementValue(bodyElement, "TEXT"), DbFormattedTextMapping.stringToType(XmlUtil.getValueElementValue(bodyElement, "TYPE"))));
    }

    Element feedbackToUserElement = XmlUtil.getFirstNamedElement(rootElement, "INSTRUCTORCOMMENTS", false);
    if (feedbackToUserElement != null) {
      // first check if the element holds plain content
      String feedbackToUser = XmlUtil.getElementValue(feedbackToUserElement);
      FormattedText ft = null;
      // Two layouts are accepted: direct text, as in
      // <INSTRUCTORCOMMENTS>Good</INSTRUCTORCOMMENTS>, or nested TEXT and TYPE children. Only an
      // empty direct value falls through to the nested form.
      if (StringUtil.notEmpty(feedbackToUser)) {
        // plain content is set with the HTML type
        ft = new FormattedText(feedbackToUser, FormattedText.Type.HTML);
      } else {
        // otherwise the content is in TEXT and TYPE child elements
        ft = new FormattedText(XmlUtil.getElementValue(feedbackToUserElement, "TEXT"), DbFormattedTextMapping.stringToType(XmlUtil.getValueElementValue(feedbackToUserElement, "TYPE")));
      }
      obj.setFeedbackToUser(ft);
    }

    Element instructorNotesElement = XmlUtil.getFirstNamedElement(rootElement, "INSTRUCTORNOTES", false);
    if (instructorNotesElement != null) {
      // first check if the element holds plain content
      String instructorNotes = XmlUtil.getElementValue(instructorNotesElement);
      FormattedText ft = null;
      // Same two-layout rule as for the instructor comments: direct text is stored as HTML,
      // otherwise TEXT is read with the type named by TYPE.
      if (StringUtil.notEmpty(instructorNotes)) {
        // plain content is set with the HTML type
        ft = new FormattedText(instructorNotes, FormattedText.Type.HTML);
      } else {
        // otherwise the content is in TEXT and TYPE child elements
        ft = new FormattedText(XmlUtil.getElementValue(instructorNotesElement, "TEXT"), DbFormattedTextMapping.stringToType(XmlUtil.getValueElementValue(instructorNotesElement, "TYPE")));
      }
      obj.setInstructorNotes(ft);
    }

    return obj;
  }

}
