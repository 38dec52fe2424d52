package blackboard.platform.extension.impl;

import blackboard.platform.extension.service.impl.ExtensionRegistryExtender;
import blackboard.util.IOUtil;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Parser for module.xml file.
 */
public class ModuleXmlParser
{
  /**
   * Handler.
   */
  private final ModuleXmlContentHandler _handler;

  /**
   * The current extension manager.
   */
  private final ExtensionManager _extensionManager;

  /**
   * The current extension registry.
   */
  private final ExtensionRegistryExtender _extensionRegistry;

  /**
   * Instantiates a new module xml parser.
   *
   * @param extensionManager The extension manager to use. Cannot be <code>null</code>
   * @param extensionRegistry the extension registry to use. Cannot be <code>null</code>
   */
  public ModuleXmlParser(ExtensionManager extensionManager, ExtensionRegistryExtender extensionRegistry)
  {
    _extensionManager = extensionManager;
    _extensionRegistry = extensionRegistry;
    _handler = new ModuleXmlContentHandler();
  }

  /**
   * Parses the module file and loads all the extensions.
   *
   * @param moduleFile The file to load. Cannot be <code>null</code>.
   * @throws SAXException on error parsing.
   * @throws IOException on error reading.
   */
  public void parse(File moduleFile) throws SAXException, IOException
  {
    InputStream is = null;
    try
    {
      is = new FileInputStream(moduleFile);
      parse(is);
    }
    finally
    {
      IOUtil.silentClose(is);
    }
  }

  /**
   * Parses the module file and loads all the extensions.
   *
   * @param is The {@link InputStream} to parse.
   * @throws SAXException on error parsing.
   * @throws IOException on error reading.
   */
  public void parse(InputStream is) throws SAXException, IOException
  {
    Document doc = XmlUtil.createDocFromInputStream(is);

    // process all the modules
    NodeList modules = doc.getElementsByTagName("module");
    // Each module is installed as soon as it is parsed. If a later module throws, the modules
    // before it stay installed. Nested module elements are matched as well.
    for(int i = 0; i < modules.getLength(); i++)
    {
      Element module = (Element)modules.item(i);
      ModuleTemplate template = _handler.parseModule(module);
      installModule(template);
    }
  }

  /**
   * Installs the module into the extension manager.
   *
   * @param template The template for the module.
   */
  private void installModule(ModuleTemplate template)
  {
    ModuleImpl module =
      new ModuleImpl(template.getNamespace());

    // add module to the extension manager
    _extensionManager.addModule(module);

    // add extensions to registry
    for(ExtensionTemplate extensionTemplate : template.getExtensions())
    {
      _extensionRegistry.addExtension(extensionTemplate);
    }
  }
}
