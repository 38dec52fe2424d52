/*
 * Serializable record of one deferred proxied event, stored in lists by DeferredEventDAO, holding
 * target ids, merged tool settings and link type.
 */
package blackboard.platform.proxytool.dao;

import java.io.Serializable;
import java.util.HashMap;

public class DeferredEvent implements Serializable
{
	private static final long serialVersionUID = -3052024075452840194L;
	
	public String contentHandlerHandle = null;
	public String courseId = null, contentId = null;
	public HashMap<String,String> deferArgs = null;
	public String deferLinkType = null;
}
