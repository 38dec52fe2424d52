package blackboard.platform.context;

import blackboard.data.content.Content;
import blackboard.persist.Id;

/**
 * The ContentContext provides access to the content associated with
 * a given context.
 * <br><br>
 * The contextId may be set directly on the context and the assocaiated
 * data for the ID set.
 * <br><br>
 * In the case of Web pages the contextId would be taken from the content
 * parameter in the URL.  ContextManager is provided for global access to the context
 */
public interface ContentContext
{
  /**
   * Returns the contextId for the associated content.  If a
   * content is not associated with the context then an UNSET id
   * will be returned
   *
   * @return contextId
   */
  Id getContentId();

  /**
   * Returns the content for this context.  If a  content is not
   * associated with the current context then a null will be returned.
   *
   * @return content
   */
  Content getContent();

  /**
   * Returns the content for this context if it is available, null otherwise.
   */
  Content getAvailableContent();


}
