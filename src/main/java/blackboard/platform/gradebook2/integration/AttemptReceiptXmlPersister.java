package blackboard.platform.gradebook2.integration;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.AttemptReceipt;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This interface provides capability for persisting a list of attempt receipts adding the list to the provided xml document
 * element.
 * 
 */
public interface AttemptReceiptXmlPersister extends Persister
{
  /**
   * The type to use when registering this persister.
   */
  public static final String TYPE = "AttemptReceiptXmlPersister";

  /**
   * Persists a list of attempt receipt records to the xml format provided by the {@link AttemptReceiptXmlDef} interface
   * 
   * @param receipts The attempt receipts to persist
   * @param doc The xml document
   * @return The xml element containing the final persisted attempt receipt documents
   * @throws PersistenceException
   * @throws ValidationException 
   */
  public Element persistList(List<AttemptReceipt> receipts, Document doc)throws PersistenceException,ValidationException;
}
