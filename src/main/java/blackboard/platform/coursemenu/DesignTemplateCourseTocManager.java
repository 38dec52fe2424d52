/*
 * Declares the operations on the course menu entries of design templates. Entries are created per
 * extension id and loaded singly by id, or as entries and items for a template uid. They can also
 * be reordered, renamed, saved and removed. Only the create methods and the reposition method
 * carry @Transaction; remove, load, persist and rename do not. Callers obtain an instance from
 * DesignTemplateCourseTocManagerFactory, which passes a DesignTemplateCourseTocManagerImpl to
 * TransactionInterfaceFactory.
 */
package blackboard.platform.coursemenu;

import blackboard.data.ValidationException;
import blackboard.data.navigation.DesignTemplate;
import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.data.navigation.DesignTemplateCourseTocItem;
import blackboard.data.navigation.NavigationApplication;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.ConcurrentModificationException;
import java.util.List;

public interface DesignTemplateCourseTocManager
{
  public void removeToc(Id tocId)
    throws PersistenceException;
  
  /**
   * Each create method takes the extension id as a String where CourseTocManager takes a course
   * Id. Sub-header and divider take no availability flag.
   */
  @Transaction
  public DesignTemplateCourseToc createContentArea(String extensionId, String name, boolean available)
    throws ValidationException, PersistenceException;
  
  @Transaction
  public DesignTemplateCourseToc createModulePage(String extensionId, String name, boolean available)
    throws ValidationException, PersistenceException;
  
  @Transaction
  public DesignTemplateCourseToc createToolLink(String extensionId, String name, boolean available, String toolId)
    throws ValidationException, PersistenceException;
  
  @Transaction
  public DesignTemplateCourseToc createExternalLink(String extensionId, String name, boolean available, String url)
    throws ValidationException, PersistenceException;
  
  @Transaction
  public DesignTemplateCourseToc createSubHeader(String extensionId, String name)
      throws ValidationException, PersistenceException;
  
  @Transaction
  public DesignTemplateCourseToc createDivider(String extensionId)
      throws ValidationException, PersistenceException;
  
  public DesignTemplateCourseToc loadToc(String tocId)
    throws PersistenceException;
  
  public List<DesignTemplateCourseToc> loadTocs(DesignTemplate.TemplateUid templateUid)
    throws PersistenceException;
  
  public List<DesignTemplateCourseTocItem> loadTocItems(DesignTemplate.TemplateUid templateUid)
  throws PersistenceException;
  
  /**
   * Takes the entry id as a String and the template id as a long, and declares
   * ConcurrentModificationException along with a broad Exception.
   */
  @Transaction
  public void repositionDesignTemplateCourseToc(String tocId, int newPosition, long designTemplateId)
    throws ConcurrentModificationException, Exception;
  
  /**
   * Declares IllegalArgumentException in addition to PersistenceException.
   */
  public NavigationApplication getApplicaton(DesignTemplateCourseToc toc)
  throws PersistenceException, IllegalArgumentException;
  
  public void persistToc(DesignTemplateCourseToc toc) 
    throws PersistenceException, ValidationException;
  
  /**
   * Rename a DesignTemplateCourseToc.
   * 
   * @param tocId Id of the DesignTemplateCourseToc.
   * @param newName New name for the DesignTemplateCourseToc.
   *
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void rename(String tocId, String newName) 
      throws ValidationException, PersistenceException;
}
