package blackboard.data.discussionboard;

import blackboard.data.BbObjectDef;
import blackboard.util.lang.Prerelease;

/**
 * Constant values for UserMsgState DataBase mapping, used in the discussion board.
 */
@Prerelease
public interface UserMsgStateDef extends BbObjectDef {
    /**
     * "msgmain_id"
     */
    String MSGMAIN_ID = "msgmain_id";
    /**
     * "user_id"
     */
    String USER_ID = "user_id";
    /**
     * "read_state_ind"
     */
    String READ_STATE_IND = "read_state_ind";
    /**
     * "user"
     */
    String USER = "user";
    /**
     * "msg_read_count"
     */
    String MSG_READ_COUNT= "msg_read_count";
    /**
     * "rating"
     */
    String RATING= "rating";
    /**
     * "important_ind"
     */
    String IMPORTANT_IND = "important_ind";
    /**
     * "subscribed_ind"
     */
    String SUBSCRIBED_IND = "subscribed_ind";


}
