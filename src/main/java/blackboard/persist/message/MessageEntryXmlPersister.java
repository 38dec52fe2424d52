package blackboard.persist.message;

import blackboard.data.message.Message;
import blackboard.data.message.MessageLoadingException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>MessageEntryXmlPersister</code> defines the interface of an object that will take
 * a <code>Message</code> and output that as an XML tree representing the given object.
 */
public interface MessageEntryXmlPersister extends Persister
  {
  /** Constant representing this persister type in the persister registry file. */
  public static final String TYPE = "MessageEntryXmlPersister";

  /**
   * Persists a given Message as a XML tree. The given <code>docToBuildOff</code> is used
   * to construct the nodes in the XML tree. The return object is the root of the tree of nodes.
   * @param msg Message object to output as a XML tree
   * @param docToBuildOff <code>Document</code> used to create nodes
   * @return Element Root of the XML tree
   * @throws MessageLoadingException If errors loading extended objects occur
   * @throws PersistenceException Object encoding errors
   * @throws IOException Streaming / IO errors
   */
  public Element persist(Message msg, Document docToBuildOff) throws MessageLoadingException, PersistenceException, IOException;
  }
