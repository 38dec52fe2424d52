/*
 * Fans one conversion call out to the extensions found on EXTENSION_POINT. Each extension first
 * receives the clone configuration stored by setCloneConfig and is then run. setCloneConfig must
 * therefore come before execute, or the extensions receive null.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.integration.exchange.CourseContentPackageXO;
import blackboard.platform.integration.service.ICourseConversion;
import blackboard.platform.log.Log;

import java.util.Collection;

/**
 * Runs every registered {@link ICourseConversion} extension against a course content package.
 */
public class CourseConversionWrapper implements ICourseConversion
{
  public static final String EXTENSION_POINT = "blackboard.platform.integration.courseConversion";

  private Object _cloneConfig;

  public void execute(Id courseId, CourseContentPackageXO epack, Log log) throws Exception
  {
    // The extensions are fetched on every call rather than held. An exception from one extension
    // ends the loop and skips those after it.
    Collection<ICourseConversion> conversions = ExtensionRegistryFactory.getInstance().getExtensions(EXTENSION_POINT);
    for (ICourseConversion conversion : conversions)
    {
      conversion.setCloneConfig(_cloneConfig);
      conversion.execute(courseId, epack, log);
    }
  }

  public void setCloneConfig(Object o)
  {
    _cloneConfig = o;
  }
}
