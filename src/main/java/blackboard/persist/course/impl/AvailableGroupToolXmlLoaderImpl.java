package blackboard.persist.course.impl;

import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Group;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.AvailableGroupToolXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML loader for the blackboard.data.course.AvailableGroupTool data bean
 *
 */
public class AvailableGroupToolXmlLoaderImpl extends BaseXmlLoader implements AvailableGroupToolXmlLoader, AvailableGroupToolXmlDef
{
  /**
   * Load a {@link blackboard.data.course.AvailableGroupTool} from an XML element. The root element of
   * the XML statement should be 'GROUPAPPLICATION'. If a root-level XML node is passed in with
   * a different name, an IllegalArgumentException is thrown.
   *
   * @param rootElement
   * @return AvailableGroupTool
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public AvailableGroupTool load(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    // The name check is exact and case sensitive, so a lower case root element is rejected.
    if (!rootElement.getNodeName().equals(STR_XML_GROUPAPPLICATION))
      throw new IllegalArgumentException();

    AvailableGroupTool obj = new AvailableGroupTool();
    String strTemp;

    // The id comes from the element's own id data, so a reloaded tool keeps the id that was
    // written out.
    obj.setId(loadId(obj.getDataType(), rootElement));

    strTemp = XmlUtil.getValueElementValue(rootElement, STR_XML_GROUPID);
    // The group id text is resolved through the container, so it must name a Group id written by
    // the matching persister.
    obj.setGroupId(XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE, strTemp));

    // A missing APPLICATION element leaves the handle as whatever the XML utility returns for an
    // absent value.
    obj.setApplicationHandle(XmlUtil.getValueElementValue(rootElement, STR_XML_APPLICATION));

    return obj;
  }

  /**
   * Load an {@link blackboard.data.course.AvailableGroupTool} from an input stream.
   *
   * @param is InputStream
   * @return AvailableGroupTool
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public AvailableGroupTool load(InputStream is)
      throws IllegalArgumentException, PersistenceException
  {
    try {
      Document doc = XmlUtil.createDocFromInputStream(is);
      // Any failure, including the IllegalArgumentException for a wrong root, is wrapped below as
      // a PersistenceException.
      return load(doc.getDocumentElement());
    } catch (Exception e) {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  /**
   * Load a list of {@link blackboard.data.course.AvailableGroupTool} from an XML element. The root element of
   * the XML should be 'GROUPAPPLICATIONS'. The root element should then contain 0 to many
   * 'GROUPAPPLICATION' elements. If a root-level XML node is passed in
   * with a different name, an IllegalArgumentException is thrown.
   *
   * @param rootElement
   * @return List
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public List<AvailableGroupTool> loadList(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals(STR_XML_GROUPAPPLICATIONS))
      throw new IllegalArgumentException();

    List<AvailableGroupTool> list = new ArrayList<AvailableGroupTool>();
    NodeList childList = rootElement.getChildNodes();

    // Text, comment and whitespace nodes are skipped, and so are elements with any other name, so
    // an empty root gives an empty list.
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);
      if (childNode instanceof Element)
      {
        if (childNode.getNodeName().equals(STR_XML_GROUPAPPLICATION))
          list.add(load((Element)childNode));
      }
    }

    return list;
  }

  /**
   * Load a list of {@link blackboard.data.course.AvailableGroupTool} from an input stream.
   *
   * @param is InputStream
   * @return List
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public List<AvailableGroupTool> loadList(InputStream is)
      throws IllegalArgumentException, PersistenceException
  {
    try {
      Document doc = XmlUtil.createDocFromInputStream(is);
      // As with the single load, a wrong root name reaches the caller as a PersistenceException
      // and not as IllegalArgumentException.
      return loadList(doc.getDocumentElement());
    } catch (Exception e) {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
}
