package blackboard.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Common operations on Collection
 */

public class CollectionUtils
{

    /**
     * Create an index map for an array of objects using the specified acess
     * method to identify the unique key for each object. <p> If multiple
     * objects share the same key, only the last object is retained.
     *
     * @param array array of objects to be indexed
     * @param keyMethod name of method used to get the map key for the object
     * @return map of the objects
     * @throws NoSuchMethodException Method mentioned in keyMethod was not
     * found.
     * @throws IllegalAccessException Invoking the object.m(p..) failed.
     * @throws InvocationTargetException Exception thrown in the the called
     * method m(p..) call. The exception that is actually thrown is the target
     * exception
     */
    public static Map<Object, Object> index(Object[] array, String keyMethod) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
	return index(array, keyMethod, new HashMap<Object, Object>());
    }

    /**
     * Create an index map for an array of objects using the specified acess
     * method to identify the unique key for each object. Loads the resulting
     * records into the given map.
     *
     * If multiple objects share the same key, only the last object is retained.
     *
     * @param array array of objects to be indexed
     * @param keyMethod name of method used to get the map key for the object
     * @param map the map into which the records shold be loaded. The records
     * are appended to any that existed in the map on entry.
     * @return map of the objects
     * @throws NoSuchMethodException Method mentioned in keyMethod was not
     * found.
     * @throws IllegalAccessException Invoking the object.m(p..) failed.
     * @throws InvocationTargetException Exception thrown in the the called
     * method m(p..) call. The exception that is actually thrown is the target
     * exception
     */
    public static Map<Object, Object> index(Object[] array, String keyMethod, Map<Object, Object> map) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
	Collection<Object> collection = Arrays.asList(array);
	return index(collection, keyMethod, map);

    }

    /**
     * Create an index map for a collection of objects using the specified acess
     * method to identify the unique key for each object. <p> If multiple
     * objects share the same key, only the last object is retained.
     *
     * @param collection collection of objects to be indexed
     * @param keyMethod name of method used to get the map key for the object
     * @return map of the objects
     * @throws NoSuchMethodException Method mentioned in keyMethod was not
     * found.
     * @throws IllegalAccessException Invoking the object.m(p..) failed.
     * @throws InvocationTargetException Exception thrown in the the called
     * method m(p..) call. The exception that is actually thrown is the target
     * exception
     */
    public static Map<Object, Object> index(Collection<Object> collection, String keyMethod) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
	return index(collection, keyMethod, new HashMap<Object, Object>());
    }

    /**
     * Create an index map for a collection of objects using the specified acess
     * method to identify the unique key for each object. Loads the resulting
     * records into the given map.
     *
     *
     * If multiple objects share the same key, only the last object is retained.
     *
     * @param collection collection of objects to be indexed
     * @param keyMethod name of method used to get the map key for the object
     * @param aMap the map into which the records shold be loaded. The records
     * are appended to any that existed in the map on entry.
     * @return map of the objects
     * @throws NoSuchMethodException Method mentioned in keyMethod was not
     * found.
     * @throws IllegalAccessException Invoking the object.m(p..) failed.
     * @throws InvocationTargetException Exception thrown in the the called
     * method m(p..) call. The exception that is actually thrown is the target
     * exception
     */
    public static Map<Object, Object> index(Collection<Object> collection, String keyMethod, Map<Object, Object> aMap) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {

	// A null map is replaced by a new HashMap; otherwise the caller's map is filled and returned.
	Map<Object, Object> map = aMap;
	// allocate map if necessary
	if (null == map)
	    map = new HashMap<Object, Object>();


	Iterator<Object> i = collection.iterator();


	while (i.hasNext())
	{
	    Object o = i.next();
	    // Null elements throw NullPointerException; the method is looked up on each element's own
	    // runtime class.
	    Class c = o.getClass();
	    // TODO: cache lookups.
	    Method m = c.getMethod(keyMethod, (Class[]) null);
	    // A later element with an equal key replaces the earlier one; a null key is allowed by
	    // HashMap.
	    map.put( (Object) m.invoke(o, (Object[]) null), (Object) o);
	}

	return map;
    }

    /**
     * Tests if the given collection is empty.
     *
     * @param collection
     * @return true if the collection is empty, false otherwise
     */
    public static boolean isEmpty(Collection collection)
    {
	// Null counts as empty.
	return collection == null || collection.isEmpty();
    }

    /**
     * Tests if the given collection is not empty.
     *
     * @param collection
     * @return true if the collection is not empty, false otherwise
     */
    public static boolean notEmpty(Collection collection)
    {
	return !isEmpty(collection);
    }

    /**
     * Splits a list into consecutive groups of at most groupSize elements, in order; the last group
     * may be smaller.
     *
     * @param list the list to split
     * @param groupSize the largest size of a group
     * @return the groups
     */
    public static <T> List<List<T>> splitListIntoGroups(List<T> list, int groupSize)
    {
	List<List<T>> groups = new ArrayList<List<T>>();
	for (int i = 0; i < list.size(); i += groupSize)
	{
	    groups.add(new ArrayList<T>(list.subList(i, Math.min(i + groupSize, list.size()))));
	}
	return groups;
    }

}
