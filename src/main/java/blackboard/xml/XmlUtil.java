package blackboard.xml;

import blackboard.base.BbEnum;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helpers for the XML that the loaders and persisters read and write. A "value element" is an
 * element that carries its value in its <code>value</code> attribute, e.g.
 * <code>&lt;TITLE value="..."/&gt;</code>; a plain element carries it as its text.
 */
public class XmlUtil
{
  private static final String VALUE_ATTR = "value";

  /** The form formatDate writes and parseDate reads first. */
  private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss z";

  /** Further forms parseDate accepts. */
  private static final String[] OTHER_DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

  private XmlUtil()
  {
  }

  //////////////////////////////////////////////////////////////////////////////
  // Documents

  /**
   * Returns a new, empty document.
   */
  public static Document buildDocument()
  {
    try
    {
      return newDocumentBuilder().newDocument();
    }
    catch (ParserConfigurationException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public static Document createDocFromInputStream(InputStream is) throws SAXException, IOException
  {
    return parse(new InputSource(is));
  }

  public static Document createDocFromString(String xml) throws SAXException, IOException
  {
    return parse(new InputSource(new StringReader(xml)));
  }

  public static Document createDocFromFile(String filePath) throws SAXException, IOException
  {
    return parse(new InputSource(new File(filePath).toURI().toString()));
  }

  private static Document parse(InputSource source) throws SAXException, IOException
  {
    try
    {
      return newDocumentBuilder().parse(source);
    }
    catch (ParserConfigurationException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    factory.setXIncludeAware(false);
    return factory.newDocumentBuilder();
  }

  /**
   * Writes the document as UTF-8 text with an XML declaration.
   */
  public static String createStringFromDoc(Document doc) throws IOException
  {
    return createStringFromDoc(doc, true);
  }

  /**
   * Writes the document as text, with or without the XML declaration.
   */
  public static String createStringFromDoc(Document doc, boolean includeXmlDeclaration) throws IOException
  {
    StringWriter writer = new StringWriter();
    write(doc, writer, "UTF-8", includeXmlDeclaration);
    return writer.toString();
  }

  /**
   * Writes the document in the given encoding and returns the text read back in that encoding.
   */
  public static String createEncodedStringFromDoc(Document doc, String encoding) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    write(doc, out, encoding, true);
    return out.toString(encoding);
  }

  /**
   * Writes the document to the file as UTF-8.
   */
  public static void createFileFromDoc(String filePath, Document doc) throws IOException
  {
    try (OutputStream out = new FileOutputStream(filePath))
    {
      write(doc, out, "UTF-8", true);
    }
  }

  private static void write(Document doc, Object out, String encoding, boolean includeXmlDeclaration)
      throws IOException
  {
    try
    {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, includeXmlDeclaration ? "no" : "yes");
      StreamResult result = out instanceof Writer ? new StreamResult((Writer) out)
          : new StreamResult((OutputStream) out);
      transformer.transform(new DOMSource(doc), result);
    }
    catch (TransformerException e)
    {
      throw new IOException(e);
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  // Building

  /**
   * Creates an element with the given text (none if null); the caller attaches it.
   */
  public static Element buildElement(Document doc, String name, String value)
  {
    Element element = doc.createElement(name);
    if (value != null)
      element.appendChild(doc.createTextNode(value));
    return element;
  }

  /**
   * Creates an element with the given text (none if null) and appends it to the parent.
   */
  public static Element buildChildElement(Document doc, Element parent, String name, String value)
  {
    Element element = buildElement(doc, name, value);
    parent.appendChild(element);
    return element;
  }

  /**
   * Creates a value element; a null value gives an empty value attribute.
   */
  public static Element buildValueElement(Document doc, String name, String value)
  {
    Element element = doc.createElement(name);
    element.setAttribute(VALUE_ATTR, value == null ? "" : value);
    return element;
  }

  /**
   * Creates a value element and appends it to the parent.
   */
  public static Element buildChildValueElement(Document doc, Element parent, String name, String value)
  {
    Element element = buildValueElement(doc, name, value);
    parent.appendChild(element);
    return element;
  }

  //////////////////////////////////////////////////////////////////////////////
  // Reading

  /**
   * Returns the first element of the given name below the parent, at any depth.
   */
  public static Element getFirstNamedElement(Element parent, String name)
  {
    return getFirstNamedElement(parent, name, true);
  }

  /**
   * Returns the first element of the given name below the parent, at any depth if bRecursive is
   * set, else among its children only; null if there is none.
   */
  public static Element getFirstNamedElement(Element parent, String name, boolean bRecursive)
  {
    if (parent == null)
      return null;
    if (bRecursive)
      return (Element) parent.getElementsByTagName(name).item(0);
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName()))
        return (Element) child;
    }
    return null;
  }

  /**
   * Returns the text of the element, or null if there is no element.
   */
  public static String getElementValue(Element element)
  {
    return element == null ? null : element.getTextContent();
  }

  /**
   * Returns the text of the first element of the given name below the parent, or null.
   */
  public static String getElementValue(Element parent, String name)
  {
    return getElementValue(getFirstNamedElement(parent, name));
  }

  /**
   * Returns the value attribute of the element, or null.
   */
  public static String getValueElementValue(Element element)
  {
    return element == null || !element.hasAttribute(VALUE_ATTR) ? null : element.getAttribute(VALUE_ATTR);
  }

