/*
 * Collects handlers for one course in the order components are added, then runs them one after
 * another, logging the start and finish of each. A failure in one handler is logged, turned into a
 * RecycleError, and the loop moves on. The returned list therefore holds one entry per failed
 * handler and is empty when all succeed.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.platform.course.recycle.RecycleError;
import blackboard.platform.course.recycle.Recycler;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of {@link Recycler}.
 * 
 */
public class RecyclerImpl implements Recycler
{
  private final Course _course;
  private final List<RecycleHandler> _handlers;

  public RecyclerImpl(Course course)
  {
    _handlers = new ArrayList<RecycleHandler>();
    _course = course;
  }
  
  /**
   * Handlers are created here, so an unknown component or bad CONTENT arguments fail when added
   * rather than during execute. Adding a component twice runs it twice.
   */
  public void addComponent(Component component, Object... args)
  {
    _handlers.add(RecycleHandlerFactory.newInstance(component, _course, args));
  }
  
  public List<RecycleError> execute()
  {
    List<RecycleError> errors = new ArrayList<RecycleError>();
    LogService logService = LogServiceFactory.getInstance();
    // Loaded once before the loop and used for any failure that is not a RecycleException.
    String genericErrorMessage = BundleManagerFactory.getInstance().getBundle("course")
        .getString("recycler.unknown_error");
    String courseId = _course.getId().getExternalString();

    logService.logInfo("Started recycle operation for course " + courseId);
    
    for(RecycleHandler handler : _handlers)
    {
      String name = handler.getName();
      logService.logInfo("Started " + name);
      
      try
      {
        handler.execute();
      }
      catch(RecycleException re)
      {
        logService.logError("Error in " + name, re);
        errors.add(new RecycleErrorImpl(re.getLocalizedMessage(), re));
      }
      catch(Throwable t)
      {
        logService.logError("Error in " + name, t);
        errors.add(new RecycleErrorImpl(genericErrorMessage, t));
      }

      logService.logInfo("Finished " + name);
    }

    logService.logInfo("Finished recycle operation for course " + courseId);

    return errors;
  }
}
