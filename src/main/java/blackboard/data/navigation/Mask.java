package blackboard.data.navigation;

/**
 * Value class for application usage mask.  Masks allow a setting to be easily reflected on multiple levels:
 * e.g. Am I enabled on the system level? Course level?  Org level? Group level?
 * 
 */
public class Mask {
    /**
     * Mask value for system.
     */
    public static final int SYSTEM = 1;

    /**
     * Mask value for course.
     */
    public static final int COURSE = 2;

    /**
     * Mask value for org.
     */
    public static final int ORG = 4;

    /**
     * Mask value for a course group.
     */
    public static final int COURSE_GROUP = 8;

    /**
     * Mask value for an organization group.
     */
    public static final int ORG_GROUP = 16;

    /**
     * Mask value for a course on a navigation item
     */
    public static final int NAVITEM_COURSE = 1;

    /**
     * Mask value for an organization on a navigation item
     */
    public static final int NAVITEM_ORG = 2;

    /**
     * Mask value for nothing.
     */
    public static final int NONE = 0x00;

    /**
     * Mask value for everything.
     */
    public static final int ALL = 0xFFFFFFFF;

    /**
     * Starting value of the mask.
     */
    private int _value = NONE;

    /**
     * Create a new mask with the given integer value.
     * 
     * @param val an integer value created from OR-ing together the mask constants.
     */
    public Mask(int val) {
        // The value is taken as given; no bits are checked or cleared.
        _value = val;
    }

    /**
     * Create a new mask of no value.
     * 
     */
    public Mask() {
        // An empty mask, so every getValue call returns false until bits are set.
        this(NONE);
    }

    /**
     * Gets a value for the given type.
     * 
     * @param type
     * @return boolean true/false
     */
    public boolean getValue(int type) {
        // True if any bit of type is set, so a type with several bits needs only one of them.
        return ((_value & type) != NONE);
    }

    /**
     * Set a value for the given type.
     * 
     * @param type
     * @param enabled
     */
    public void setValue(int type, boolean enabled) {
        if (enabled) {
            // Turns on only the bits in type and leaves all others as they were.
            _value |= type;
        } else {
            // Clears only the bits in type; for example, value 7 with type 2 becomes 5.
            _value &= ~type;
        }
    }

    /**
     * Convenience method used for accessing the value of the mask.
     * 
     * @return an integer representing the value of the mask
     */
    public int getMaskValue() {
        // The raw bit pattern, for storing the mask or comparing masks.
        return _value;
    }
}
