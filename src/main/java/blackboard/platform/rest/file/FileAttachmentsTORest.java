/*
 * Holds the list of files attached to a content item for REST exchange.
 */
package blackboard.platform.rest.file;

import blackboard.platform.rest.documentation.BaseSelfDocumentingType;
import blackboard.platform.rest.util.SingleFileTORest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The files attached to a content item, as REST exchanges them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileAttachmentsTORest extends BaseSelfDocumentingType
{
  /**
   * Starts empty, so getFiles returns a list rather than null until setFiles replaces it.
   */
  private List<SingleFileTORest> _files = new ArrayList<SingleFileTORest>();

  public List<SingleFileTORest> getFiles()
  {
    // Returns the live list, so callers' changes alter this object.
    return _files;
  }

  public void setFiles(List<SingleFileTORest> files)
  {
    _files = files;
  }
}
