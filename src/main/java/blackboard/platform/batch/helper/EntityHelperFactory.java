package blackboard.platform.batch.helper;

import blackboard.persist.DataType;
import blackboard.platform.batch.course.BatchCourse;
import blackboard.platform.batch.course.BatchCourseEntityHelper;
import blackboard.platform.batch.enroll.BatchEnrollment;
import blackboard.platform.batch.enroll.BatchEnrollmentEntityHelper;
import blackboard.platform.batch.user.BatchDeleteUser;
import blackboard.platform.batch.user.BatchDeleteUserEntityHelper;
import blackboard.platform.batch.user.BatchUser;
import blackboard.platform.batch.user.BatchUserEntityHelper;
import blackboard.platform.batch.userenroll.BatchUserEnrollment;
import blackboard.platform.batch.userenroll.BatchUserEnrollmentEntityHelper;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Gets instances of entity helpers for known data types.
 * Entity helpers are responsible for providing methods to handle
 * specific object types, such as user and course.
 * Helpers registered through extensions are consulted before the
 * built-in ones.
 */
public class EntityHelperFactory
{
  /**
   * These built-in helpers are single shared instances created once when the class loads. Every
   * caller that asks for the same type receives the same object, including its _keyColumn state.
   */
  static Map<DataType, EntityHelper> _helperMap;

  static
  {
    _helperMap = new HashMap<DataType, EntityHelper>();

    _helperMap.put(BatchCourse.DATA_TYPE, new BatchCourseEntityHelper());
    _helperMap.put(BatchUser.DATA_TYPE, new BatchUserEntityHelper());
    _helperMap.put(BatchDeleteUser.DATA_TYPE, new BatchDeleteUserEntityHelper());
    _helperMap.put(BatchEnrollment.DATA_TYPE, new BatchEnrollmentEntityHelper());
    _helperMap.put(BatchUserEnrollment.DATA_TYPE, new BatchUserEnrollmentEntityHelper());
  }


  /**
   * To support helpers extensions, client modules can register their own
   * helper factories as extensions.
   *
   * @param type Data type of the helper
   *
   * @return Instance of the EntityHelper suitable for the provided data object type
   *          or <code>NULL</code> if not found.
   */
  public static EntityHelper getInstance(DataType type)
  {
    // First check extensions
    Collection<EntityHelperFactoryIF> helpers =
      ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.batchEntityHelpers");

    // A null result means no extensions are registered. In that case the lookup falls through to
    // the built-in map.
    if (helpers != null)
    {
      // The first extension factory that returns a non-null helper wins, so an extension can
      // override a built-in type. The iteration order decides between extensions that compete for
      // the same type.
      for (EntityHelperFactoryIF eh : helpers)
      {
        EntityHelper h = eh.getInstance(type);
        if (h != null)
        {
          return h;
        }
      }
    }

    // Then check for one that we know about
    return _helperMap.get(type);
  }
}
