package blackboard.data.message;

public class MessageFolder
{
}
