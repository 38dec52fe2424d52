/*
 * Declares building one UploadedFile from an already parsed DOM element.
 */
package blackboard.persist.content;

import blackboard.data.content.UploadedFile;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import org.w3c.dom.Element;

/**
 * Reads UploadedFile objects from XML.
 */
public abstract interface UploadedFileXmlLoader extends Loader
{
  public static final String TYPE = "UploadedFileXmlLoader";

  /**
   * Takes an Element, not a stream, so parsing is the caller's job.
   */
  public abstract UploadedFile load(Element element)
    throws PersistenceException;
}
