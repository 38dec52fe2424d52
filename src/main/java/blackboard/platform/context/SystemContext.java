package blackboard.platform.context;

import blackboard.persist.PersistenceException;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualSystemException;

/**
 * The system part of a context: the virtual host and installation the request runs in.
 */
public interface SystemContext
{
  public VirtualInstallation getVirtualInstallation() throws VirtualSystemException, PersistenceException;

  public VirtualHost getVirtualHost() throws VirtualSystemException, PersistenceException;
}
