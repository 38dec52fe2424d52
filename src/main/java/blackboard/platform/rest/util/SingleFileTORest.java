package blackboard.platform.rest.util;

import blackboard.platform.rest.documentation.BaseSelfDocumentingType;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * One file as REST exchanges it. On input a file is either newly uploaded (fileLocation holds
 * the upload's location token) or an existing file (existingFileReference holds its id); on
 * output it has the URL it is served from. The name and MIME type are set by the server, not
 * read from clients.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class SingleFileTORest extends BaseSelfDocumentingType
{
  private RawText _fileName;
  private String _mimeType;
  private RawText _fileLocation;
  private String _existingFileReference;
  private String _permanentUrl;

  public SingleFileTORest()
  {
  }

  /**
   * @param permanentUrl the URL the stored file is served from
   */
  public SingleFileTORest(String permanentUrl)
  {
    _permanentUrl = permanentUrl;
  }

  public RawText getFileName()
  {
    return _fileName;
  }

  public String getMimeType()
  {
    return _mimeType;
  }

  /**
   * Sets what the server knows of the file; not part of what a client may set.
   */
  public void internalSetFileName(RawText fileName, String mimeType)
  {
    _fileName = fileName;
    _mimeType = mimeType;
  }

  public RawText getFileLocation()
  {
    return _fileLocation;
  }

  public void setFileLocation(RawText fileLocation)
  {
    _fileLocation = fileLocation;
  }

  public String getExistingFileReference()
  {
    return _existingFileReference;
  }

  public void setExistingFileReference(String existingFileReference)
  {
    _existingFileReference = existingFileReference;
  }

  public String getPermanentUrl()
  {
    return _permanentUrl;
  }
}
