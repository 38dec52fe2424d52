package blackboard.platform.coursecontent;

import blackboard.persist.Id;
import blackboard.platform.contentsystem.data.ResourceFile;

/**
 * {@link AnnotationExtensionService} is the
 * extension point for saving annotation files.
 * <p>
 * The extension point can be used in order to implement saving the annotation
 * file to a {@link ResourceFile}.
 */
public interface AnnotationExtensionService {
  /**
   * extension point id
   */
  public static final String EXTENSION_POINT = "blackboard.plugin.annotationviewer.annotationextensionservice";

  /**
   * Upload annotation data to the ResourceFile.
   *
   * @param resourceFile
   *          the file to upload the annotation data to
   * @param annotationRequestId
   *          id of the annotation request
   */
  public void uploadAnnotationFile(ResourceFile resourceFile,
      Id annotationRequestId);
}
