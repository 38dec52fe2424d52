/*
 * Builds a Module from a MODULE XML element, reading what ModuleXmlPersisterImpl writes. It reads
 * only the title and the description together with its text type.
 */
package blackboard.portal.persist.impl;

import blackboard.base.FormattedText;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.portal.data.Module;
import blackboard.portal.persist.ModuleXmlLoader;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Element;

/**
 * @see blackboard.portal.persist.impl.ModuleXmlPersisterImpl
 */
public class ModuleXmlLoaderImpl extends BaseXmlLoader
    implements ModuleXmlLoader, ModuleXmlDef
{

  public Module load(Element rootElement) throws IllegalArgumentException
  {
    // Any other root element name is rejected with an IllegalArgumentException that carries no
    // message.
    if (!rootElement.getNodeName().equals(STR_XML_MODULE))
    {
      throw new IllegalArgumentException();
    }
    
    Module obj = new Module();
    obj.setTitle(XmlUtil.getValueElementValue(rootElement, STR_XML_TITLE));
    
    //Default to HTML when no type is given
    FormattedText.Type type = FormattedText.Type.HTML;
    String strType = XmlUtil.getValueElementValue(rootElement, STR_XML_TYPE);
    // A non-empty TYPE string is converted with DbFormattedTextMapping.stringToType. An empty or
    // missing one keeps the HTML default.
    if (StringUtil.notEmpty(strType))
    {
      type = DbFormattedTextMapping.stringToType(strType);
    }
    
    obj.setDescription(new FormattedText(
        XmlUtil.getValueElementValue(rootElement, STR_XML_DESCRIPTION), type));
    
    return obj;
  }
}
