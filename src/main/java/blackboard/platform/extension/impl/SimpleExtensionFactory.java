/*
 * Factory that builds extension objects from one fixed class.
 */
package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;
import blackboard.platform.extension.ExtensionFactory;
import blackboard.platform.extension.ExtensionPoint;
import blackboard.platform.extension.service.ThreadPinnedClassLoader;

public class SimpleExtensionFactory implements ExtensionFactory<Object>
{
    private final Class<?> _clazz;
    
    public SimpleExtensionFactory(Class<?> cls)
    {
        _clazz = cls;
    }
    
    public Object newInstance(Extension ext) throws Exception
    {
    	// A plugin extension needs its point registered, since the point's type is read here and
    	// passed with the class to ThreadPinnedClassLoader.getInstance. Other extensions call the
    	// class's no-argument constructor, and ExtensionImpl wraps any failure.
    	if(ext.isFromPlugin())
    	{
    		ExtensionPoint extensionPoint = ext.getExtensionPoint();
    		Class<?> pointType = extensionPoint.getExtensionType();
    		return ThreadPinnedClassLoader.getInstance(pointType, _clazz);
    	}
    	else
    	{
    		return _clazz.newInstance();
    	}
    }
}
