/*
 * Runs every parameter filter registered under the extension point
 * blackboard.platform.bltiParamFilter, in the order the registry returns them. Each filter
 * receives the same two maps, so any change it makes is seen by the filters after it.
 */
package blackboard.platform.blti.impl;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.platform.blti.BasicLTIParameterFilter;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;
import java.util.Map;

public class BasicLTIParameterFilterHelper
{
    public void filterParameters(Map<String, String> bltiParameters,  Map<String, String> customParameters)
    {
        Collection<BasicLTIParameterFilter> filters = ExtensionRegistryFactory.getInstance()
                .getExtensions("blackboard.platform.bltiParamFilter");

        for(BasicLTIParameterFilter filter : filters)
        {
            filter.filterParameters(bltiParameters, customParameters);
        }
    }

    /**
     * Instance supplied through SingletonFactory; the helper itself holds no state.
     */
    public static final IFactory<BasicLTIParameterFilterHelper> Factory = SingletonFactory.getFactory(BasicLTIParameterFilterHelper.class);
}
