package blackboard.data.discussionboard;

public class MessageCounts
{
}
