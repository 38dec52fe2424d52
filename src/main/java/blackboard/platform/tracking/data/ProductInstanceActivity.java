/*
 * Holds one snapshot of product-instance activity counts as integer attributes in the map
 * inherited from BbObject, together with a calendar timestamp. The constructor seeds every count
 * key with 0 and the timestamp with null, and each getter reads one key back by the same literal
 * string. No setters are declared, so a count differs from 0 only when code writes the inherited
 * attribute map directly. getDataType returns the shared DATA_TYPE descriptor for this class.
 */
package blackboard.platform.tracking.data;

import blackboard.data.BbObject;
import blackboard.persist.DataType;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Each getter pairs with exactly one key set in the constructor, so adding a metric means adding
 * the key there and a getter that reads the same spelling; a misspelled string would read a key
 * that was never seeded.
 */
public class ProductInstanceActivity extends BbObject {

    /**
     * HH is the 0 to 23 hour field, so afternoon times print as 13 to 23 with no AM/PM marker,
     * after a four-digit year, month and day.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * Built once from the class object and returned by getDataType, so every instance reports the
     * same DataType object.
     */
    public static final DataType DATA_TYPE = new DataType(ProductInstanceActivity.class);



    /**
     * Seeding every key up front means each getter finds an entry even on a freshly built object,
     * so a new instance reports 0 for every count and null for the timestamp.
     */
    public ProductInstanceActivity() {

        // Course and organization totals sit beside their active subsets, plus cartridge and
        // course page view counts.
        _bbAttributes.setInteger("ACTIVE_COURSE_USERS", 0);
        _bbAttributes.setInteger("ACTIVECOURSES", 0);
        _bbAttributes.setInteger("ACTIVEORGANIZATIONS", 0);
        _bbAttributes.setInteger("ACTIVEUSERS", 0);
        _bbAttributes.setInteger("CARTRIDGES", 0);
        _bbAttributes.setInteger("COURSE_PAGE_VIEWS", 0);

        // Six course-user counts keyed by single-letter suffixes B, G, P, S, T and U, each read by
        // the getter ending in the same letter.
        _bbAttributes.setInteger("COURSE_USERS_B", 0);
        _bbAttributes.setInteger("COURSE_USERS_G", 0);
        _bbAttributes.setInteger("COURSE_USERS_P", 0);
        _bbAttributes.setInteger("COURSE_USERS_S", 0);
        _bbAttributes.setInteger("COURSE_USERS_T", 0);
        _bbAttributes.setInteger("COURSE_USERS_U", 0);
        _bbAttributes.setInteger("COURSES", 0);

        // Twenty numbered institution-user counters, 1 through 20, each read by the getter with
        // the matching number, so getNumInstUsers7 reads INST_USERS_7.
        _bbAttributes.setInteger("INST_USERS_1", 0);
        _bbAttributes.setInteger("INST_USERS_2", 0);
        _bbAttributes.setInteger("INST_USERS_3", 0);
        _bbAttributes.setInteger("INST_USERS_4", 0);
        _bbAttributes.setInteger("INST_USERS_5", 0);
        _bbAttributes.setInteger("INST_USERS_6", 0);
        _bbAttributes.setInteger("INST_USERS_7", 0);
        _bbAttributes.setInteger("INST_USERS_8", 0);
        _bbAttributes.setInteger("INST_USERS_9", 0);
        _bbAttributes.setInteger("INST_USERS_10", 0);
        _bbAttributes.setInteger("INST_USERS_11", 0);
        _bbAttributes.setInteger("INST_USERS_12", 0);
        _bbAttributes.setInteger("INST_USERS_13", 0);
        _bbAttributes.setInteger("INST_USERS_14", 0);
        _bbAttributes.setInteger("INST_USERS_15", 0);
        _bbAttributes.setInteger("INST_USERS_16", 0);
        _bbAttributes.setInteger("INST_USERS_17", 0);
        _bbAttributes.setInteger("INST_USERS_18", 0);
        _bbAttributes.setInteger("INST_USERS_19", 0);
        _bbAttributes.setInteger("INST_USERS_20", 0);

        // Successful and failed login attempts are separate keys and no total is stored, so a
        // caller wanting all attempts adds the two getters.
        _bbAttributes.setInteger("LOGIN_ATTEMPTS_FAILURE", 0);
        _bbAttributes.setInteger("LOGIN_ATTEMPTS_SUCCESS", 0);
        _bbAttributes.setInteger("ORGANIZATIONS", 0);

        _bbAttributes.setInteger("PAGE_VIEWS", 0);
        _bbAttributes.setInteger("SESSIONS", 0);
        _bbAttributes.setInteger("SYSTEMEXTENSIONS", 0);
        // The only non-integer attribute, null until a Calendar is stored, so callers must check
        // getTimeStamp for null before formatting it.
        _bbAttributes.setCalendar("TIMESTAMP", null);

        // USERS and AVAILABLE_USERS are kept apart from ACTIVEUSERS, giving three distinct user
        // totals.
        _bbAttributes.setInteger("USERS", 0);
        _bbAttributes.setInteger("AVAILABLE_USERS", 0);

        // Eight user counts keyed by single-letter suffixes, each read by the getter ending in the
        // same letter.
        _bbAttributes.setInteger("USERS_A", 0);
        _bbAttributes.setInteger("USERS_C", 0);
        _bbAttributes.setInteger("USERS_H", 0);
        _bbAttributes.setInteger("USERS_N", 0);
        _bbAttributes.setInteger("USERS_O", 0);
        _bbAttributes.setInteger("USERS_R", 0);
        _bbAttributes.setInteger("USERS_U", 0);
        _bbAttributes.setInteger("USERS_Z", 0);
    }



