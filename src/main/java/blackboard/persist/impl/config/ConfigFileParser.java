/*
 * Parses binding config XML, from a file path or a stream, into a DOM document and turns each
 * binding element into an entry in the caller's map from object kind to DataObjectBindings. Both
 * entry points wrap parse and I/O failures in InitializationException, then share
 * addBindingsFromDocument, which reads the application name once from the root element and passes
 * it to addBinding for every binding. The map is changed in place, so repeated calls append
 * bindings after those already held for a kind.
 */
package blackboard.persist.impl.config;

import blackboard.base.InitializationException;
import blackboard.xml.XmlUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigFileParser
implements ConfigXmlDefs
{
  //////////////////////////////////////////////////////////////////////////////

  /**
   * Read bindings from file.
   * The file must be a valid XML file conforming to the config schema.
   */

  static void addBindingsFromFile(String filePath,
                                  Map<String, DataObjectBindings> dataObjects)
  throws InitializationException
  {
    Document doc = null;
    try
    {
      doc = XmlUtil.createDocFromFile(filePath);
    }
    catch (FileNotFoundException e)
    {
      // FileNotFoundException is a subclass of IOException, so it has to be caught first to get
      // the separate missing-file message.
      throw new InitializationException("Can't find config file: " +
                                        filePath, e);
    }
    catch (IOException e)
    {
      throw new InitializationException("Exception while parsing config file: " +
                                        filePath, e);
    }
    catch (SAXException e)
    {
      throw new InitializationException("Exception while parsing config file: " +
                                        filePath, e);
    }

    addBindingsFromDocument(doc, dataObjects);
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Read bindings from input stream.
   * The stream contents must be a valid XML file conforming to the config
   * schema.
   */

  static void addBindingsFromInputStream(InputStream in,
                                         Map<String, DataObjectBindings> dataObjects)
  throws InitializationException
  {
    Document doc = null;
    try
    {
      doc = XmlUtil.createDocFromInputStream(in);
    }
    catch (IOException e)
    {
      throw new InitializationException("Exception while parsing config file stream. ", e);
    }
    catch (SAXException e)
    {
      throw new InitializationException("Exception while parsing config file stream. ", e);
    }

    addBindingsFromDocument(doc, dataObjects);
  }

  //////////////////////////////////////////////////////////////////////////////

  static void addBindingsFromDocument(Document doc, Map<String, DataObjectBindings> dataObjects)
  throws InitializationException
  {
    String appName = doc.getDocumentElement().getAttribute(APP_NAME_XML);

    // getElementsByTagName finds binding elements at any depth, in document order, and that order
    // becomes the order in which DataObjectBindings tests them.
    NodeList list = doc.getElementsByTagName(BINDING_XML);
    for (int i=0; i<list.getLength(); i++)
    {
      if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
      {
        addBinding(list.item(i), dataObjects, appName);
      }
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Add binding.
   */

  private static void addBinding(Node node, Map<String, DataObjectBindings> dataObjects, String appName)
  throws InitializationException
  {
    NamedNodeMap attrs = node.getAttributes();

    // The name check repeats the caller's tag filter, so nodes with any other name add nothing.
    if (node.getNodeName().equals(BINDING_XML))
    {
      // Parse the attributes

      String kind = getStringAttr(attrs, KIND_XML);
      // These attributes, like kind above, are all required; getStringAttr throws on the first one
      // missing, so bindings that came earlier in the document stay in the map.
      String typeList = getStringAttr(attrs, TYPES_XML);
      String versionList = getStringAttr(attrs, VERSIONS_XML);
      String impl = getStringAttr(attrs, IMPL_XML);

      // Parse the list attributes
      Vector<String> types = parseList(typeList);
      Vector<String> versions = parseList(versionList);

      // Add the binding to the map
      DataObjectBindings bindings = dataObjects.get(kind);
      // The first binding seen for a kind creates its DataObjectBindings, and later ones from this
      // or any earlier document are appended to it.
      if (bindings == null)
      {
        bindings = new DataObjectBindings(kind);
        dataObjects.put(kind, bindings);
      }

      bindings.addBinding(appName, types, versions, impl);
    }
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Get a string attribute.
   */

  private static String getStringAttr(NamedNodeMap map, String attr)
  throws InitializationException
  {
    // getNamedItem returns null for an absent attribute, and that is turned into an
    // InitializationException naming the attribute.
    Node n = map.getNamedItem(attr);
    if (n == null)
    {
      throw new InitializationException("Undefined attribute in node: " +
                                        attr);
    }

    return n.getNodeValue();
  }

  //////////////////////////////////////////////////////////////////////////////

  /**
   * Parse a list into a vector.
   */

  private static Vector<String> parseList(String list)
  throws InitializationException
  {
    Vector<String> v = new Vector<String>();
    // StringTokenizer splits on commas and drops empty tokens, and each token is trimmed, so "9.1,
    // 9.2" gives ["9.1", "9.2"] and "a,,b" gives ["a", "b"], while "a, ,b" keeps an empty string
    // in the middle.
    StringTokenizer t = new StringTokenizer(list, ",");
    while (t.hasMoreTokens())
      v.addElement(t.nextToken().trim());
    // An empty or comma-only value yields no tokens and is rejected, and this check applies to the
    // types list as well as the versions list.
    if (v.size() == 0)
      throw new InitializationException("Bad version list: " + list);
    return v;
  }

  //////////////////////////////////////////////////////////////////////////////
}
