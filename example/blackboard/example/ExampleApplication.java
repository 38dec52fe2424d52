package blackboard.example;

import blackboard.base.InitializationException;
import blackboard.platform.Application;
import blackboard.platform.BbServiceException;
import blackboard.platform.ResultCode;
import blackboard.platform.StatusCode;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.persist.course.CourseDbLoader;

/**
 * The README's example application for ApplicationLauncher: it reads, through the started
 * services, the installation that the launcher's context selected and the number of courses in
 * that installation's database, and reports both as its result message.
 */
public class ExampleApplication implements Application
{
  private StatusCode _status = StatusCode.AWAITING_INIT;

  public void init(ConfigurationService configService, String[] args) throws InitializationException
  {
    _status = StatusCode.INITIALIZING;
  }

  public ResultCode execute() throws BbServiceException
  {
    _status = StatusCode.OPERATING;
    try
    {
      Context ctx = ContextManagerFactory.getInstance().getContext();
      VirtualInstallation vi = ctx.getVirtualInstallation();
      int courses = CourseDbLoader.Default.getInstance().loadAllCourses().size();
      ResultCode result = ResultCode.SUCCESS;
      result.setMessage("installation " + vi.getBbUid() + " (" + vi.getDbType() + " on " + vi.getDbHost() + "): " + courses
                         + " courses");
      return result;
    }
    catch (Exception e)
    {
      throw new BbServiceException(e.getMessage(), e);
    }
    finally
    {
      _status = StatusCode.EXITED;
    }
  }

  public void abort()
  {
    _status = StatusCode.ABORTING;
  }

  public StatusCode getStatusCode()
  {
    return _status;
  }
}
