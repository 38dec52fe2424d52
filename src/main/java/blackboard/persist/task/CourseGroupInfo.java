/*
 * A plain mutable holder that pairs a group's id and name with the id and name of its course.
 * TaskManager returns these as values in maps keyed by Id from its task-group info methods.
 */
package blackboard.persist.task;

import blackboard.persist.Id;

public class CourseGroupInfo {
    /**
     * Every field starts as null, and the setters accept any value, null included, without checks.
     */
    private String groupName;
    private Id groupId;
    private Id courseId;
    private String courseName;

    public String getGroupName() {
        return groupName;
    }
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    public Id getGroupId() {
        return groupId;
    }
    public void setGroupId(Id groupId) {
        this.groupId = groupId;
    }
    public Id getCourseId() {
        return courseId;
    }
    public void setCourseId(Id courseId) {
        this.courseId = courseId;
    }
    public String getCourseName() {
        return courseName;
    }
    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
