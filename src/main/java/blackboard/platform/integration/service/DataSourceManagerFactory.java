/*
 * Looks up the single DataSourceManager registered under its extension point and returns it.
 * Lookup happens again on every call.
 */
package blackboard.platform.integration.service;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

/**
 * Factory to return a DataSourceManager implementation
 */
public class DataSourceManagerFactory
{

    /**
     * Gets an instance of a DataSourceManager implementation
     * @return DataSourceManager implementation
     */
    public static DataSourceManager getInstance()
    {
        // Asks the extension registry for every implementation registered under the extension
        // point, so the result follows whatever is registered at the time of the call.
        Collection<DataSourceManager> dataSourcers = ExtensionRegistryFactory.getInstance().getExtensions(DataSourceManager.EXTENSION_POINT);
        // Exactly one registration is accepted. Zero or more than one throws
        // IllegalStateException, so a second registered manager makes every call fail rather than
        // picking one.
        switch (dataSourcers.size())
        {
            case 0:
                throw new IllegalStateException("No DataSourceManager implementation defined.");
            case 1:
                return dataSourcers.iterator().next();
            default:
                throw new IllegalStateException("More than one DataSourceManager is not currently supported.");
        }
    }
}
