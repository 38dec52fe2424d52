/*
 * Adds to the content-system security manager the handling of WebDAV OPTIONS requests through the
 * servlet API, plus context rebuilds for one given user or with no target.
 */
package blackboard.platform.contentsystem.manager;

import blackboard.data.user.User;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface SecurityManagerEx extends SecurityManager {
    void dispatchWebDAVOptions(HttpServletRequest request,
            HttpServletResponse response,ServletContext servletContext)  throws IOException;
 
	void rebuildXythosContext(User targetUser);
	
  void rebuildXythosContext();
}
