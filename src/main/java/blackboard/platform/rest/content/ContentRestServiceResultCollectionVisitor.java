package blackboard.platform.rest.content;

import blackboard.data.content.Content;
import blackboard.platform.context.ContextManagerFactory;

import java.util.List;

/**
 * If you implement this visitor via an extension at EXTENSION_POINT, you'll get an invocation after
 * a contents call where a list of contents is handled.  After the list is collected, it
 * can be used to handle the results collection.
 *
 */

public interface ContentRestServiceResultCollectionVisitor
{
  public static final String EXTENSION_POINT = "blackboard.webapps.blackboard.ContentRestServiceResultCollectionVisitor";

  /**
   * Called at the end of call to handle the collection
   *
   * @param allContent the collected contents
   */
  public void handleResponseCollection(List<Content> allContent);

  /**
   * Call this from a visitor if the class needs to use a context variable to store data across multiple instances called
   * @param value Value to store.  This may be a collection class.
   */
  default void putBatchResultsIntoContext(Object value)
  {
    // The key joins the extension point and the implementing class name, so each visitor class has
    // its own slot in the current context. Instances of the same class overwrite each other.
    // Anonymous and local classes have a null canonical name, so they all share one key ending in
    // "null".
    ContextManagerFactory.getInstance().getContext().setAttribute(ContentRestServiceResultCollectionVisitor.EXTENSION_POINT + "." + getClass().getCanonicalName(), value);
  }

  /**
   * Call this from the bundler to pull in whatever value was stored in the context using putBatchResultsIntoContext
   * @param <T> The matching type to the value stored in the context
   * @return the value stored in the context for this visitor class
   */
  default <T> T getBatchResultsFromContext()
  {
    // The cast is unchecked, so asking for the wrong type fails with a ClassCastException where
    // the result is used, not here.
    return (T) ContextManagerFactory.getInstance().getContext().getAttribute(ContentRestServiceResultCollectionVisitor.EXTENSION_POINT + "." + getClass().getCanonicalName());
  }

}
