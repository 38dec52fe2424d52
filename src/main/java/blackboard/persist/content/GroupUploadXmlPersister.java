/*
 * Declares how a list of GroupUpload objects is written into a DOM document.
 */
package blackboard.persist.content;

import blackboard.data.content.GroupUpload;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.List;

/**
 * Writes GroupUpload objects as XML.
 */
public abstract interface GroupUploadXmlPersister extends Persister
{
  public static final String TYPE = "GroupUploadXmlPersister";

  /**
   * Uses doc to create the returned Element standing for the whole list.
   */
  public abstract Element persistList(List<GroupUpload> list, Document doc)
    throws PersistenceException;
}

