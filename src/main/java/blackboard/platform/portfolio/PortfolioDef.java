/*
 * Defines string attribute keys for portfolios on top of BbObjectDef, grouped as context
 * references (template, style, user, response, parent), state values (title, flags, submission
 * details) and portal tag status and comment settings.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

public interface PortfolioDef extends BbObjectDef {

	public static final String ACCOUNTS_ACCESS_IND = "accountsAccessInd";
	
	//Context
	public static final String PORTFOLIO_TEMPLATE_ID = "portfolioTemplateId";
	public static final String PORTFOLIO_STYLE_ID = "portfolioStyleId";
	public static final String USER_ID = "userId";
	public static final String RESPONSE_ID = "responseId";
	public static final String PARENT_ID = "parentId";
	
	//State
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String AVAILABLE = "available";
	public static final String EVALUATION_VIEWABLE = "evaluationViewable";
	public static final String COMMENT_SHARED = "commentShared";
	public static final String IS_SUBMITTED = "isSubmitted";
	/**
	 * The key's value is "submittedDate", which differs from the constant's name, so code that
	 * uses the literal string must use that spelling.
	 */
	public static final String SUBMISSION_DATE = "submittedDate";
	public static final String SUBMISSION_COMMENT = "submissionComment";
	public static final String COMPLETE = "complete";
	public static final String REFLECTION = "reflection";
	public static final String BASIC = "basic";
	
	//Portal 
	public static final String TAGSTATUS_STYLE = "tagStatusStyle";
	/**
	 * The four tag status keys share the tagStatus prefix, with one suffix each for style, build,
	 * reflect and settings.
	 */
	public static final String TAGSTATUS_BUILD = "tagStatusBuild";
	public static final String TAGSTATUS_REFLECT = "tagStatusReflect";
	public static final String TAGSTATUS_SETTINGS = "tagStatusSettings";
	public static final String COMMENT_ENABLED = "commentEnabled";
	
}
