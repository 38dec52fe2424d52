package blackboard.platform.reporting.service.birt.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Translates tokens in SQL strings into database specific replacements,
 * selected by database product name and version.
 */
public final class TokenMapper {
    /**
     * DatabaseMap contains everything that TokenMapper knows about
     */
    private static final DatabaseMap databaseMap;
    static {
        // Missing or unreadable resource leaves properties empty; getProperty("databases") then
        // returns null and the split below throws, failing class initialization.
        InputStream is = DatabaseMap.class.getResourceAsStream("token-map.properties");
        Properties properties = new Properties();
        if (is == null) {
            Util.log("resource not found");
        } else {
            try {
                properties.load(is);
            } catch (IOException e) {
                Util.log("unable to load properties: " + e);
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    Util.log("unable to close properties: " + e);
                }
            }
        }

        Map<String,Map<String,String>> databases = new HashMap<String,Map<String,String>>();

        String dbs = properties.getProperty("databases");
        // Expected layout: "databases" lists ids separated by single spaces; each id has
        // db.<id>.name and db.<id>.operations, and each operation has op.<op>.value and
        // op.<op>.replacement.
        for (String db : dbs.split(" ")) {
            Map<String,String> replacements = new HashMap<String,String>();
            String dbName = properties.getProperty("db." + db + ".name");
            String dbOps = properties.getProperty("db." + db + ".operations");
            for (String op : dbOps.split(" ")) {
                String value = properties.getProperty("op." + op + ".value");
                String replacement = properties.getProperty("op." + op + ".replacement");
                // A repeated value within one database keeps only the last replacement.
                replacements.put(value, replacement);
            }
            // Two ids with the same name overwrite each other; the later one wins.
            databases.put(dbName, replacements);
        }

        List<DatabaseEntity> deList = new ArrayList<DatabaseEntity>();
        for (Map.Entry<String,Map<String,String>> entry : databases.entrySet()) {
            String dbName = entry.getKey();
            Map<String, String> replacements = entry.getValue();
            DatabaseKey dbKey = new DatabaseKey(dbName);
            List<TokenEntity> teList = new ArrayList<TokenEntity>();
            for (Map.Entry<String, String> tokEntry : replacements.entrySet()) {
                String tokenKey = tokEntry.getKey();
                String replacement = tokEntry.getValue();
                String type;
                String value;
                // A "token:" or "regex:" prefix, matched case-insensitively, selects the type and
                // is stripped; any other text before ':' is kept as part of a plain token.
                int indexOfColon = tokenKey.indexOf(':');
                if (indexOfColon >= 0) {
                    String possibleType = tokenKey.substring(0, indexOfColon).trim();
                    if ("token".equalsIgnoreCase(possibleType)) {
                        type = "token";
                        value = tokenKey.substring(indexOfColon + 1);
                    } else if ("regex".equalsIgnoreCase(possibleType)) {
                        type = "regex";
                        value = tokenKey.substring(indexOfColon + 1);
                    } else {
                        type = "token";
                        value = tokenKey;
                    }
                } else {
                    type = "token";
                    value = tokenKey;
                }

                TokenEntity te = new TokenEntity(type, value, replacement);

                teList.add(te);
            }
            TokenMap tm = new TokenMap(teList);
            DatabaseEntity de = new DatabaseEntity(dbKey, tm);
            deList.add(de);
        }

