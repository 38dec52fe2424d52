/*
 * Writes Group objects into a DOM document in the layout the loader reads back. persist builds one
 * GROUP element, persistSignupSheet builds the optional SIGNUPSHEET child, and persistList wraps a
 * sorted list in GROUPS. Elements are created from the caller's Document and returned for the
 * caller to attach. Ids go through persistMappedId, and its result is stored back on the group or
 * sheet, so persisting changes those objects.
 */
package blackboard.persist.course.impl;

import blackboard.base.GenericFieldComparator;
import blackboard.data.course.Group;
import blackboard.data.course.GroupSignUpSheet;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.GroupXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.xml.XmlUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GroupXmlPersisterImpl extends BaseXmlPersister implements GroupXmlPersister, GroupXmlDef
{
  public Element persist(Group obj, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_GROUP);
    // The sheet is fetched here only to decide whether to write it; persistSignupSheet loads it
    // again.
    GroupSignUpSheet sheet = obj.loadSignUpSheet();

    persistId(obj, rootElement);
    XmlUtil.buildChildValueElement(doc,rootElement,STR_XML_TITLE, obj.getTitle()); // create new element

    Element descElement  = XmlUtil.buildChildElement(doc, rootElement, STR_XML_DESCRIPTION, null);
    // getDescription() must be non-null here or this line throws. The type is split into the two
    // flags the loader recombines.
    XmlUtil.buildChildElement(doc, descElement, STR_XML_TEXT ,obj.getDescription().getText());
    Element descFlagsElement = XmlUtil.buildChildElement(doc,descElement,"FLAGS", null);
    XmlUtil.buildChildValueElement(doc, descFlagsElement, STR_XML_ISHTML, String.valueOf(DbFormattedTextMapping.typeToHtmlInd(obj.getDescription().getType())));
    XmlUtil.buildChildValueElement(doc, descFlagsElement, STR_XML_ISNEWLINELITERAL, String.valueOf(DbFormattedTextMapping.typeToLineBreakInd(obj.getDescription().getType())));

    persistModifiedDate(obj.getModifiedDate(), doc, rootElement);

    Element giElement  = XmlUtil.buildChildElement(doc, rootElement, GroupXmlDef.STR_XML_SET_ID, null);
    // The returned id replaces the group's set id; TABID below is handled the same way.
    obj.setSetId(persistMappedId(obj.getSetId(), giElement, STR_XML_ATTR_VALUE));

    // tab id
    Element tabElement  = XmlUtil.buildChildElement(doc, rootElement, GroupXmlDef.STR_XML_TAB_ID, null);
    obj.setTabId(persistMappedId(obj.getTabId(),tabElement,STR_XML_ATTR_VALUE));

    // max enroll
    XmlUtil.buildChildValueElement(doc, rootElement, GroupXmlDef.STR_XML_MAXENROLLMENT, String.valueOf(obj.getMaximumEnrollment()));

    // Flags:
    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
    // These six flags are always written, as string forms of the booleans.
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISAVAILABLE",
      String.valueOf(obj.getIsAvailable()));
    XmlUtil.buildChildValueElement(doc, flagsElement, GroupXmlDef.STR_XML_ISGROUPSET,
      String.valueOf(obj.isGroupSet()));
    XmlUtil.buildChildValueElement(doc, flagsElement, GroupXmlDef.STR_XML_SELFENROLLALLOWED,
      String.valueOf(obj.isSelfEnrolledAllowed()));
    XmlUtil.buildChildValueElement(doc, flagsElement, GroupXmlDef.STR_XML_SHOWSIGNUP,
      String.valueOf(obj.isShowSignUp()));
    XmlUtil.buildChildValueElement(doc, flagsElement, GroupXmlDef.STR_XML_ISSIGNUPONLY,
      String.valueOf(obj.isSignUpOnly()));
    XmlUtil.buildChildValueElement(doc, flagsElement, GroupXmlDef.STR_XML_ISCUSTOMIZABLE,
      String.valueOf(obj.isCustomizable()));

    // A group without a sheet gets no SIGNUPSHEET element, and the loader then leaves its sheet
    // unset.
    if(sheet != null)
    {
      // persist signup sheet.
      rootElement.appendChild(persistSignupSheet(obj,doc));
    }

    return rootElement;
  }

  private Element persistSignupSheet(Group obj, Document doc) throws PersistenceException
  {
    Element sheetElement = doc.createElement(GroupXmlDef.STR_XML_SIGNUP_SHEET);

    GroupSignUpSheet sheet = obj.loadSignUpSheet();
    // Sheet fields go into attributes, except the description, which is a child element.
    sheetElement.setAttribute(GroupXmlDef.STR_XML_SHEET_NAME, sheet.getName());

    // The mapped group id is written to the GROUPID attribute and also stored back on the sheet
    // object.
    sheet.setGroupId(persistMappedId(sheet.getGroupId(),sheetElement, GroupXmlDef.STR_XML_SHEET_GROUPID));
    sheetElement.setAttribute(GroupXmlDef.STR_XML_SHEET_SHOW_MEMBERS, String.valueOf(sheet.isShowGroupMembers()));

    Element descElement  = XmlUtil.buildChildElement(doc, sheetElement, STR_XML_DESCRIPTION, null);
    // The sheet must have a non-null description, since its text and type are read
    // unconditionally.
    XmlUtil.buildChildElement(doc, descElement, STR_XML_TEXT ,sheet.getDescription().getText());
    Element descFlagsElement = XmlUtil.buildChildElement(doc,descElement,"FLAGS", null);
    XmlUtil.buildChildValueElement(doc, descFlagsElement, STR_XML_ISHTML, String.valueOf(DbFormattedTextMapping.typeToHtmlInd(sheet.getDescription().getType())));
    XmlUtil.buildChildValueElement(doc, descFlagsElement, STR_XML_ISNEWLINELITERAL, String.valueOf(DbFormattedTextMapping.typeToLineBreakInd(sheet.getDescription().getType())));

    return sheetElement;
  }

  public Element persistList(List<Group> list, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_GROUPS);
    
    GenericFieldComparator<Group> comparator = new GenericFieldComparator<Group>("getId", Group.class);
    // Sorting is done in place on the caller's list by getId, so the list must be modifiable and
    // comes back reordered.
    Collections.sort(list, comparator);
    
    // Persist each group in the list and append it to the root element.
    Iterator<Group> i = list.iterator();
    // Each group becomes one GROUP child in sorted order. An empty list yields an empty GROUPS
    // element.
    while(i.hasNext())
      rootElement.appendChild(persist(i.next(), doc));

    return rootElement;
  }
}
