package blackboard.platform.gradebook2;

import blackboard.base.NameValue;
import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.platform.rest.attempt.ToolAttemptDetailProvider;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Extension contract for a content tool that provides scores. getHandle must be unique among
 * registered tools, or ScoreProviderHelper fails to build.
 */
public interface ScoreProviderTool
{
	String getHandle();
		
	/**
	 * @return List of names and descriptions of activity type supported by the content tool.
	 */
	Collection<NameValue> getActivityTypes();
	
	/**
	 * @return Set of of activity type handles supported by the content tool.
	 */
	Set<String> getActivityTypesSet();
	
	/**
	 * @return Does the associated content handler support the 'Reset All' feature?
	 */
	boolean supportsResetAll();

	/**
   * @return Does the associated content handler support the 'View All Activity' feature?
	 */
	boolean supportsViewAllActivity();
	
	/**
	 * @return Does the associated content handler support anonymous grading?
	 */
	boolean supportsAnonymousGrading();
	
	/**
	 * @return URL to the content handler's grade questions page.
	 */
	String getGradeQuestionsUrl(String itemId, String courseId); 
	
	/**
	 * @return URL to the content handler's view attempts page.
	 */
	String getViewAttemptsUrl(String itemId, String courseId); 
	
	/**
	 * Handles the needs-grading notification for the specified attempt.
	 * 
	 * @param outcomeDefinition
	 * @param attempt
	 * @param courseMembership
	 */
	void handleNeedsGrading(OutcomeDefinition outcomeDefinition, AttemptDetail attempt, CourseMembership courseMembership);
	
	/**
	 * Returns the ContentHandler's type name for the provided handle.
	 * 
	 * @return The ContentHandler's type name for the provided handle.
	 */
	String getLocalizedTypeName();
	
    /**
     * Returns the localized version of the content handler name.
     * 
     * @return The localized version of the content handler name.
     */
    String getTypeName(GradableItemInfo gradableItem);
    
    /**
     * Gets the URL used to edit a gradable item, typically as a dialog.
     * 
     * @param gradableItem The gradable item.
     * @param returnURL The return URL to be used in the edit URL.
     * 
     * @return The URL used to edit the gradable item. This may be null if there is no item edit URL.
     * @throws BbSecurityException
     */
    String getItemEditUrl(GradableItemInfo gradableItem, String returnURL) throws BbSecurityException;
    
    boolean isHasItemEditUrl(boolean isHasItemEditUrl);
    
	/**
	 * Returns whether the specified gradable item is valid.
	 * 
	 * @param courseId The course id.
	 * @param linkId The item's linkId from the ScoreProvider's content.
	 * 
	 * @return Whether the specified gradable item is valid. A null value is returned
	 * when it is not clear whether the column handle is valid.
	 */
	Boolean isValidContent(Id courseId, String linkId);
	
    /**
     * Get all action names not supported by this tool for the provided gradable item.
     * 
     * @param gradableItem
     * @return List of unsupported action names
     */
    List<String> getUnsupportedActionNames(GradableItemInfo gradableItem);

    /**
     * The provider of the tool's attempt details for the REST attempt API, or null if the tool has
     * no attempt detail of its own.
     */
    ToolAttemptDetailProvider getToolAttemptDetailProvider();

    /**
     * The part of a gradable item passed to a tool; GradableItem is supplied where this type is
     * expected.
     */
    interface GradableItemInfo
    {
        Id getCourseId();

    public String getTitle();
        
        String getLinkId();

    Id getCourseContentId();

        Content getCourseContent();
        
        boolean isHideAttempt();
    }


}
