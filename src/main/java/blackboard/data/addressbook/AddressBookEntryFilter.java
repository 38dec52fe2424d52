package blackboard.data.addressbook;

import blackboard.persist.SearchOperator;

import java.util.HashMap;
import java.util.Map;

/**
 * This filter can be used to narrow the search for specific addressbook entries
 */
public class AddressBookEntryFilter  {
    
    /**
     * Fields that this filter can be based on.
     */
    public static enum SearchField {
        LASTNAME,
        EMAIL;
        public String getName() {
            return name();
        }
    }
     
    /**
     * Keys used to build WHERE clauses when querying addressbooks. These identify
     * fields in the table.
     */
    public static enum SearchKey {
        /**
         * Each key links a property name to a SearchField. FIELD_MAP relies on every SearchField
         * being used by at most one key, because a later key would overwrite an earlier one.
         */
        LastName(AddressBookEntryDef.LAST_NAME, AddressBookEntryFilter.SearchField.LASTNAME),
        Email(AddressBookEntryDef.EMAIL, AddressBookEntryFilter.SearchField.EMAIL);

        

        String _defString;
        SearchField _instrField;
        
        /**
         * This public static map is mutable, so changes made from outside alter what
         * getFromSearchField returns.
         */
        public static Map<SearchField, SearchKey> FIELD_MAP = new HashMap<SearchField, SearchKey>();
        
        static {
            for (SearchKey sk : values()) {
                FIELD_MAP.put(sk.getInstrField(), sk);
            }
        }
        
        SearchKey(String defString, SearchField instrField) {
            _defString = defString;
            _instrField = instrField;
        }
        
        public String getName() {
            return name();
        }

        public String getDefString() {
            return _defString;
        }

        public SearchField getInstrField() {
            return _instrField;
        }
        
        public static SearchKey getFromSearchField(SearchField field) {
            SearchKey sk = null;
            sk = FIELD_MAP.get(field);
            // A SearchField without a SearchKey, or a null field, raises IllegalArgumentException
            // instead of returning null.
            if (sk == null) {
                throw new java.lang.IllegalArgumentException("Not a valid value for SearchKey, field = " + field);
            }

            return sk;
        }
    }
    
    /**
     * search string specifies the search term.
     */
    protected String _searchString;
    
    
    /**
     * search key specifies the field in addressbooks that can be queried.
     */
    protected SearchKey _searchKey;
    
    /**
     * 
     * search operator specifies the operator applied to search string and value
     * of key field
     */
    protected SearchOperator _searchOperator;
    
     
     
    /**
       * Constructor 
       * @param key
       * @param operator
       * @param string
    */ 
     public AddressBookEntryFilter(SearchKey key, SearchOperator operator, String string) {
         _searchKey = key;
         _searchOperator = operator;
         // The search term is lowercased here, and a null string throws NullPointerException.
         // setSearchString does not lowercase, so a term set later keeps its case.
         _searchString = string.toLowerCase();
     }
    
    public SearchKey getSearchKey() {
        return _searchKey;
    }
    
    public void setSearchKey(SearchKey searchKey) {
        _searchKey = searchKey;
    }
    
    public SearchOperator getSearchOperator() {
        return _searchOperator;
    }
    
    public void setSearchOperator(SearchOperator searchOperator) {
        _searchOperator = searchOperator;
    }
    
    public String getSearchString() {
        return _searchString;
    }
    
    public void setSearchString(String searchString) {
        _searchString = searchString;
    }
    
}
