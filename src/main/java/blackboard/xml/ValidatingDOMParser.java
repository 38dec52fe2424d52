package blackboard.xml;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Parses XML and validates it: against the XML Schema named by setSchemaLocation, or else against
 * the document's DTD. Validation errors are kept as problems, they do not end the parse.
 */
public class ValidatingDOMParser extends NonValidatingDOMParser
{
  private static final String SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
  private static final String SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

  private String _schemaLocation;

  /**
   * Sets the schema to validate against, as "namespace location" (location alone also works).
   */
  public void setSchemaLocation(String schemaLocation)
  {
    _schemaLocation = schemaLocation;
  }

  @Override
  protected DocumentBuilderFactory createFactory() throws ParserConfigurationException
  {
    DocumentBuilderFactory factory = super.createFactory();
    factory.setValidating(true);
    if (_schemaLocation != null)
    {
      String[] parts = _schemaLocation.trim().split("\\s+");
      factory.setAttribute(SCHEMA_LANGUAGE, XMLConstants.W3C_XML_SCHEMA_NS_URI);
      factory.setAttribute(SCHEMA_SOURCE, parts[parts.length - 1]);
    }
    return factory;
  }
}
