/*
 * Declares how a list of GroupUpload objects is read from an XML input stream.
 */
package blackboard.persist.content;

import blackboard.data.content.GroupUpload;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

/**
 * Reads GroupUpload objects from XML.
 */
public abstract interface GroupUploadXmlLoader extends Loader
{
  public static final String TYPE = "GroupUploadXmlLoader";

  /**
   * Returns the uploads read from inStream as one List.
   */
  public abstract List<GroupUpload> loadList(InputStream inStream)
    throws PersistenceException;
}

