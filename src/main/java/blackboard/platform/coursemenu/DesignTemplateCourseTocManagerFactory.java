/*
 * Lazily builds one shared DesignTemplateCourseTocManager on the first getInstance call by
 * wrapping a new implementation with TransactionInterfaceFactory, and synchronization keeps
 * concurrent first calls from creating two.
 */
package blackboard.platform.coursemenu;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.coursemenu.impl.DesignTemplateCourseTocManagerImpl;

public class DesignTemplateCourseTocManagerFactory
{
  private static DesignTemplateCourseTocManager _manager = null;
  
  synchronized static public DesignTemplateCourseTocManager getInstance()
  {
    if(_manager == null)
    {
      _manager = TransactionInterfaceFactory.getInstance(DesignTemplateCourseTocManager.class, 
                   new DesignTemplateCourseTocManagerImpl());
    }
    return _manager;
  }
}
