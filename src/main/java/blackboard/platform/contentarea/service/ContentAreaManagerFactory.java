/*
 * Hands out ContentAreaManager implementations backed by ContentAreaManagerImpl.
 */
package blackboard.platform.contentarea.service;

import blackboard.platform.contentarea.service.impl.ContentAreaManagerImpl;

public class ContentAreaManagerFactory {
	
	public ContentAreaManagerFactory() { }
	
	/**
	 * Constructs a new manager on every call rather than reusing one.
	 */
	public static ContentAreaManager getInstance() {
		return new ContentAreaManagerImpl();
	}

}
