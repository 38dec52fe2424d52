/*
 * Loads, saves and deletes lesson plan content through the content persistence layer, and keeps
 * the course's resource-link records in step with each save. persistContent first clears the
 * plan's existing links, then persists it, then re-registers links found in the HTML value of each
 * component that reports embedded links. Failures while registering links are logged as warnings
 * and never thrown, so the save itself stands even when link registration fails. Failures while
 * unregistering are not caught, so they abort before anything is persisted. hasDateCriteria reads
 * every availability rule of a content item and every criterion of each rule, looking for a
 * date-range type.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.content.LessonPlan;
import blackboard.data.content.LessonPlanComponent;
import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.avlrule.AvailabilityCriteriaDbLoader;
import blackboard.persist.content.avlrule.AvailabilityRuleDbLoader;
import blackboard.platform.contentsystem.manager.DocumentManagerEx;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.coursecontent.LessonPlanManager;
import blackboard.platform.log.LogServiceFactory;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class LessonPlanManagerImpl implements LessonPlanManager
{

  /*
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.coursecontent.LessonPlanManager#getContentById(blackboard.persist.Id
   * )
   */
  @Override
  public LessonPlan getContentById(Id contentId) throws PersistenceException
  {
    ContentDbLoader loaderContent = ContentDbLoader.Default.getInstance();
    // The cast throws ClassCastException when the id belongs to a content item that is not a
    // LessonPlan.
    LessonPlan content = (LessonPlan) loaderContent.loadById(contentId);
    return content;
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.coursecontent.LessonPlanManager#persistContent(blackboard.data
   * .content.LessonPlan)
   */
  @Override
  public void persistContent(LessonPlan content) throws PersistenceException, ValidationException 
  {
    // Unregistering runs before the save, while willRequireInsert still reports whether the plan
    // was stored before. Registering runs after it, so the plan's id and course id passed to the
    // document manager come from the persisted plan.
    unregisterResourceLinks(content);
    ContentDbPersister contentPersister = ContentDbPersister.Default.getInstance();
    contentPersister.persist(content);
    registerResourceLinksForComponents(content);
  }
  
  private void unregisterResourceLinks(LessonPlan content)
  {
    // A plan that has never been stored has no links to remove, so the document manager is not
    // called.
    if (PersistUtil.willRequireInsert(content.getId()))
      return; //no links yet to unregister
    
    DocumentManagerEx documentManagerEx =
      ContentSystemServiceExFactory.getInstance().getDocumentManagerEx();
    
    documentManagerEx.unregisterResourceLinks(content.getCourseId(),
                                              content.getId());
  }

  private void registerResourceLinksForComponents(LessonPlan lessonPlan)
  {
    try
    {
      List<LessonPlanComponent> lessonPlanComponents = lessonPlan
          .getComponents();

      // CollectionUtils.isEmpty is true for both null and an empty list, so either returns without
      // registering anything.
      if (CollectionUtils.isEmpty(lessonPlanComponents))
        return;

      // Each component catches its own failure, so one bad component does not stop links being
      // registered for the rest. The outer catch only sees failures outside that call, such as
      // reading the component list.
      for (LessonPlanComponent lessonPlanComponent : lessonPlanComponents)
        resourceLinkForLessonPlanComponent(lessonPlan, lessonPlanComponent);

    } catch (Exception e) 
    {
      LogServiceFactory.getInstance().logWarning(
        "Failed to add resource links for lesson plan components", e);
    }
  }

  private void resourceLinkForLessonPlanComponent(LessonPlan lessonPlan, LessonPlanComponent lessonPlanComponent) 
  {
    // Components that report no embedded links are skipped with no call to the document manager.
    if (lessonPlanComponent.hasEmbeddedLinks()) 
    {
      try 
      {
        // The component's raw value is wrapped as HTML text so the document manager can scan it
        // for embedded links. All of them are registered against the lesson plan's id, not the
        // component.
        FormattedText vtbeText = new FormattedText(lessonPlanComponent.getValue(), FormattedText.Type.HTML); 
        ContentSystemServiceExFactory.getInstance().getDocumentManagerEx()
                                      .registerEmbeddedResourceLinks(lessonPlan.getCourseId(),
                                                                     lessonPlan.getId(), 
                                                                     vtbeText);
      } 
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logWarning(
         "Failed to add resource links for lesson plan component", e);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.coursecontent.LessonPlanManager#deleteContentById(blackboard
   * .persist.Id)
   */
  @Override
  public void deleteContentById(Id contentId) throws KeyNotFoundException, PersistenceException
  {
    ContentDbPersister.Default.getInstance().deleteById(contentId);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.coursecontent.LessonPlanManager#hasDateCriteria(blackboard.persist
   * .Id)
   */
  @Override
  public boolean hasDateCriteria(Id contentId)
  {
    boolean hasDateCriteria = false;
    try
    {
      // Each rule's criteria need a separate load by rule id, so a plan with n rules makes n + 1
      // loader calls.
      List<AvailabilityRule> llRules = AvailabilityRuleDbLoader.Default.getInstance().loadByContentId(
          contentId);

      // With no rules the result stays false.
      if (!llRules.isEmpty())
      {
        Iterator<AvailabilityRule> iterRules = llRules.iterator();
        while (iterRules.hasNext())
        {
          AvailabilityRule rule = iterRules.next();
          List<AvailabilityCriteria> llCriteria = AvailabilityCriteriaDbLoader.Default.getInstance().loadByRuleId(
              rule.getId());

          Iterator<AvailabilityCriteria> iterCriteria = llCriteria.iterator();
          while (iterCriteria.hasNext())
          {
            AvailabilityCriteria criteria = iterCriteria.next();
            // A match sets the flag but the loops keep going, so every criterion of every rule is
            // still loaded.
            if (criteria.getRuleType() == AvailabilityCriteria.RuleType.DATE_RANGE)
            {
              hasDateCriteria = true;
            }
          }
        }
      }
    } catch (Exception ex)
    {
      // Any loader failure is rethrown unchecked instead of returning false, so an error is never
      // mistaken for "no date criteria".
      throw new RuntimeException(ex);
    }
    return hasDateCriteria;
  }
}
