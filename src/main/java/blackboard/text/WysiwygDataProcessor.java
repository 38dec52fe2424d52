package blackboard.text;

import blackboard.base.IMultiFactory;
import blackboard.persist.Id;
import blackboard.platform.contentsystem.service.SaveEmbeddedFilesStrategy;
import blackboard.platform.extension.util.ExtensionIFactory;
import blackboard.platform.filesystem.Location;

/**
 * This extension point will provide users an interface to apply data modification on the WYSIWYG
 * rendered HTML in the UI before given for display and/or in the persist level.
 */
public interface WysiwygDataProcessor
{
  /**
   * Implementations are registered under this id. Both methods default to no-ops, so an
   * implementation overrides only the display or persist phase it needs.
   */
  String EXTENSION_POINT = "blackboard.platform.wysiwygDataProcessor";
  /**
   * Being an interface field, this is implicitly public static final and is created once, when
   * WysiwygDataProcessor is first initialized.
   */
  IMultiFactory<WysiwygDataProcessor> Factory = ExtensionIFactory.getMultiFactory(WysiwygDataProcessor.class, EXTENSION_POINT, true);

  /**
   * This method will process the wysiwyg html data and doc object for the display handling.
   * 
   * Implement this method to convert/ modify/ remove any specific data in the WYSIWYG rendered html
   * requested for the display.
   * 
   * @param courseId the context for the content being retrieved
   * @param wysiwygTextDocHolder an object that can hold wysiwyg doc and/or the html data
   * @param flags list of flags to drive specific behavior
   */
  default public void processForDisplay(Id courseId, WysiwygTextDocHolder wysiwygTextDocHolder, String... flags)
  {
    // do nothing for base implementation
  }
  
  /**
   * This method will process the wysiwyg html data and doc object for processing at the persist point.
   * 
   * @param courseId the context for the course being used
   * @param parentId the parent content id associated with the entity related to this persist request
   * @param parentVTBEFieldName the parent rich text field name associated with the entity related to this persist request
   * @param saveEmbeddedFilesStrategy the strategy used to save embedded files
   * @param source The location of the temporary file to be written.
   * @param wysiwygTextDocHolder an object that can hold wysiwyg doc and/or the html data
   */
  default public void processForPersist(Id courseId, Id parentId, String parentVTBEFieldName, SaveEmbeddedFilesStrategy saveEmbeddedFilesStrategy, Location source, WysiwygTextDocHolder wysiwygTextDocHolder)
  {
    // do nothing for base implementation
  }
}
