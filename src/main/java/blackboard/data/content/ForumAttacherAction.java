package blackboard.data.content;

/**
 * The action that attaches a discussion forum to a content item; content types that can own a
 * forum hand one out through their detail owner.
 */
public interface ForumAttacherAction
{
}
