/*
 * Reads group assignment records back from XML in the layout named by GroupAssignmentXmlDef. The
 * public stream method parses a document and hands its root element to the list reader. That
 * reader requires a GROUPCONTENTLIST root and loads each child element as one GROUPCONTENT record.
 * Group and content ids are resolved through the persistence manager's container.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Group;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.GroupAssignmentXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GroupAssignmentXmlLoaderImpl extends BaseXmlLoader
  implements GroupAssignmentXmlLoader, GroupAssignmentXmlDef
{
  public List<GroupAssignment> loadList(InputStream inStream)
    throws PersistenceException
  {
    try
    {
      // Any failure, including the IllegalArgumentException thrown for a wrong root or child
      // element name, surfaces as PersistenceException.
      return loadList(XmlUtil.createDocFromInputStream(inStream).getDocumentElement());
    }
    catch (Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }

  private List<GroupAssignment> loadList(Element rootElement)
    throws PersistenceException
  {
    if (!rootElement.getNodeName().equals("GROUPCONTENTLIST"))
      throw new IllegalArgumentException();
    List list = new ArrayList();
    NodeList childList = rootElement.getChildNodes();
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      // Text and whitespace nodes are skipped, but every element child must be GROUPCONTENT or the
      // whole load fails.
      if (childNode instanceof Element)
        list.add(load((Element)childNode));
    }
    return list;
  }

  public GroupAssignment load(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("GROUPCONTENT"))
      throw new IllegalArgumentException();
    GroupAssignment obj = new GroupAssignment();
    obj.setId(loadId(obj.getDataType(), rootElement));

    obj.setGroupName(XmlUtil.getValueElementValue(rootElement, "GROUPNAME"));
    // A missing or unparsable ISASSIGNED value falls back to the new object's default flag.
    obj.setAssigned(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(rootElement, "ISASSIGNED"), obj.isAssigned()));

    String strGroupId = XmlUtil.getValueElementValue(rootElement, "GROUPID");
    obj.setGroupId(XmlUtil.parseId(this._pm.getContainer(), Group.DATA_TYPE, strGroupId));

    String strContentId = XmlUtil.getValueElementValue(rootElement, "CONTENTID");
    obj.setContentId(XmlUtil.parseId(this._pm.getContainer(), Content.DATA_TYPE, strContentId));

    return obj;
  }
}
