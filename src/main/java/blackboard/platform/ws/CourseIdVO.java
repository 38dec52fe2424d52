package blackboard.platform.ws;

import blackboard.platform.ws.anns.FinalObjectDoNotChange;

/**
 * Wraps a course's external id whenever a course-id needs to be passed as a 
 * parameter.
 */
@FinalObjectDoNotChange(fields="externalId", fieldTypes="java.lang.String")
public class CourseIdVO {
    /**
     * The FinalObjectDoNotChange annotation declares externalId as this object's only String
     * field.
     */
    private String externalId;

    /**
     * No-arg constructor for frameworks that create the object and then call the setter.
     */
    public CourseIdVO() {
    }

    public CourseIdVO(String external) {
        this.externalId = external;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }
}
