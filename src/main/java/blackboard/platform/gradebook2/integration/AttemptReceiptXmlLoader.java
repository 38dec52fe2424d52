package blackboard.platform.gradebook2.integration;

import blackboard.data.gradebook.impl.AttemptReceipt;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

/**
 * This interface provides capability for taking an inputstream and returning the normalized list of attempt
 * receipts
 * 
 */
public interface AttemptReceiptXmlLoader
{
  /**
   * The TYPE constant to use when registering the loader provider.
   */
  public static final String TYPE = "AttemptReceiptXmlLoader";

  /**
   * Given a valid input stream containing the attempt receipt XML, this method will load the attempt receipts and ensure they
   * are normalized. 
   * 
   * @param in An {@link InputStream} containing the attempt receipt XML.
   * @return The normalized list of attempt receipts contained within the input stream.
   * @throws PersistenceException Thrown if there is a problem loading the data.
   */
  public List<AttemptReceipt> loadList(InputStream in) throws PersistenceException;
}
