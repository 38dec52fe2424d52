package blackboard.data.message;

public class MessagingUtil
{
}
