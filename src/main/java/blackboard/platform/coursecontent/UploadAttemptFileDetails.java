package blackboard.platform.coursecontent;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.Id;

import java.io.File;

/**
 * Carries what one attempt file upload or removal needs. It is either built empty and filled
 * through setters, or filled at once by the full constructor.
 */
public class UploadAttemptFileDetails
{
  /**
   * Fields keep their defaults: addFile is true, the manual-delete flag is false and every
   * reference is null.
   */
  public UploadAttemptFileDetails()
  {

  }

  /**
   * This constructor never sets the manual-delete flag, so it stays false unless
   * setShouldManuallyDeleteLocalFileWhenDone is called.
   */
  public UploadAttemptFileDetails(Id courseId, Id attemptId, File file, String filename, String linkName, AttemptFile.FileType fileType, AttemptFile existingFile, boolean addfile,
      Id removeFileId)
  {
    this._courseId = courseId;
    this._attemptId = attemptId;
    this._file = file;
    this._filename = filename;
    this._linkName = linkName;
    this._fileType = fileType;
    this._existingFile = existingFile;
    this._addFile = addfile;
    this._removeFileId = removeFileId;
  }

  private Id _courseId;
  private Id _attemptId;
  private File _file;
  private String _filename;
  private String _linkName;
  private AttemptFile _existingFile;
  private Id _removeFileId;

  /**
   * @return the courseId
   */
  public Id getCourseId()
  {
    return _courseId;
  }

  /**
   * @param courseId
   *          the courseId to set
   */
  public void setCourseId(Id courseId)
  {
    this._courseId = courseId;
  }

  /**
   * @return the attemptId
   */
  public Id getAttemptId()
  {
    return _attemptId;
  }

  /**
   * @param attemptId
   *          the attemptId to set
   */
  public void setAttemptId(Id attemptId)
  {
    this._attemptId = attemptId;
  }

  /**
   * @return the file
   */
  public File getFile()
  {
    return _file;
  }

  /**
   * @param file
   *          the file to set
   */
  public void setFile(File file)
  {
    this._file = file;
  }

  /**
   * @return the filename
   */
  public String getFilename()
  {
    return _filename;
  }

  /**
   * @param filename
   *          the filename to set
   */
  public void setFilename(String filename)
  {
    this._filename = filename;
  }

  /**
   * @return the linkName
   */
  public String getLinkName()
  {
    return _linkName;
  }

  /**
   * @param linkName
   *          the linkName to set
   */
  public void setLinkName(String linkName)
  {
    this._linkName = linkName;
  }

  /**
   * @return the fileType
   */
  public AttemptFile.FileType getFileType()
  {
    return _fileType;
  }

  /**
   * @param fileType
   *          the fileType to set
   */
  public void setFileType(AttemptFile.FileType fileType)
  {
    this._fileType = fileType;
  }

  /**
   * @return the existingFile
   */
  public AttemptFile getExistingFile()
  {
    return _existingFile;
  }

  /**
   * @param existingFile
   *          the existingFile to set
   */
  public void setExistingFile(AttemptFile existingFile)
  {
    this._existingFile = existingFile;
  }

  /**
   * @return the addFile
   */
  public boolean isAddFile()
  {
    return _addFile;
  }

  /**
   * @param addFile
   *          the addFile to set
   */
  public void setAddFile(boolean addFile)
  {
    this._addFile = addFile;
  }

  /**
   * @return the removeFileId
   */
  public Id getRemoveFileId()
  {
    return _removeFileId;
  }

  /**
   * @param removeFileId
   *          the removeFileId to set
   */
  public void setRemoveFileId(Id removeFileId)
  {
    this._removeFileId = removeFileId;
  }

  /**
   * @return the shouldManuallyDeleteLocalFileWhenDone
   */
  public boolean shouldManuallyDeleteLocalFileWhenDone()
  {
    return _shouldManuallyDeleteLocalFileWhenDone;
  }

  /**
   * @param shouldManuallyDeleteLocalFileWhenDone
   *          the shouldManuallyDeleteLocalFileWhenDone to set
   */
  public void setShouldManuallyDeleteLocalFileWhenDone(boolean shouldManuallyDeleteLocalFileWhenDone)
  {
    this._shouldManuallyDeleteLocalFileWhenDone = shouldManuallyDeleteLocalFileWhenDone;
  }

  /**
   * Defaults to true, so an object built empty means add unless setAddFile(false) is called.
   */
  private boolean _addFile = true;

  private AttemptFile.FileType _fileType;

  /**
   * Only stored here; nothing in this class deletes the local file.
   */
  private boolean _shouldManuallyDeleteLocalFileWhenDone;
}
