package blackboard.xml;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses XML into a DOM document without validating it. Warnings and errors the parser reports
 * are kept as problems; a fatal error ends the parse.
 */
public class NonValidatingDOMParser
{
  private final Vector<String> _problems = new Vector<String>();

  /**
   * Parses the source with a new non-validating parser.
   */
  public static Document doParse(InputSource source) throws SAXException, IOException
  {
    return new NonValidatingDOMParser().parse(source);
  }

  public Document parse(InputSource source) throws SAXException, IOException
  {
    _problems.clear();
    try
    {
      DocumentBuilder builder = createFactory().newDocumentBuilder();
      builder.setErrorHandler(new ErrorHandler()
      {
        @Override
        public void warning(SAXParseException e)
        {
          _problems.add(describe(e));
        }

        @Override
        public void error(SAXParseException e)
        {
          _problems.add(describe(e));
        }

        @Override
        public void fatalError(SAXParseException e) throws SAXException
        {
          throw e;
        }
      });
      return builder.parse(source);
    }
    catch (ParserConfigurationException e)
    {
      throw new SAXException(e);
    }
  }

  /**
   * Returns the warnings and errors of the last parse.
   */
  public Enumeration<String> getProblems()
  {
    return _problems.elements();
  }

  /**
   * Returns the factory of the parsers; subclasses set validation up here.
   */
  protected DocumentBuilderFactory createFactory() throws ParserConfigurationException
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return factory;
  }

  private static String describe(SAXParseException e)
  {
    return "Line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage();
  }
}