    /**
     * Uses getCalendar rather than a safe variant and returns the stored value as is, which is
     * null on a new instance.
     */
    public Calendar getTimeStamp() {
        return (_bbAttributes.getCalendar("TIMESTAMP"));
    }

    /**
     * Like every count getter below, returns the Integer under one key through getSafeInteger;
     * with no setters in this class, that is the constructor's 0 unless the attribute map was
     * written directly.
     */
    public Integer getNumCourses() {
        return _bbAttributes.getSafeInteger("COURSES");
    }

    public Integer getNumActiveCourses() {
        return (_bbAttributes.getSafeInteger("ACTIVECOURSES"));
    }

    public Integer getNumCartridges() {
        return (_bbAttributes.getSafeInteger("CARTRIDGES"));
    }

    public Integer getNumOrganizations() {
        return (_bbAttributes.getSafeInteger("ORGANIZATIONS"));
    }

    public Integer getNumActiveOrganizations() {
        return (_bbAttributes.getSafeInteger("ACTIVEORGANIZATIONS"));
    }

    public Integer getNumUsers() {
        return (_bbAttributes.getSafeInteger("USERS"));
    }

    public Integer getNumAvailableUsers() {
        return (_bbAttributes.getSafeInteger("AVAILABLE_USERS"));
    }

    public Integer getNumActiveUsers() {
        return (_bbAttributes.getSafeInteger("ACTIVEUSERS"));
    }

    /**
     * The lettered user getters are declared in a different order from the constructor's keys, Z
     * first; order has no effect since each reads only its own key.
     */
    public Integer getNumUsersZ() {
        return (_bbAttributes.getSafeInteger("USERS_Z"));
    }

    public Integer getNumUsersA() {
        return (_bbAttributes.getSafeInteger("USERS_A"));
    }

    public Integer getNumUsersC() {
        return (_bbAttributes.getSafeInteger("USERS_C"));
    }

    public Integer getNumUsersH() {
        return (_bbAttributes.getSafeInteger("USERS_H"));
    }

    public Integer getNumUsersN() {
        return (_bbAttributes.getSafeInteger("USERS_N"));
    }

    public Integer getNumUsersO() {
        return (_bbAttributes.getSafeInteger("USERS_O"));
    }

    public Integer getNumUsersR() {
        return (_bbAttributes.getSafeInteger("USERS_R"));
    }

    public Integer getNumUsersU() {
        return (_bbAttributes.getSafeInteger("USERS_U"));
    }

    /**
     * Active course users and the six lettered course-user counts read the keys seeded in the
     * constructor's second block.
     */
    public Integer getNumActiveCourseUsers() {
        return (_bbAttributes.getSafeInteger("ACTIVE_COURSE_USERS"));
    }

    public Integer getNumCourseUsersB() {
        return (_bbAttributes.getSafeInteger("COURSE_USERS_B"));
    }

    public Integer getNumCourseUsersG() {
        return (_bbAttributes.getSafeInteger("COURSE_USERS_G"));
    }

    public Integer getNumCourseUsersP() {
        return (_bbAttributes.getSafeInteger("COURSE_USERS_P"));
    }