  /**
   * Returns the value attribute of the first element of the given name below the parent, or null.
   */
  public static String getValueElementValue(Element parent, String name)
  {
    return getValueElementValue(getFirstNamedElement(parent, name));
  }

  /**
   * Returns the value attributes of all elements of the given name below the parent.
   */
  public static String[] getValueElementValues(Element parent, String name)
  {
    NodeList nodes = parent.getElementsByTagName(name);
    List<String> values = new ArrayList<String>();
    for (int i = 0; i < nodes.getLength(); i++)
      values.add(((Element) nodes.item(i)).getAttribute(VALUE_ATTR));
    return values.toArray(new String[values.size()]);
  }

  /**
   * Reads the <code>&lt;property name="key"&gt;value&lt;/property&gt;</code> elements below the
   * element.
   */
  public static Properties getProperties(Element element)
  {
    Properties props = new Properties();
    NodeList nodes = element.getElementsByTagName("property");
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Element property = (Element) nodes.item(i);
      props.setProperty(property.getAttribute("name"), property.getTextContent().trim());
    }
    return props;
  }

  //////////////////////////////////////////////////////////////////////////////
  // Values

  /**
   * Returns a new key, unique to this run, for Ids made while loading.
   */
  public static String createKey()
  {
    return UUID.randomUUID().toString();
  }

  /**
   * True for "true" or "Y" in any case; null and anything else give false.
   */
  public static boolean parseBoolean(String value)
  {
    return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("Y"));
  }

  /**
   * As parseBoolean(String), but an empty or missing value gives the default.
   */
  public static boolean parseBoolean(String value, boolean defaultValue)
  {
    return isEmpty(value) ? defaultValue : parseBoolean(value);
  }

  public static String writeBoolean(boolean value)
  {
    return String.valueOf(value);
  }

  public static int parseInteger(String value)
  {
    return parseInteger(value, 0);
  }

  /**
   * Returns the number, or the default if the value is missing or not a number.
   */
  public static int parseInteger(String value, int defaultValue)
  {
    try
    {
      return isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
    }
    catch (NumberFormatException e)
    {
      return defaultValue;
    }
  }

  public static long parseLong(String value)
  {
    return parseLong(value, 0L);
  }

  /**
   * Returns the number, or the default if the value is missing or not a number.
   */
  public static long parseLong(String value, long defaultValue)
  {
    try
    {
      return isEmpty(value) ? defaultValue : Long.parseLong(value.trim());
    }
    catch (NumberFormatException e)
    {
      return defaultValue;
    }
  }

  public static float parseFloat(String value)
  {
    return parseFloat(value, 0f);
  }

  /**
   * Returns the number, or the default if the value is missing or not a number.
   */
  public static float parseFloat(String value, float defaultValue)
  {
    try
    {
      return isEmpty(value) ? defaultValue : Float.parseFloat(value.trim());
    }
    catch (NumberFormatException e)
    {
      return defaultValue;
    }
  }

  /**
   * Writes a date as formatDate does; null gives an empty string.
   */
  public static String formatDate(Calendar date)
  {
    return date == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(date.getTime());
  }

  public static Calendar parseDate(String value)
  {
    return parseDate(value, null);
  }

  /**
   * Reads a date written by formatDate (or without time zone, or without time); a missing or
   * unreadable value gives the default.
   */
  public static Calendar parseDate(String value, Calendar defaultValue)
  {
    if (isEmpty(value))
      return defaultValue;
    String[] formats = new String[OTHER_DATE_FORMATS.length + 1];
    formats[0] = DATE_FORMAT;
    System.arraycopy(OTHER_DATE_FORMATS, 0, formats, 1, OTHER_DATE_FORMATS.length);
    for (String format : formats)
    {
      try
      {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new SimpleDateFormat(format).parse(value.trim()));
        return cal;
      }
      catch (ParseException e)
      {
        // try the next form
      }
    }
    return defaultValue;
  }

  /**
   * Makes the Id of the given type in the container from its external form; a missing value gives
   * the unset Id.
   */
  public static Id parseId(Container container, DataType dataType, String value) throws PersistenceException
  {
    return isEmpty(value) ? Id.UNSET_ID : container.generateId(dataType, value);
  }

  public static String writeBbEnum(BbEnum value)
  {
    return value == null ? "" : value.toExternalString();
  }

  public static BbEnum parseBbEnum(String value, Class enumClass)
  {
    return parseBbEnum(value, enumClass, null);
  }

  /**
   * Returns the constant whose external string is given, or the default if there is none.
   */
  public static BbEnum parseBbEnum(String value, Class enumClass, BbEnum defaultValue)
  {
    try
    {
      return isEmpty(value) ? defaultValue : BbEnum.fromExternalString(value, enumClass);
    }
    catch (IllegalArgumentException e)
    {
      return defaultValue;
    }
  }

  public static String writeEnum(Enum<?> value)
  {
    return value == null ? "" : value.name();
  }

  /**
   * Returns the constant of the given name, or the default if there is none.
   */
  public static <E extends Enum<E>> E parseEnum(String value, Class<E> enumClass, E defaultValue)
  {
    try
    {
      return isEmpty(value) ? defaultValue : Enum.valueOf(enumClass, value.trim());
    }
    catch (IllegalArgumentException e)
    {
      return defaultValue;
    }
  }

  private static boolean isEmpty(String value)
  {
    return value == null || value.trim().length() == 0;
  }
}
