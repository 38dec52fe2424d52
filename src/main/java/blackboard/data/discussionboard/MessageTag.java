package blackboard.data.discussionboard;

public class MessageTag
{
}