    public Integer getNumCourseUsersS() {
        return (_bbAttributes.getSafeInteger("COURSE_USERS_S"));
    }

    public Integer getNumCourseUsersT() {
        return (_bbAttributes.getSafeInteger("COURSE_USERS_T"));
    }

    public Integer getNumCourseUsersU() {
        return (_bbAttributes.getSafeInteger("COURSE_USERS_U"));
    }

    /**
     * getNumInstUsers1 through getNumInstUsers20 each read INST_USERS_ with the same number
     * appended; there is no indexed accessor, so a caller covering all twenty must call each
     * method by name.
     */
    public Integer getNumInstUsers1() {
        return (_bbAttributes.getSafeInteger("INST_USERS_1"));
    }
    public Integer getNumInstUsers2() {
        return (_bbAttributes.getSafeInteger("INST_USERS_2"));
    }
    public Integer getNumInstUsers3() {
        return (_bbAttributes.getSafeInteger("INST_USERS_3"));
    }
    public Integer getNumInstUsers4() {
        return (_bbAttributes.getSafeInteger("INST_USERS_4"));
    }
    public Integer getNumInstUsers5() {
        return (_bbAttributes.getSafeInteger("INST_USERS_5"));
    }
    public Integer getNumInstUsers6() {
        return (_bbAttributes.getSafeInteger("INST_USERS_6"));
    }
    public Integer getNumInstUsers7() {
        return (_bbAttributes.getSafeInteger("INST_USERS_7"));
    }
    public Integer getNumInstUsers8() {
        return (_bbAttributes.getSafeInteger("INST_USERS_8"));
    }
    public Integer getNumInstUsers9() {
        return (_bbAttributes.getSafeInteger("INST_USERS_9"));
    }
    public Integer getNumInstUsers10() {
        return (_bbAttributes.getSafeInteger("INST_USERS_10"));
    }
    public Integer getNumInstUsers11() {
        return (_bbAttributes.getSafeInteger("INST_USERS_11"));
    }
    public Integer getNumInstUsers12() {
        return (_bbAttributes.getSafeInteger("INST_USERS_12"));
    }
    public Integer getNumInstUsers13() {
        return (_bbAttributes.getSafeInteger("INST_USERS_13"));
    }
    public Integer getNumInstUsers14() {
        return (_bbAttributes.getSafeInteger("INST_USERS_14"));
    }
    public Integer getNumInstUsers15() {
        return (_bbAttributes.getSafeInteger("INST_USERS_15"));
    }
    public Integer getNumInstUsers16() {
        return (_bbAttributes.getSafeInteger("INST_USERS_16"));
    }
    public Integer getNumInstUsers17() {
        return (_bbAttributes.getSafeInteger("INST_USERS_17"));
    }
    public Integer getNumInstUsers18() {
        return (_bbAttributes.getSafeInteger("INST_USERS_18"));
    }
    public Integer getNumInstUsers19() {
        return (_bbAttributes.getSafeInteger("INST_USERS_19"));
    }
    public Integer getNumInstUsers20() {
        return (_bbAttributes.getSafeInteger("INST_USERS_20"));
    }

    /**
     * PAGE_VIEWS and COURSE_PAGE_VIEWS are separate keys read by separate getters.
     */
    public Integer getNumPageViews() {
        return (_bbAttributes.getSafeInteger("PAGE_VIEWS"));
    }

    public Integer getNumSessions() {
        return (_bbAttributes.getSafeInteger("SESSIONS"));
    }

    public Integer getNumCoursePageViews() {
        return (_bbAttributes.getSafeInteger("COURSE_PAGE_VIEWS"));
    }

    /**
     * Reads the SYSTEMEXTENSIONS count seeded to 0 in the constructor.
     */
    public Integer getNumSystemExensions() {
        return (_bbAttributes.getSafeInteger("SYSTEMEXTENSIONS"));
    }

    public Integer getNumLoginAttemptsSuccess() {
        return (_bbAttributes.getSafeInteger("LOGIN_ATTEMPTS_SUCCESS"));
    }

    public Integer getNumLoginAttemptsFailure() {
        return (_bbAttributes.getSafeInteger("LOGIN_ATTEMPTS_FAILURE"));
    }



    /**
     * Returns the static descriptor instead of building one per call, so every call on every
     * instance returns the same object.
     */
    @Override
    public DataType getDataType() {
        return DATA_TYPE;
    }

}
