/*
 * Reads group memberships from the older USERS format, where memberships are nested under each
 * user rather than stored as their own elements. Only the list methods work: both single-object
 * load methods always throw a RuntimeException with a localized message. The list reader turns
 * every GROUPID found under a USER into one membership with a newly generated id.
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

public class GroupMembershipXmlLoaderImpl_Bb5x extends BaseXmlLoader implements GroupMembershipXmlLoader, GroupMembershipXmlDef_Bb5x
{
  public GroupMembership load(Element rootElement) throws IllegalArgumentException
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("organization");
    throw new RuntimeException(bundle.getString("error.membership.bb5.load"));
  }//load

  public GroupMembership load(InputStream is) throws IllegalArgumentException
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("organization");
    throw new RuntimeException(bundle.getString("error.membership.bb5.load"));
  }//load

  public List<GroupMembership> loadList(Element rootElement)throws IllegalArgumentException, PersistenceException
  {
    // The root must be USERS; any other name is rejected before the children are read.
    if(!rootElement.getNodeName().equals(STR_XML_USERS))
      throw new IllegalArgumentException();

    //Iterate through the groups for each enrollment, and return a flat list
    List<GroupMembership> list = new ArrayList<GroupMembership>();
    NodeList childList = rootElement.getChildNodes();
    Node childNode;
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      childNode = childList.item(nLoop);
      if ((childNode instanceof Element) && (childNode.getNodeName().equals(STR_XML_USER)))
      {
        Element userElement = (Element)childNode;

        Element groupElement = null;
        // getElementsByTagName searches all descendants, not just direct children, so GROUPID
        // elements at any depth under the user are counted.
        NodeList groupList = userElement.getElementsByTagName(STR_XML_GROUPID);
        for (int i = 0; i < groupList.getLength(); i++)
        {
          groupElement = (Element)groupList.item(i);

          GroupMembership obj = new GroupMembership();

          // This format carries no membership id, so each membership gets a new id built from
          // XmlUtil.createKey.
          obj.setId(_pm.generateId(GroupMembership.DATA_TYPE, XmlUtil.createKey()));
          String strGroupId = XmlUtil.getValueElementValue(groupElement);
          obj.setGroupId(XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE, strGroupId));
          // The course membership id is read from the user element. A USER with GROUPIDs for
          // groups 3 and 8 yields two memberships sharing that id, and a USER with no GROUPID
          // yields none.
          obj.setCourseMembershipId(loadId(CourseMembership.DATA_TYPE, userElement));

          list.add(obj);
        }
      }
    }

    return list;
  }//loadList

  public List<GroupMembership> loadList(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // As in the other loader, a wrong root name surfaces here as a PersistenceException, because
      // the catch takes every Exception.
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch(Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }//loadList
}//GroupMembershipXmlLoaderImpl_Bb5x
