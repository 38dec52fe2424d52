package blackboard.data.message;

public class MessageLight
{
}
