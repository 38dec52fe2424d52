package blackboard.platform.extension.impl;

import blackboard.util.StringUtil;

import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Handler for a module.xml element.
 */
public class ModuleXmlContentHandler
{
  /**
   * Parses the specified {@link Element} for the {@code module} tag.
   *
   * @param el The module element.
   * @return The module template.
   */
  public ModuleTemplate parseModule(Element el)
  {
    // An absent namespace attribute yields an empty string under DOM rules, not null.
    ModuleTemplate template =
      new ModuleTemplate(el.getAttribute("namespace"));

    // handle extension points
    NodeList extensionPoints = el.getElementsByTagName("extension-point");
    // getElementsByTagName matches descendants at any depth and returns only Element nodes, so the
    // cast holds. Extension points are added before extensions, so the module's list keeps that
    // order.
    for(int i = 0; i < extensionPoints.getLength(); i++)
    {
      Element extensionPoint = (Element)extensionPoints.item(i);
      template.getExtensions().add(handleExtensionPoint(template, extensionPoint));
    }

    NodeList extensions = el.getElementsByTagName("extension");
    for(int i = 0; i < extensions.getLength(); i++)
    {
      Element extension = (Element)extensions.item(i);
      template.getExtensions().add(handleExtension(template, extension));
    }
    return template;
  }

  /**
   * Returns an extension point template.
   *
   * @param template The module template.
   * @param el The {@code extension-point} element.
   * @return new extension point template.
   */
  private ExtensionPointTemplate handleExtensionPoint(ModuleTemplate template, Element el)
  {
    return new ExtensionPointTemplate(template.getNamespace(),
                                      el.getAttribute("id"),
                                      el.getAttribute("type"));
  }

  /**
   * Returns a extension template.
   *
   * @param template The module template.
   * @param el The {@code extension} element.
   * @return The extension 
   */
  private ExtensionImplTemplate handleExtension(ModuleTemplate template, Element el)
  {
    String id = el.getAttribute("id");
    // A non-empty factory attribute takes precedence, and the class attribute is then ignored.
    // useFactory records which of the two className holds.
    String className = el.getAttribute("factory");
    boolean useFactory = StringUtil.notEmpty(className);
    if(!useFactory)
    {
      className = el.getAttribute("class");
    }
    // Boolean.valueOf is true only for "true", ignoring case. "yes", "1" or a missing attribute
    // all give false.
    boolean isSingleton = Boolean.valueOf(el.getAttribute("singleton")).booleanValue();
    
    ExtensionImplTemplate extTemplate =
      new ExtensionImplTemplate(template.getNamespace(),
                                id,
                                className, 
                                el.getAttribute("point"),
                                isSingleton,
                                useFactory);

    Properties config = extTemplate.getConfig();
    NamedNodeMap attributes = el.getAttributes();
    // Every attribute is copied, including id, class, factory, point and singleton, so the config
    // mirrors the whole element.
    for(int i = 0; i < attributes.getLength(); i++)
    {
      Node item = attributes.item(i);
      config.setProperty(item.getNodeName(), item.getNodeValue());
    }
    return extTemplate;
  }

}
