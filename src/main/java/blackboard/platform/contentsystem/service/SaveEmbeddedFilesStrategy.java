package blackboard.platform.contentsystem.service;

/**
 * Where the files embedded in rich text are saved when the text is saved.
 */
public interface SaveEmbeddedFilesStrategy
{
  /**
   * @return whether the files must stay out of the content system
   */
  boolean cannotSaveToCs();

  /**
   * @return the content system folder the files are saved in
   */
  String getTargetContentSystemFolder();
}
