package blackboard.platform.plugin;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts {@link ContentHandler} to XML.
 */
public interface ContentHandlerXmlPersister extends Persister
{
  /**
   * Type name of this persister, counterpart of ContentHandlerXmlLoader.TYPE. Both methods build
   * nodes through the given Document and return the resulting Element. An invalid handler raises
   * ValidationException; a failed conversion raises PersistenceException.
   */
  public final static String TYPE = "ContentHandlerXmlPersister";
  
  /**
   * Converts a {@link ContentHandler} into an XML Representation.
   * @param handler  The ContentHandler object.
   * @param xmlDocument  Used to create nodes of the given {@link ContentHandler}.
   * @return The XML Element containing a {@link ContentHandler} object.
   * @throws ValidationException  If the {@link ContentHandler} contains invalid values.
   * @throws PersistenceException  If the {@link ContentHandler} cannot be converted to an Element Object.
   */
  public Element persist(ContentHandler handler, Document xmlDocument) throws ValidationException, PersistenceException;
  
  /**
   * Converts a List of {@link ContentHandler} into an XML Representation.
   * 
   * @param handler  List of {@link ContentHandler}.
   * @param xmlDocument  Used to create nodes of the given {@link ContentHandler}.
   * @return The XML Element containing List of {@link ContentHandler} objects.
   * @throws ValidationException  If a {@link ContentHandler} contains invalid values.
   * @throws PersistenceException  If a {@link ContentHandler} cannot be converted to an Element Object.
   */
  public Element persistList(List<ContentHandler> handler, Document xmlDocument) throws ValidationException, PersistenceException;
}
