/*
 * Declares how a list of CourseUpload objects is read back from an XML input stream.
 */
package blackboard.persist.content;

import blackboard.data.content.CourseUpload;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;
import java.util.List;

/**
 * Reads CourseUpload objects from XML.
 */
public abstract interface CourseUploadXmlLoader extends Loader
{
  public static final String TYPE = "CourseUploadXmlLoader";

  /**
   * Returns the uploads read from inStream as one List.
   */
  public abstract List<CourseUpload> loadList(InputStream inStream)
    throws PersistenceException;
}

