package blackboard.platform.gradebook2;

import blackboard.base.NameValue;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.nautilus.BaseInteractiveToolDiscoverableModule;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks up ScoreProviderTool extensions by handle and gives each feature a fallback for handles
 * with no tool.
 */
public class ScoreProviderHelper
{
  private final Collection<ScoreProviderTool> _tools;
  private final Map<String, ScoreProviderTool> _toolsByToolHandle;
  
  private ScoreProviderHelper()
  {
    // Tools registered under the "blackboard.platform.scoreProviderTool" extension point are the
    // only ones known to the helper.
    _tools = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.scoreProviderTool");
    _toolsByToolHandle = new HashMap<String, ScoreProviderTool>();
    
    for(ScoreProviderTool tool : _tools)
    {
      String toolHandle = tool.getHandle(); 
      // Handles must be unique. A second tool with the same handle makes construction throw, so
      // every getInstance call fails until the registrations differ.
      if(_toolsByToolHandle.get(toolHandle) == null)
        _toolsByToolHandle.put(toolHandle, tool);
      else
        throw new RuntimeBbServiceException("Multiple ScoreProviderTools are registered for the toolHandle " + toolHandle);
    }
  }
  
  public static ScoreProviderHelper getInstance()
  {
    // A new helper is built on every call, so the registry is read again and the handle map
    // rebuilt each time.
    return new ScoreProviderHelper();
  }

  /**
   * @param scoreProviderHandle
   * @return Does the specified score provider support the 'Reset All' feature?
   */
  public boolean supportsResetAll(
      String scoreProviderHandle)
  {
    // A missing tool means the feature is unsupported, so these checks return false rather than
    // failing.
    ScoreProviderTool tool = getTool(scoreProviderHandle);
    if (null == tool)
      return false;
    return tool.supportsResetAll();
  }
  
  /**
   * @param scoreProviderHandle
   * @return Does the specified score provider support the 'View All Activity' feature?
   */
  public boolean supportsViewAllActivity(
      String scoreProviderHandle)
  {
    ScoreProviderTool tool = getTool(scoreProviderHandle);
    if (null == tool)
      return false;
    return tool.supportsViewAllActivity();
  }
  
  public boolean supportsAnonymousGrading(
      String scoreProviderHandle)
  {
    ScoreProviderTool tool = getTool(scoreProviderHandle);
    if (null == tool)
      return false;
    return tool.supportsAnonymousGrading();
  }
  
  /**
   * @param scoreProviderHandle
   * @return URL to the content handler's grade questions page.
   */
  public String getGradeQuestionsUrl(
      String scoreProviderHandle,
      String itemId,
      String courseId)
  {
    // Returns null when no tool is registered, so callers must check before building a link.
    ScoreProviderTool tool = getTool(scoreProviderHandle);
    if (null == tool)
      return null;
    return tool.getGradeQuestionsUrl(itemId, courseId);
  }
  
  /**
   * @param scoreProviderHandle
   * @return URL to the content handler's view attempts page.
   */
  public String getViewAttemptsUrl(String scoreProviderHandle, String itemId, String courseId)
  {
    ScoreProviderTool tool = getTool(scoreProviderHandle);
    if (null == tool)
      return null;
    return tool.getViewAttemptsUrl(itemId, courseId);
  }
  
  /**
   * @param scoreProviderHandle
   * @return List of names and descriptions of activity type supported by the content tool.
   */
  public Collection<NameValue> getActivityTypes(
      String scoreProviderHandle)
  {
    ScoreProviderTool tool = getTool(scoreProviderHandle);
    if (null == tool)
      return new ArrayList<NameValue>();
    return tool.getActivityTypes();
  }
  
  /**
   * @param handle
   * @return The content handler for the specified handle if any.
   */
  public ScoreProviderTool getTool(
      String handle)
  {
    // A HashMap lookup: an unknown handle gives null, and so does a null handle unless a tool
    // registered a null handle.
    return _toolsByToolHandle.get(handle);
  }
  
  /**
   * @param outcomeDefinition
   * @param attempt
   * @param courseMembership
   */
  public void handleNeedsGradingNotification(
      OutcomeDefinition outcomeDefinition,
      AttemptDetail attempt,
      CourseMembership courseMembership)
  {
    String scoreProviderHandle = outcomeDefinition.getScoreProviderHandle();
    ScoreProviderTool tool = getTool(scoreProviderHandle);
    
    // Unlike the other lookups, a missing tool here is an error: the notification throws instead
    // of being skipped.
    if(tool != null)
    {
      tool.handleNeedsGrading(outcomeDefinition, attempt, courseMembership);
    }
    else
    {
      throw new RuntimeException("ScoreProviderHelper.handleNeedsGradingNotification, can't get Score Provider tool for handle: " + scoreProviderHandle);
    }
  }
  
  /**
   * @param attempt
   * @param deleteAllIfGroup
   */
  public void removeNotification(AttemptDetail attempt, boolean deleteAllIfGroup) 
  {
    // Removal does not depend on the score provider handle or on any registered tool.
    BaseInteractiveToolDiscoverableModule.deleteAttemptNotification(attempt, deleteAllIfGroup);
  }
  
  /**
   * Gets the URL used to edit a gradable item, typically as a dialog.
   * 
   * @param gradableItem The gradable item being edited.
   * @param returnURL The return URL to be used in the edit URL.
   * 
   * @return The URL used to edit the gradable item. This may be null if there is no item edit URL.
   * @throws BbSecurityException
   */
  public String getItemEditUrl(GradableItem gradableItem, String returnURL) throws BbSecurityException{
	// GradableItem is passed where the tool expects GradableItemInfo, so it must implement that
	// interface.
	ScoreProviderTool tool = getTool(gradableItem.getScoreProviderHandle());
	if (null == tool)
		return null;
	return tool.getItemEditUrl(gradableItem, returnURL);  
  }
  
  public String getTypeName(GradableItem gradableItem) {
	  ScoreProviderTool tool = getTool(gradableItem.getScoreProviderHandle());
	    if (null == tool) {
	      return null;
	    }
	  return tool.getTypeName(gradableItem);
  }
  
  public List<String> getUnsupportedActionNames(GradableItem gradableItem)
  {
    String scoreProviderHandle = gradableItem.getScoreProviderHandle();
    // Items with no handle report no unsupported actions, so every action stays available.
    if (null == scoreProviderHandle) {
      return Collections.emptyList();
    }
    ScoreProviderTool tool = getTool(scoreProviderHandle);
    if (null == tool) {
      return Collections.emptyList();
    }
    return tool.getUnsupportedActionNames(gradableItem);
  }
}
