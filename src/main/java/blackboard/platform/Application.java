package blackboard.platform;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;

/**
 * Defines the interface for an Application object. One who uses the
 * ApplicationLauncher framework should implement this interface.  Safe shutdown of
 * applications will be facilitated when this interface is used. If an application 
 * can be stopped while running then this interface should be implemented.
 */
public interface Application
{

  /**
   * Initializes the underlying application in preparation for execution. This
   * method will be invoked before call to {@link #execute}should
   * occur. Service initialization will have taken place leaving only
   * application specific initialization requirements.
   * <p>
   * The args parameter may contain any number of descriptors that may assist
   * the initialization process of the application.
   */
  public void init(ConfigurationService configService, String[] args)
      throws InitializationException;

  /**
   * Invoked when application is ready for execution. This method may be
   * called multiple times therefore re-entrancy should be a consideration if
   * this type of application is desired.
   * <p>
   * The BbServiceException that can be thrown by this method is a wrapper
   * class to tun Throwable. It should not be used as a way to create custom
   * exceptions.
   * 
   * @throws BbServiceException
   *           if any General service problem is encountered.
   * @return Returns result code SUCCESS / FAILURE
   */
  public ResultCode execute() throws BbServiceException;

  /**
   * Enables an application to be halted while in execution mode. Under normal
   * circumstances the framework would not call this method. It is provided as
   * a means to stop an application under cases of serious error when the
   * application is in a state of operation.
   */
  public void abort();

  /**
   * Returns a status code to indicate the results of the application run.
   * 
   * @return A status code representing the results of the last
   *         execution.
   */
  public StatusCode getStatusCode();
  
}
