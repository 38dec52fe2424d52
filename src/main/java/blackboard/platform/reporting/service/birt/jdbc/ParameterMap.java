/*
 * Rewrites a SQL command that mixes named parameters (:name) and plain ? markers into one that
 * uses only ?, and records which JDBC positions each parameter fills. Parsing happens once, in the
 * constructor. Afterwards get, getName and size read the distinct parameters in first-seen order,
 * numbered from 1. Two structures are kept in step: the list holds one Entry per distinct name
 * with its positions, and the map gives each name's index in that list.
 */
package blackboard.platform.reporting.service.birt.jdbc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ParameterMap {

    private final Map<String,Integer> map = new HashMap<String,Integer>();
    private final List<Entry> list = new ArrayList<Entry>();
    private final String parsedCommand;

    public ParameterMap(String command) {
        parsedCommand = parse(command);
    }

    /**
     * Copies the command one character at a time, handing out positions 1, 2, 3 and so on in order
     * of appearance. Example: "a = :x or b = ? or c = :x" becomes "a = ? or b = ? or c = ?", with
     * x at positions 1 and 3 and $unnamed1 at 2.
     */
    private String parse(String command) {
        char[] chars = command.toCharArray();
        boolean inQuote = false;
        char quote = 0;
        int paramIndex = 0;
        int unnamedIndex = 0;
        StringBuffer nameBuf = null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // Quoted text, closed by the same quote character that opened it, is copied as-is, so
            // ':x' or '?' inside a string literal is not a parameter.
            if (inQuote) {
                if (c == quote) {
                    inQuote = false;
                }
                sb.append(c);
            } else if (nameBuf != null) {
                // The first name character must be a letter; digits, '_' and '.' are accepted
                // only once the name has at least one character, so ":a1" is the name "a1".
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (nameBuf.length() > 0 && ((c >= '0' && c <= '9') || c == '_' || c == '.'))) {
                    nameBuf.append(c);
                } else {
                    // Any character that cannot extend the name ends it. The name takes the next
                    // position, a ? replaces it, and the ending character is then handled as at
                    // top level, so ":a,:b" yields two parameters. A colon followed by a
                    // non-letter gives a parameter with the empty name.
                    paramIndex++;
                    addName(paramIndex, nameBuf.toString());
                    sb.append('?');
                    nameBuf = null;
                    switch (c) {
                        case '"':
                        case '\'':
                            inQuote = true;
                            quote = c;
                            sb.append(c);
                            break;
                        case ':':
                            nameBuf = new StringBuffer();
                            break;
                        case '?':
                            paramIndex++;
                            addName(paramIndex, "$unnamed" + (++unnamedIndex));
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
                    case ':':
                        // The colon itself is dropped; the ? is written only once the name ends.
                        nameBuf = new StringBuffer();
                        break;
                    // Each bare ? gets its own generated name, $unnamed1, $unnamed2 and so on, so
                    // unnamed markers are never merged with each other.
                    case '?':
                        paramIndex++;
                        addName(paramIndex, "$unnamed" + (++unnamedIndex));
                        sb.append(c);
                        break;
                    default:
                        sb.append(c);
                        break;
                }
            }
        }
        // A name that runs to the end of the command is flushed here, because no later character
        // is left to end it.
        if (nameBuf != null) {
            paramIndex++;
            addName(paramIndex, nameBuf.toString());
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Returns the entry's live position list, not a copy, so addName can append to it.
     */
    private List<Integer> getParams(String name) {
        Integer nameIndex = map.get(name);
        if (nameIndex == null) {
            return null;
        }
        Entry entry = list.get(nameIndex.intValue());
        return entry.list;
    }

    /**
     * A repeated name adds its position to the existing entry and keeps that entry's place. A new
     * name appends an entry and records its list index in the map.
     */
    private void addName(int index, String name) {
        List<Integer> params = getParams(name);
        if (params == null) {
            params = new ArrayList<Integer>();
            map.put(name, Integer.valueOf(list.size()));
            list.add(new Entry(name, params));
        }
        params.add(Integer.valueOf(index));
    }

    public String getParsedCommand() {
        return parsedCommand;
    }

    public int size() {
        return list.size();
    }

    /**
     * number counts distinct parameters from 1, and an out-of-range number gives null; the result
     * is a fresh array of JDBC positions.
     */
    public int[] get(int number) {
        if (number < 1 || number > list.size()) {
            return null;
        } else {
            List<Integer> params = list.get(number - 1).list;
            int[] result = new int[params.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = params.get(i).intValue();
            }
            return result;
        }
    }

    public int[] get(String name) {
        List<Integer> params = getParams(name);
        if (params == null) {
            return null;
        } else {
            int[] result = new int[params.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = params.get(i).intValue();
            }
            return result;
        }
    }

    public String getName(int number) {
        if (number < 1 || number > list.size()) {
            return null;
        } else {
            return list.get(number - 1).name;
        }
    }

    /**
     * Returns the zero-based list index, one less than the number that get(int) and getName take.
     */
    public Integer find(String parameterName) {
        return map.get(parameterName);
    }

    /**
     * Empties both lookups but keeps the parsed command, so size() becomes 0 while
     * getParsedCommand() still returns the rewritten text.
     */
    public void clear() {
        map.clear();
        list.clear();
    }

    public static final class Entry {
        private final String name;
        private final List<Integer> list;

        public Entry(String name, List<Integer> list) {
            this.name = name;
            this.list = list;
        }
    }
}
