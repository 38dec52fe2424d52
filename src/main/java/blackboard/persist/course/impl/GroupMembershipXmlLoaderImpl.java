/*
 * Reads group memberships back from the GROUPMEMBERSHIP XML format that
 * GroupMembershipXmlPersisterImpl writes. The Element overloads check the root element name and
 * build objects. They read the membership id first, then the group and course membership ids as
 * typed Ids through the persistence manager's container. The InputStream overloads parse a
 * document and pass its root to the Element form, wrapping any failure in a PersistenceException
 * with a localized message.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.GroupMembershipXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupMembershipXmlLoaderImpl extends BaseXmlLoader implements GroupMembershipXmlLoader, GroupMembershipXmlDef
{
  /* (non-Javadoc)
   * @see blackboard.persist.course.GroupMembershipXmlLoader#load(org.w3c.dom.Element)
   */
  public GroupMembership load(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    // A root with any other name is rejected with IllegalArgumentException before anything is
    // read.
    if(!rootElement.getNodeName().equals(STR_XML_GROUPMEMBERSHIP))
      throw new IllegalArgumentException();

      String strTemp;
      GroupMembership obj = new GroupMembership();      

      obj.setId(loadId(obj.getDataType(), rootElement));

      //GROUPID
      strTemp = XmlUtil.getValueElementValue(rootElement, STR_XML_GROUPID);
      // The text is parsed as a Group id, so the resulting Id carries the group data type; the
      // course membership id below gets the CourseMembership type the same way.
      obj.setGroupId(XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE, strTemp));
      
      //COURSEMEMBERSHIPID
      strTemp = XmlUtil.getValueElementValue(rootElement, STR_XML_COURSEMEMBERSHIPID);
      obj.setCourseMembershipId(XmlUtil.parseId(_pm.getContainer(), CourseMembership.DATA_TYPE, strTemp));
      
      
      return obj;    
  }//load

  public GroupMembership load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // Every exception is caught below and rethrown as PersistenceException, including the
      // IllegalArgumentException for a wrong root, so this overload reports parse errors and
      // format errors the same way.
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch(Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }//load

  /* (non-Javadoc)
   * @see blackboard.persist.course.GroupMembershipXmlLoader#loadList(org.w3c.dom.Element)
   */
  public List<GroupMembership> loadList(Element rootElement)throws IllegalArgumentException, PersistenceException
  {
    if(!rootElement.getNodeName().equals(STR_XML_GROUPMEMBERSHIPS))
      throw new IllegalArgumentException();

      List<GroupMembership> list = new ArrayList<GroupMembership>();
      NodeList childList = rootElement.getChildNodes();
      Node childNode;
      for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
      {
        childNode = childList.item(nLoop);
        // Loads only direct child elements named GROUPMEMBERSHIP and skips whitespace text and
        // other elements, so a list with none of them yields an empty list.
        if ((childNode instanceof Element) && (childNode.getNodeName().equals(STR_XML_GROUPMEMBERSHIP)))
          list.add(load((Element)childNode));
      }

      return list;
  }//loadList

  public List<GroupMembership> loadList(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch(Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }//loadList
}//GroupMembershipXmlLoaderImpl
