package blackboard.platform.plugin;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Retrieves instances of {@link blackboard.platform.plugin.ContentHandler} from XML.
 * This interface is derived from {@link blackboard.persist.Loader}.
 * 
 * @see blackboard.platform.plugin.ContentHandlerXmlPersister The corollary class that converts ContentHandler into XML.
 */
public interface ContentHandlerXmlLoader extends Loader
{
  /**
   * Type name of this loader; ContentHandlerXmlPersister.TYPE is its counterpart. The overloads
   * take either a parsed Element or a raw stream, for one handler or a list.
   * IllegalArgumentException means the input is the wrong kind of element or document;
   * PersistenceException means it is the right kind but could not be converted.
   */
  public final static String TYPE = "ContentHandlerXmlLoader";
  
  /**
   * Loads a single {@link blackboard.platform.plugin.ContentHandler} instance from an XML Element.
   * 
   * @param handlerElement  The content handler Element.
   * @return {@link blackboard.platform.plugin.ContentHandler} instance.
   * @throws IllegalArgumentException  Thrown if handlerElement is not a content handler Element.
   * @throws PersistenceException  If Element could not be converted to an Object.
   */
  public ContentHandler load(Element handlerElement) throws IllegalArgumentException, PersistenceException;
  
  /**
   * Loads a single {@link blackboard.platform.plugin.ContentHandler} instance from an XML document.
   * 
   * @param handlerXml  The InputStream for the XML document.
   * @return {@link blackboard.platform.plugin.ContentHandler} instance.
   * @throws IllegalArgumentException  Thrown if handlerXml does not hold a content handler.
   * @throws PersistenceException  If Element could not be converted to an Object.
   */
  public ContentHandler load(InputStream handlerXml) throws IllegalArgumentException, PersistenceException;

  /**
   * Retrieves a List of {@link ContentHandler} instances from an Element.
   * 
   * @param handlerListElement  The content handler list Element.
   * @return List of {@link ContentHandler} objects.
   * @throws IllegalArgumentException  Thrown if handlerListElement is not a content handler list Element.
   * @throws PersistenceException  If Element could not be converted to an Object.
   */
  public List<ContentHandler> loadList(Element handlerListElement) throws IllegalArgumentException, PersistenceException;
  
  /**
   * Retrieves a List of {@link ContentHandler} instances from XML.
   * 
   * @param handlerListXml  The InputStream for the XML document.
   * @return List of {@link ContentHandler} objects.
   * @throws IllegalArgumentException  Thrown if handlerListXml does not hold a content handler list.
   * @throws PersistenceException  If Element could not be converted to an Object.
   */
  public List<ContentHandler> loadList(InputStream handlerListXml) throws IllegalArgumentException, PersistenceException;
}
