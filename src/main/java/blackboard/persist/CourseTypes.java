package blackboard.persist;

/**
 * Flags to indicate which types of courses are desired from the
 * course loaders. All means both courses and communities.
 */
public enum CourseTypes
{
    
    /**
     * COURSES and CLUBS select one kind each; ALL selects both.
     */
    COURSES,
    CLUBS,
    ALL;
    
}
