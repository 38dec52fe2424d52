/*
 * Looks up the extension registered under a fixed id and returns it wrapped by
 * TransactionInterfaceFactory as a ContentFileLocationExtension; every call repeats the lookup.
 */
package blackboard.platform.rest.content;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

public class ContentFileLocationExtensionFactory
{

  private static final String EXTENSION_ID = "blackboard.taglib.defaultContentFileLocation";

  public static ContentFileLocationExtension getInstance()
  {
    ContentFileLocationExtension ext = (ContentFileLocationExtension)ExtensionRegistryFactory.getInstance().getExtension(EXTENSION_ID);
    return TransactionInterfaceFactory.getInstance(ContentFileLocationExtension.class, ext);
  }
}
