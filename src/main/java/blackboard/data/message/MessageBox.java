package blackboard.data.message;

public class MessageBox
{
}
