package blackboard.data.course.convert;

import blackboard.base.IFactory;
import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.extension.util.ExtensionIFactory;
import blackboard.platform.security.authentication.BbSecurityException;

/**
 * A processor to handle Classic-Assignment to Ultra-Assignments conversion.
 * This is provided through an extension point.
 */
public interface UltraAssignmentConversion
{
  /**
   * Platform module.
   */
  public static final String EXTENSION_POINT_MODULE = "blackboard.platform";
  
  /**
   * The extension point used to find the implementation of this interface.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.ultraAssignmentConversion";
  
  /**
   * Factory for retrieving an instance of this interface.
   */
  public static final IFactory<UltraAssignmentConversion> Factory = ExtensionIFactory.getFactory(UltraAssignmentConversion.class, EXTENSION_POINT, true);

  /**
   * Convert classic assessment content item to Ultra assessment item.
   */
  public void convertUltraAssignment(Course course, Content content) 
          throws BbSecurityException, PersistenceException, PersistenceRuntimeException, ValidationException;
  
}
