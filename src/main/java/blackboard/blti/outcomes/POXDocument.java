package blackboard.blti.outcomes;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A POX (plain old XML) message of the outcomes service, parsed on construction.
 */
public class POXDocument
{
  private final Document _document;

  public POXDocument(String pox) throws NoPOXDataException
  {
    if (null == pox || pox.trim().length() == 0)
    {
      throw new NoPOXDataException("No POX data received");
    }
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setExpandEntityReferences(false);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      _document = builder.parse(new InputSource(new StringReader(pox)));
    }
    catch (Exception e)
    {
      throw new NoPOXDataException("Unable to parse POX data", e);
    }
  }

  /**
   * Gets the text of the first element with the given local name, in any namespace.
   *
   * @param tagName the element's local name
   * @param required whether a missing element is an error
   * @return the element's trimmed text, or null when there is no such element and it is not
   *         required
   * @throws IllegalStateException when a required element is missing
   */
  protected String getTagValue(String tagName, boolean required)
  {
    NodeList nodes = _document.getElementsByTagNameNS("*", tagName);
    if (nodes.getLength() == 0)
    {
      if (required)
      {
        throw new IllegalStateException("Missing element " + tagName + " in POX data");
      }
      return null;
    }
    String value = nodes.item(0).getTextContent();
    return null == value ? null : value.trim();
  }
}
