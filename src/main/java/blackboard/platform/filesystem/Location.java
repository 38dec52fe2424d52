package blackboard.platform.filesystem;

import blackboard.data.Identifiable;

/**
 * A {@link blackboard.platform.filesystem.FileSystemService} implementation may need some specific
 * information in order to determine how to handle embedded file requests. This interface can be used
 * by all {@link blackboard.platform.filesystem.FileSystemService} implementations to work the embedded files.
 */
public interface Location
{
  /**
   * The location of where you are storing your files relative to the root of whatever data type you have chosen
   * as the "location".
   *
   * @return the String directory of the file.
   */
  String getEmbeddedFileDirectory();

  /**
   * Returns the principal id for the given {@link blackboard.data.Identifiable} object, so that embedded
   * content can be bound to it later.
   *
   * @param object
   * @return the principal id of the data object.
   */
  String getPrincipalId(Identifiable object);

  /**
   * Principal id for this location itself, with no data object given.
   */
  String getPrincipalId();

  /**
   * Sets the {@link blackboard.platform.filesystem.MultipartRequest} holding the uploaded files, as returned
   * by {@link blackboard.platform.filesystem.FileSystemService#processUpload(javax.servlet.http.HttpServletRequest)}.
   * This request object is used during the processEmbeddedFiles() call to write out files.
   *
   * @param mpr
   */
  void setMultipartRequest(MultipartRequest mpr);

  /**
   * Sets the name of the textbox form element holding the embedded content (its name attribute, not its id).
   *
   * @param name
   */
  void setTextboxName(String name);

  /**
   * Whether the embedded content should be saved as an artifact.
   *
   * @return
   */
  boolean getSaveAsArtifact();

  /**
   * Where the artifact should be saved.
   *
   * @return
   */
  String getSaveAsArtifactLocation();

  /**
   * Returns the location to use for embedded local files on the content system.
   *
   * @return
   */
  String getCSLocationForEmbeddedLocalFiles();
}
