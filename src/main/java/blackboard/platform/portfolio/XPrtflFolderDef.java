package blackboard.platform.portfolio;

import blackboard.data.BbObjectDef;

/**
 * XPrtflFolder definition - contains the attribute names for the 
 * important attributes in Folder.
 * <p>
 * 
 * @see blackboard.platform.portfolio.XPrtflFolder
 */
public interface XPrtflFolderDef extends BbObjectDef
{
	/** Ancestor folder id */
	public static final String ANCESTOR_ID = "ancestorId";

	/** Descendant folder id */
	public static final String DESCENDANT_ID = "descendantId";

	/** Distance between folders */
	public static final String DISTANCE = "distance";
}
