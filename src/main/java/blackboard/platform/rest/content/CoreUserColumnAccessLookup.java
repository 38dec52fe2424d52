/*
 * Maps user table column names to REST user field names, and builds per-field lookups from the
 * column access records loaded when the object is constructed. The lookups cover editability,
 * plain and localizable titles, display order and which fields are displayable. Every instance
 * getter triggers initUserColumnAccessData on first use, which fills all five lookups in one pass,
 * so getters can be called in any order. The column-to-field table is static and shared by all
 * instances, while each instance keeps its own records and derived maps.
 */
package blackboard.platform.rest.content;

import blackboard.data.usercolumnaccess.UserColumnAccess;
import blackboard.data.usercolumnaccess.service.UserColumnAccessManagerFactory;
import blackboard.persist.PersistenceException;
import blackboard.platform.rest.receipt.LocalizableMessage;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CoreUserColumnAccessLookup
{

    /**
     * Exact-match lookup in the static table: "firstname" gives "givenName", while a column
     * missing from the table, or one differing only in case such as "FirstName", gives null.
     */
    public static String lookupFieldName(String columnName)
    {
        return _userColumnNameToUserTORestFieldNameLookup.get(columnName);
    }

    /**
     * Loads the records eagerly, so a PersistenceException surfaces here rather than in the
     * getters. The list is loaded in display-sequence order, which later becomes the order of
     * getFieldOrderedByDisplaySequence.
     */
    public CoreUserColumnAccessLookup() throws PersistenceException
    {
        _coreUserColumnAccessList = UserColumnAccessManagerFactory.getInstance().loadAllSortedByDisplaySeq();
    }

    public Map<String, Boolean> getDisplayableFieldToEditableLookupMap()
    {
        // Checking this one map is enough because initUserColumnAccessData assigns all five
        // collections together.
        if (_displayableFieldToEditableLookupMap == null)
        {
            initUserColumnAccessData();
        }
        return Collections.unmodifiableMap(_displayableFieldToEditableLookupMap);
    }

    public boolean isDisplayableUserField(String toRestField)
    {
        return getDisplayableFieldToEditableLookupMap().containsKey(toRestField);
    }

    public Set<String> getDisplayableUserFieldNames()
    {
        return Collections.unmodifiableSet(getDisplayableFieldToEditableLookupMap().keySet());
    }

    /**
     * An unknown field, or a column with no REST name, returns false instead of null, so callers
     * can unbox the result directly.
     */
    public Boolean lookupIsEditable(String fieldName)
    {
        if (_fieldToEditableLookupMap == null)
        {
            initUserColumnAccessData();
        }
        Boolean result = _fieldToEditableLookupMap.get(fieldName);
        if (result != null)
        {
            return result;
        }
        return false;
    }

    public String lookupDisplayTitle(String fieldName)
    {
        if (_fieldToDisplayTitleLookupMap == null)
        {
            initUserColumnAccessData();
        }
        // Returns null for a field that has no mapped column.
        return _fieldToDisplayTitleLookupMap.get(fieldName);
    }

    public List<String> getFieldOrderedByDisplaySequence()
    {
        if (_fieldOrderedByDisplaySequence == null)
        {
            initUserColumnAccessData();
        }
        return Collections.unmodifiableList(_fieldOrderedByDisplaySequence);
    }

    public LocalizableMessage lookupLocalizableTitle(String fieldName)
    {
        if (_fieldToLocalizableTitleLookupMap == null)
        {
            initUserColumnAccessData();
        }
        return _fieldToLocalizableTitleLookupMap.get(fieldName);
    }

    /**
     * Creates fresh collections and fills them in a single pass over the loaded records. A column
     * whose name has no REST field is skipped, so it appears in none of the lookups.
     */
    private void initUserColumnAccessData()
    {
        _fieldToEditableLookupMap = new HashMap<String, Boolean>();
        _fieldToDisplayTitleLookupMap = new HashMap<String, String>();
        _fieldOrderedByDisplaySequence = new ArrayList<String>();
        _fieldToLocalizableTitleLookupMap = new HashMap<String, LocalizableMessage>();
        _displayableFieldToEditableLookupMap = new HashMap<String, Boolean>();

        for (UserColumnAccess uca : _coreUserColumnAccessList)
        {

            String toRestFieldName = CoreUserColumnAccessLookup.lookupFieldName(uca.getColumnName());
            // lookupFieldName returns null for unmapped columns, and notEmpty also rejects an
            // empty mapped name.
            if (StringUtil.notEmpty(toRestFieldName))
            {
                // Only records flagged for display enter the displayable map. The other maps take
                // every mapped field, so a hidden field still reports its editability and title.
                if (uca.getDisplayIndex())
                {
                    _displayableFieldToEditableLookupMap.put(toRestFieldName, uca.getEditIndex());
                }

                // For all fields
                _fieldToEditableLookupMap.put(toRestFieldName, uca.getEditIndex());
                // Appended in load order, so a field keeps the position its record had in the
                // display sequence.
                _fieldOrderedByDisplaySequence.add(toRestFieldName);
                _fieldToDisplayTitleLookupMap.put(toRestFieldName, uca.getDisplayTitle());

                LocalizableMessage title = uca.getLocalizableTitle();
                // A record without a localizable title gets no entry, so lookupLocalizableTitle
                // returns null for that field.
                if (null != title)
                    _fieldToLocalizableTitleLookupMap.put(toRestFieldName, title);
            }
        }
    }

    /**
     * Set only by the constructor and read only by initUserColumnAccessData.
     */
    protected List<UserColumnAccess> _coreUserColumnAccessList;
    protected Map<String, Boolean> _displayableFieldToEditableLookupMap;

    protected Map<String, Boolean> _fieldToEditableLookupMap;
    protected Map<String, String> _fieldToDisplayTitleLookupMap;
    protected List<String> _fieldOrderedByDisplaySequence;
    protected Map<String, LocalizableMessage> _fieldToLocalizableTitleLookupMap;

    /**
     * Filled once by the static block below and read through lookupFieldName. Keys are the
     * lowercase column names exactly as the records report them.
     */
    protected static Map<String, String> _userColumnNameToUserTORestFieldNameLookup = new HashMap<String, String>();
    static
    {
        _userColumnNameToUserTORestFieldNameLookup.put("title", "title");
        _userColumnNameToUserTORestFieldNameLookup.put("firstname", "givenName");
        _userColumnNameToUserTORestFieldNameLookup.put("middlename", "middleName");
        _userColumnNameToUserTORestFieldNameLookup.put("othername", "otherName");
        _userColumnNameToUserTORestFieldNameLookup.put("lastname", "familyName");
        _userColumnNameToUserTORestFieldNameLookup.put("suffix", "suffix");
        _userColumnNameToUserTORestFieldNameLookup.put("email", "emailAddress");
        _userColumnNameToUserTORestFieldNameLookup.put("student_id", "studentId");
        _userColumnNameToUserTORestFieldNameLookup.put("user_id", "userName");
        _userColumnNameToUserTORestFieldNameLookup.put("passwd", "password");
        _userColumnNameToUserTORestFieldNameLookup.put("birthdate", "birthDate");
        _userColumnNameToUserTORestFieldNameLookup.put("company", "company");
        _userColumnNameToUserTORestFieldNameLookup.put("job_title", "jobTitle");
        _userColumnNameToUserTORestFieldNameLookup.put("department", "department");

        _userColumnNameToUserTORestFieldNameLookup.put("street_1", "street1");
        _userColumnNameToUserTORestFieldNameLookup.put("street_2", "street2");
        _userColumnNameToUserTORestFieldNameLookup.put("city", "city");
        _userColumnNameToUserTORestFieldNameLookup.put("state", "state");
        _userColumnNameToUserTORestFieldNameLookup.put("zip_code", "zipCode");
        _userColumnNameToUserTORestFieldNameLookup.put("country", "country");
        _userColumnNameToUserTORestFieldNameLookup.put("webpage", "webPage");

        // The phone columns map to numbered REST names, so "h_phone_1" becomes "homePhone1".
        _userColumnNameToUserTORestFieldNameLookup.put("h_phone_1", "homePhone1");
        _userColumnNameToUserTORestFieldNameLookup.put("b_phone_1", "businessPhone1");
        _userColumnNameToUserTORestFieldNameLookup.put("b_fax", "businessFax");
        _userColumnNameToUserTORestFieldNameLookup.put("m_phone", "mobilePhone");
        _userColumnNameToUserTORestFieldNameLookup.put("available_ind", "isAvailable");
    }
}
