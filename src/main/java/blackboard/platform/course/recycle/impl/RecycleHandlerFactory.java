/*
 * Maps each Recycler.Component to its handler class, passing the course and, for CONTENT, a list
 * argument. BLOG and JOURNAL share one handler class, which receives the component to tell them
 * apart. The handler is returned through TransactionInterfaceFactory as a RecycleHandler, not as
 * the concrete object.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.course.recycle.Recycler;

import java.util.List;

/**
 * Factory used to obtain {@link RecycleHandler} objects that recycle specific components or 
 * features.
 * 
 */
public class RecycleHandlerFactory
{
  /**
   * args are only read for CONTENT; other components ignore them.
   */
  public static final RecycleHandler newInstance(Recycler.Component component, Course course, Object... args)
  {
    RecycleHandler rh;

    // A null component throws NullPointerException at the switch; a component with no case throws
    // IllegalArgumentException carrying its name.
    switch(component)
    {
      case ANNOUNCMENTS:
        rh = new AnnouncementRecycleHandler(course);
        break;
      case ASSESSMENT:
        rh = new AssessmentRecycleHandler(course);
        break;
      case ASSIGNMENT:
        rh = new AssignmentRecycleHandler(course);
        break;
      case BLOG:
      case JOURNAL:
        rh = new BlogRecycleHandler(course, component);
        break;
      case CONTENT:
        // CONTENT needs exactly one argument that is a List. newInstance(CONTENT, course, list)
        // passes, while zero arguments or two throw IllegalArgumentException with no message; the
        // element type is not checked.
        if(args == null || args.length != 1 || !(args[0] instanceof List))
        {
          throw new IllegalArgumentException();
        }
        rh = new ContentRecycleHandler(course, (List)args[0]);
        break;
      case DISCUSSION_BOARD:
        rh = new DiscussionBoardRecycleHandler(course);
        break;
      case DROPBOX:
        rh = new DropboxRecycleHandler(course);
        break;
      case GLOSSARY:
        rh = new GlossaryRecycleHandler(course);
        break;
      case GRADE_CENTER:
        rh = new GradeCenterRecycleHandler(course);
        break;
      case GROUPS:
        rh = new GroupRecycleHandler(course);
        break;
      case MESSAGES:
        rh = new MessageRecycleHandler(course);
        break;
      case STAFF_INFORMATION:
        rh = new StaffInformationRecycleHandler(course);
        break;
      case STATISTICS:
        rh = new StatisticsRecycleHandler(course);
        break;
      case USERS:
        rh = new UserRecycleHandler(course);
        break;
      default:
        throw new IllegalArgumentException(component.name());
    }

    // Callers get the object from TransactionInterfaceFactory typed as the interface, never the
    // handler instance built above.
    return TransactionInterfaceFactory.getInstance(RecycleHandler.class, rh);
  }
}
