package blackboard.persist.course.impl;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ButtonStyleXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML loader for the blackboard.data.course.ButtonStyle data bean
 *
 */
public class ButtonStyleXmlLoaderImpl extends BaseXmlLoader implements ButtonStyleXmlLoader, ButtonStyleXmlDef
{
  /**
   * Load a {@link ButtonStyle} from an XML element. The root element of
   * the XML statement should be 'BUTTON'. If a root-level XML node is passed in
   * with a different name, an IllegalArgumentException is thrown.
   *
   * @param rootElement
   * @return ButtonStyle
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public ButtonStyle load(Element rootElement)
      throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals(STR_XML_BUTTON))
      throw new IllegalArgumentException();

    ButtonStyle obj = new ButtonStyle();
    String strTemp;

    // For button style we are going to assume that all are new, and create the Id
    obj.setId(_pm.generateId(ButtonStyle.DATA_TYPE, XmlUtil.createKey()));

    strTemp = XmlUtil.getValueElementValue(rootElement, STR_XML_SHAPE);
    // A missing or empty SHAPE falls back to the DEFAULT shape rather than failing.
    if(strTemp != null && strTemp.length() > 0)
      obj.setShape((ButtonStyle.Shape)ButtonStyleDbMap.SHAPE_MAPPING.stringToEnum(strTemp));
    else
      obj.setShape(ButtonStyle.Shape.DEFAULT);

    // Only the shape and the name are restored from the XML; type, colour and description stay
    // unset.
    obj.setName(XmlUtil.getValueElementValue(rootElement, STR_XML_STYLE));

    return obj;
  }

  /**
   * Load a {@link blackboard.data.course.ButtonStyle} from an input stream. The root element of
   * the XML should be 'BUTTON'. If a root-level XML node is passed in
   * with a different name, an IllegalArgumentException is thrown.
   *
   * @param is InputStream
   * @return ButtonStyle
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public ButtonStyle load(InputStream is)
      throws IllegalArgumentException, PersistenceException
  {
    try {
      Document doc = XmlUtil.createDocFromInputStream(is);
      // A wrong root name here is reported as a PersistenceException, not as
      // IllegalArgumentException.
      return load(doc.getDocumentElement());
    } catch (Exception e) {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
}
