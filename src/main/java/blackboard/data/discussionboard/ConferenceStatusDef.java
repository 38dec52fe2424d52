package blackboard.data.discussionboard;

import blackboard.data.BbObjectDef;
import blackboard.util.lang.Prerelease;

/**
 * This interface defines the attribute names for Conference Status. Note that
 * these fields are not database columns. This is an internal object used as
 * a convenience for aggregate statuses.
 * 
 *
 */
@Prerelease
public interface ConferenceStatusDef extends BbObjectDef
{
  /** Number of forums The field name is FORUM_COUNT. */
  public static final String FORUM_COUNT = "FORUM_COUNT";
  
  /** Number of participants The field name is PARTICIPANT_COUNT. */
  public static final String PARTICIPANT_COUNT = "PARTICIPANT_COUNT";
  
  /** Number of messages The field name is MSG_COUNT. */
  public static final String MSG_COUNT = "MSG_COUNT";
}