        DatabaseEntity[] deArray = deList.toArray(new DatabaseEntity[0]);
        databaseMap = new DatabaseMap(deArray);
        Util.log(databaseMap.toString());
    }

    /**
     * part of DatabaseMap
     */
    public static final class DatabaseKey {
        /**
         * Keys match only on exact product name, major and minor version; there is no fallback to
         * other versions.
         */
        private final String _productName;
        private final int _majorVersion;
        private final int _minorVersion;
        
        /**
           database key constructor
        */
        public DatabaseKey(final String productName, final int majorVersion, final int minorVersion) {
            Util.log("DatabaseKey v3: " + productName + " " + majorVersion + "." + minorVersion);
            _productName = (productName == null) ? "" : productName;
            _majorVersion = majorVersion;
            _minorVersion = minorVersion;
        }
        
        /**
           alternate database key constructor
        */
        public DatabaseKey(final String key) {
            String productName = null;
            int majorVersion = 0;
            int minorVersion = 0;

            String[] keyParts = key.split("\\.");
            for (int i = 0; i < keyParts.length; i++) {
                String keyPart = keyParts[i].trim();
                switch (i) {
                case 0:
                    productName = keyPart;
                    break;
                case 1:
                    try {
                        majorVersion = Integer.parseInt(keyPart);
                    } catch (NumberFormatException e) {
                        Util.log(e + ": " + keyPart);
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        minorVersion = Integer.parseInt(keyPart);
                    } catch (NumberFormatException e) {
                        Util.log(e + ": " + keyPart);
                        e.printStackTrace();
                    }
                    break;
                }
            }
            Util.log("DatabaseKey v3: " + productName + " " + majorVersion + "." + minorVersion);
            _productName = (productName == null) ? "" : productName;
            _majorVersion = majorVersion;
            _minorVersion = minorVersion;
        }
        
        /**
         * Returns true if this key is equal to the that key
         * @param obj - the other key to compare to this key
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof DatabaseKey)) {
                return false;
            } else {
                DatabaseKey that = (DatabaseKey)obj;
                boolean result = this._productName.equals(that._productName)
                    && this._majorVersion == that._majorVersion
                    && this._minorVersion == that._minorVersion;

                Util.log("equals " + that + ": " + result);
                return result;
            }
        }
        
        /**
         * Returns a hash code value for the object
         */
        @Override
        public int hashCode() {
            // Consistent with equals; "x 1.2" and "x 2.1" share a hash but are still unequal.
            int result = this._productName.hashCode() + this._majorVersion + this._minorVersion;
            return result;
        }
        
        /**
         * Returns a String representation of this key
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(_productName);
            sb.append(' ');
            sb.append(_majorVersion);
            sb.append('.');
            sb.append(_minorVersion);

            return sb.toString();
        }
    }

    /**
     * part of DatabaseMap
     */
    public static final class DatabaseEntity {
        private final DatabaseKey key;
        private final TokenMap value;

        /**
           database value
        */
        public DatabaseEntity(final DatabaseKey key, final TokenMap value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * map of databases and their token maps
     */
    public static final class DatabaseMap {
        private final Map<DatabaseKey, TokenMap> map;

        /**
         * DatabaseMap constructor
         * @param entities - array of DatabaseEntity objects
         */
        public DatabaseMap(final TokenMapper.DatabaseEntity[] entities) {
            map  = new HashMap<DatabaseKey,TokenMap>();
            if (entities != null) {
                for (int i = 0; i < entities.length; i++) {
                    DatabaseEntity entity = entities[i];
                    map.put(entity.key, entity.value);
                }
            }
            Util.log("DatabaseMap instantiated with " + map.size() + " entries");
        }

        /**
         * Returns the token map for a key
         * @param key - DatabaseKey for which a token map is requested
         */
        public TokenMap get(DatabaseKey key) {
            TokenMap result = map.get(key);
            return result;
        }

        /**
         * Returns a String representation of this DatabaseMap
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            String sep = "";
            for (Iterator<Map.Entry<DatabaseKey, TokenMap>> iterator = map.entrySet().iterator();
                 iterator.hasNext();) {
                Map.Entry<DatabaseKey, TokenMap> entry = iterator.next();
                sb.append(sep);
                sep = ", ";
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
            }
            sb.append("]");

            return sb.toString();
        }
    }

    /**
     * A part of token map for a database
     */
    private static final class TokenEntity {
        /**
         * value is the token or regex text, replacement its substitute.
         */
        private final String type;
        private final String value;
        private final String replacement;

        /**
         * Constructor of a token entity for a database
         * @param type - "token" or "regex"
         * @param key - token
         * @param value - replacement
         */
        public TokenEntity(final String type, final String key, final String value) {
            this.type = type;
            this.value = key;
            this.replacement = value;
        }
    }

    /**
     * Regex replacement of tokens
     */
    private static final class Replacement {
        private final Pattern pattern;
        private final String replacement;

        /**
         * The constructor for regex objects
         * @param pattern - search pattern
         * @param replacement - replacement string
         */
        public Replacement(final Pattern pattern, final String replacement) {
            // Note that apply uses the pattern directly rather than execute, with the same effect.
            this.pattern = pattern;
            this.replacement = replacement;
        }

        /**
         * Performs the regex search/replace on a string
         * @param string - string to search/replace
         */
        public String execute(final String string) {
            Matcher matcher = pattern.matcher(string);
            return matcher.replaceAll(replacement);
        }
    }

    /**
     * Replacement map for a specific database
     */
    private static final class TokenMap {
        /**
         * Token keys are stored lower-case, so lookup by translate is case-insensitive; regex
         * entries run in list order.
         */
        private final Map<String,String> map = new HashMap<String,String>();
        private final List<Replacement> replacements = new ArrayList<Replacement>();

        /**
         * TokenMap constructor
         * @param entities - list of TokenEntity objects 
         */
        public TokenMap(final List<TokenEntity> entities) {
            // Entities of any other type are dropped. An invalid regex throws
            // PatternSyntaxException here, inside class initialization.
            if (entities != null) {
                for (TokenEntity entity : entities) {
                    if ("token".equalsIgnoreCase(entity.type)) {
                       map.put(entity.value.toLowerCase(), entity.replacement);
                    } else if ("regex".equalsIgnoreCase(entity.type)) {
                        Pattern pattern = Pattern.compile(entity.value);
                        Replacement replacement = new Replacement(pattern, entity.replacement);
                        replacements.add(replacement);
                    }
                }
            }
        }

        /**
         * Translates a symbol (String) into a replacement (String)
         * @param key - token to search for in the replacement map
         */
        public String translate(final String key) {
            // Unknown words are returned unchanged, with their original case.
            String value = map.get(key.toLowerCase());
            if (value == null) {
                return key;
            } else {
                Util.log("Translating " + key + " to " + value);
                return value;
            }
        }

        /**
         * Apply regex replacements to the input string
         * @param string - the string to be parsed by TokenMapper
         */
        public String apply(final String string) {
            String result = string;
            for (Replacement replacement : replacements) {
                Matcher matcher = replacement.pattern.matcher(result);
                result = matcher.replaceAll(replacement.replacement);
            }
            return result;
        }

        /**
         * Parses a string and returns a translated string
         * @param string - the string to be parsed by TokenMapper
         */
        public String parse(final String string) {
            // With no plain tokens, words are not scanned at all; regex results still pass through
            // because apply runs first.
            if (map.size() == 0) {
                return string;
            }
            char[] chars = string.toCharArray();
            boolean inQuote = false;
            char quote = 0;
            StringBuffer nameBuf = null;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (inQuote) {
                    if (c == quote) {
                        inQuote = false;
                    }
                    sb.append(c);
                } else if (nameBuf != null) {
                    // Words start with a letter; digits and '_' may follow it. Unlike ParameterMap, '.' ends a
                    // word, so "t.col" is translated as "t" and "col".
                    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                        || (nameBuf.length() > 0 && ((c >= '0' && c <= '9') || c == '_'))) {
                        nameBuf.append(c);
                    } else {
                        String name = nameBuf.toString();
                        nameBuf = null;
                        sb.append(translate(name));
                        switch (c) {
                            case '"':
                            case '\'':
                                inQuote = true;
                                quote = c;
                                sb.append(c);
                                break;
                            default:
                                sb.append(c);
                                break;
                        }
                    }
                } else {
                    switch (c) {
                        case '"':
                        case '\'':
                            inQuote = true;
                            quote = c;
                            sb.append(c);
                            break;
                        default:
                            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                                nameBuf = new StringBuffer();
                                nameBuf.append(c);
                            } else {
                                sb.append(c);
                            }
                            break;
                    }
                }
            }
            // A word at the end of the string is translated here, otherwise it would be dropped.
            if (nameBuf != null) {
                String name = nameBuf.toString();
                sb.append(translate(name));
            }
            return sb.toString();
        }

        /**
         * Returns a String representation of this TokenMap
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            String sep = "";
            sb.append("[");
            for (Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                 iterator.hasNext();) {
                Map.Entry<String, String> entry = iterator.next();
                sb.append(sep);
                sep = ", ";
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
            }
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * Private constructor; this class has only static members
     */
    private TokenMapper() {
    }
    
    /**
     * Parses a string and returns a translated string
     * @param string - the string to be parsed by TokenMapper
     * @param databaseMetaData - JDBC database metadata
     */
    public static String parse(final String string, final DatabaseMetaData databaseMetaData)
        throws SQLException {
        return parse(string,
                     databaseMetaData.getDatabaseProductName(),
                     databaseMetaData.getDatabaseMajorVersion(),
                     databaseMetaData.getDatabaseMinorVersion());
    }

    /**
     * Parses a string and returns a translated string
     * @param string - the string to be parsed by TokenMapper
     * @param productName - product name from DB metadata
     * @param majorVersion - major version from DB metadata
     * @param minorVersion - minor version from DB metadata
     */
    public static String parse(final String string,
                               final String productName,
                               final int majorVersion,
                               final int minorVersion) {
        // spaces in the product name are replaced with underscores to match the configured keys
        DatabaseKey dbKey = new DatabaseKey(productName.replaceAll(" ", "_"), majorVersion, minorVersion);

        Util.log("DatabaseKey " + dbKey + " instantiated");

        return parse(string, dbKey);
    }

    /**
     * Parses a string and returns a translated string
     * @param string - the string to be parsed by TokenMapper
     * @param dbKey - DatabaseKey object (product name / major version / minor version)
     */
    public static String parse(final String string, final DatabaseKey dbKey) {
        // Only the first 32 characters are logged, to keep the log short.
        Util.log("TokenMapper.parse " + ((string.length() > 32) ? string.substring(0, 32) + "..." : string));

        TokenMap tokenMap = databaseMap.get(dbKey);
        if (tokenMap == null) {
            Util.log("token map for " + dbKey + " not found, returning original string");
            return string;
        } else {
            Util.log("token map for " + dbKey + " was found, returning parsed string");
            // Regex replacements run first and the token pass works on their output, so
            // replacement text can itself be translated by tokens.
            return tokenMap.parse(tokenMap.apply(string));
        }
    }

    /**
     * Command-line entry: string, product name, major version, minor version
     */
    public static void main (String[] args) {
        // Expects four arguments; fewer throw ArrayIndexOutOfBoundsException, non-numeric versions
        // NumberFormatException.
        String parsedString = parse(args[0], args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]));
        System.out.println(parsedString);
    }
}
