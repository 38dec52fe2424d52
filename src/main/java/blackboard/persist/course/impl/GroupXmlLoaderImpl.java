/*
 * Rebuilds Group objects from XML. The element form of load fills one Group from a GROUP element,
 * and loadList collects every GROUP child of a GROUPS element. The two stream overloads parse a
 * document and pass its root element to these. The optional DESCRIPTION, FLAGS and SIGNUPSHEET
 * blocks are read only when present, so a missing block leaves the new Group's defaults untouched.
 * Set, tab and sheet group ids are resolved through the container of the inherited _pm field.
 */
package blackboard.persist.course.impl;

import blackboard.base.FormattedText;
import blackboard.data.course.Group;
import blackboard.data.course.GroupSignUpSheet;
import blackboard.data.navigation.Tab;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.GroupXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupXmlLoaderImpl extends BaseXmlLoader implements GroupXmlLoader, GroupXmlDef
{

  public Group load(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    // The root must be a GROUP element; any other name fails at once, before any object is built.
    if(!rootElement.getNodeName().equals(STR_XML_GROUP))
      throw new IllegalArgumentException();

    Group obj = new Group();

    // loadId reads the id using the Group's own data type.
    obj.setId(loadId(obj.getDataType(), rootElement));

    // TITLE
    obj.setTitle(XmlUtil.getValueElementValue(rootElement, STR_XML_TITLE));

    // Support both value based and element based titles.
    if (obj.getTitle() == null || obj.getTitle().length() == 0)
      obj.setTitle(XmlUtil.getElementValue(rootElement, STR_XML_TITLE));

    // DESCRIPTION
    Element descElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_DESCRIPTION, false);
    if (descElement != null)
    {
      String strDesc = XmlUtil.getElementValue(descElement);
      // Text placed directly inside DESCRIPTION wins and is typed DEFAULT. Only when that text is
      // null or empty is the TEXT child read. In that case its type comes from the ISHTML and
      // ISNEWLINELITERAL flags through flagsToType.
      if (strDesc != null && strDesc.length() > 0)
        obj.setDescription(new FormattedText(strDesc, FormattedText.Type.DEFAULT));
      else
        obj.setDescription(new FormattedText(XmlUtil.getElementValue(descElement, STR_XML_TEXT),
                                             DbFormattedTextMapping.flagsToType(
                                                     XmlUtil.parseBoolean(XmlUtil.getValueElementValue(descElement, STR_XML_ISHTML))
                                                     , XmlUtil.parseBoolean(XmlUtil.getValueElementValue(descElement, STR_XML_ISNEWLINELITERAL)))));
    }
    obj.setModifiedDate(super.getModifiedDate(rootElement));

    String strTemp;
    strTemp = XmlUtil.getValueElementValue(rootElement, STR_XML_SET_ID);
    // The SETID value is parsed as a Group id, and TABID just below is parsed as a Tab id.
    obj.setSetId(XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE, strTemp));

    // tab Id:
    strTemp = XmlUtil.getValueElementValue(rootElement, STR_XML_TAB_ID);
    obj.setTabId(XmlUtil.parseId(_pm.getContainer(), Tab.DATA_TYPE, strTemp));

    // maximum enrollment
    obj.setMaximumEnrollment(
      XmlUtil.parseInteger(XmlUtil.getValueElementValue(rootElement, STR_XML_MAXENROLLMENT)));

    // Flags:
    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
    // Without a FLAGS element, every flag keeps the value the Group constructor gave it.
    if (flagsElement != null)
    {
      // Each call passes the Group's current value as the fallback argument of parseBoolean.
      obj.setIsAvailable(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"), obj.getIsAvailable()));
      obj.setGroupSet(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ISGROUPSET), obj.isGroupSet()));
      obj.setSelfEnrolledAllowed(
         XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_SELFENROLLALLOWED), obj.isSelfEnrolledAllowed()));
      obj.setShowSignUp(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_SHOWSIGNUP), obj.isShowSignUp()));
      obj.setSignUpOnly(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ISSIGNUPONLY), obj.isSignUpOnly()));
      obj.setCustomizable(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ISCUSTOMIZABLE), obj.isCustomizable()));

      String flag= null;
      flag= XmlUtil.getValueElementValue(flagsElement, STR_XML_HASCHAT);
      // These four flags are guarded with notEmpty, so their setters are skipped entirely when the
      // element is missing or blank. The persister does not write any of them.
      if(StringUtil.notEmpty(flag))
        obj.setIsChatRoomAvailable(
       XmlUtil.parseBoolean(flag, obj.getIsChatRoomAvailable()));

      flag= XmlUtil.getValueElementValue(flagsElement, STR_XML_HASDBOARD);
      if(StringUtil.notEmpty(flag))
        obj.setIsDiscussionBoardAvailable(
       XmlUtil.parseBoolean(flag, obj.getIsDiscussionBoardAvailable()));

      flag= XmlUtil.getValueElementValue(flagsElement, STR_XML_HASXFER);
      if(StringUtil.notEmpty(flag))
        obj.setIsTransferAreaAvailable(
       XmlUtil.parseBoolean(flag, obj.getIsTransferAreaAvailable()));

      flag= XmlUtil.getValueElementValue(flagsElement, STR_XML_ISPUBLIC);
      // The ISPUBLIC element drives the email-availability setting.
      if(StringUtil.notEmpty(flag))
        obj.setIsEmailAvailable(
       XmlUtil.parseBoolean(flag, obj.getIsEmailAvailable()));

    }

    // sign up sheet
    Element sheetElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_SIGNUP_SHEET, false);
    if (sheetElement != null)
    {

      GroupSignUpSheet sheet = new GroupSignUpSheet();
      // Name, show-members and group id are read from attributes of SIGNUPSHEET, matching how the
      // persister writes them.
      sheet.setName(sheetElement.getAttribute(STR_XML_SHEET_NAME));
      sheet.setShowGroupMembers(XmlUtil.parseBoolean(sheetElement.getAttribute(STR_XML_SHEET_SHOW_MEMBERS)));
      sheet.setGroupId(XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE, sheetElement.getAttribute(STR_XML_SHEET_GROUPID)));

      Element sheetDescElement = XmlUtil.getFirstNamedElement(sheetElement, STR_XML_DESCRIPTION, false);
      // Unlike the group description, the sheet description has no direct-text form; it is always
      // TEXT plus the two type flags.
      if (sheetDescElement != null)
        sheet.setDescription(new FormattedText(XmlUtil.getElementValue(sheetDescElement, STR_XML_TEXT),
                                               DbFormattedTextMapping.flagsToType(
                                                       XmlUtil.parseBoolean(XmlUtil.getValueElementValue(sheetDescElement, STR_XML_ISHTML))
                                                       , XmlUtil.parseBoolean(XmlUtil.getValueElementValue(sheetDescElement, STR_XML_ISNEWLINELITERAL)))));

      obj.setSignUpSheet(sheet);
    }


    return obj;
  }

  public Group load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // A wrong root name or a parse failure both end up here. The IllegalArgumentException from
      // load is also caught and rewrapped as a PersistenceException with the common bundle's parse
      // message.
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"),e);
    }
  }

  public List<Group> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    if(!rootElement.getNodeName().equals(STR_XML_GROUPS))
      throw new IllegalArgumentException();

    List<Group> list = new ArrayList<Group>();

    NodeList childList = rootElement.getChildNodes();
    for(int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      // Only direct Element children named GROUP are loaded. Whitespace text, comments and other
      // elements are skipped, and document order is kept.
      if(childNode instanceof Element && childNode.getNodeName().equals(STR_XML_GROUP))
      {
        list.add(load((Element) childNode));
      }
    }

    // An empty GROUPS element gives an empty list. A bad child aborts the whole list with the
    // exception from load.
    return list;
  }

  public List<Group> loadList(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"),e);
    }
  }
}
