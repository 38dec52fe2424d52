/*
 * Derives documentation samples by bean introspection for SelfDocumenting types. getSampleObjects
 * creates fresh instances of the runtime class and asks each one for a full and a minimum sample.
 * getSampleQueryString reads simple-typed bean properties of a sample into name=value pairs.
 * getSampleFields lists up to three such property names taken from this object. Every property
 * list comes from getProperties. It keeps readable String, Integer, Long or Boolean properties,
 * boxed or primitive, whose getter carries no JsonIgnore in its class, superclasses or interfaces.
 * Failures are printed to standard error and yield null instead of throwing.
 */
package blackboard.platform.rest.documentation;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Uses Java introspection to provide the sample fields in the documentation.
 * This is a backup for the sample fields provided by the getSampleObject().
 *
 * This is primarily used for complex objects.
 *
 */
public abstract class BaseSelfDocumentingType implements SelfDocumenting
{
    /**
     * The most property names getSampleFields will return.
     */
    private static final int INCLUDED_FIELD_COUNT = 3;
    /**
     * Property types allowed into query strings and sample fields. A property of any other type,
     * such as a nested object or a date, is dropped by getProperties.
     */
    private static final Set<Class<?>> QUERYSTRING_SUPPORTED_TYPES = new HashSet<Class<?>>(
            Arrays.asList(new Class<?>[] { String.class, Integer.class, Integer.TYPE, Long.class, Long.TYPE,
                    Boolean.class, Boolean.TYPE }));

    @Override
    public SelfDocumenting getSampleObject(String sampleType, Integer intention)
    {
        // This default gives no sample, so getSampleObjects and getSampleQueryString return null
        // unless a subclass overrides it.
        return null;
    }

    @Override
    public SelfDocumenting[] getSampleObjects(Integer intention)
    {
        SelfDocumenting[] result = null;
        try
        {
            // Each sample type is requested from its own fresh instance instead of this object.
            // This needs an accessible no-argument constructor; without one, the catch below
            // returns null.
            SelfDocumenting full = ((BaseSelfDocumentingType) this.getClass().newInstance())
                    .getSampleObject(SelfDocumenting.SAMPLE_TYPE_FULL, intention);
            SelfDocumenting min = ((BaseSelfDocumentingType) this.getClass().newInstance())
                    .getSampleObject(SelfDocumenting.SAMPLE_TYPE_MINIMUM, intention);

            // Both samples are kept only when they differ by identity and by equals. For example,
            // two equal samples collapse into a one-element array holding full.
            if (full != null && min != null && full != min && !full.equals(min))
            {
                result = new SelfDocumenting[] { full, min };
            }
            else
            {
                // With one sample missing, the array holds whichever is non-null, with full
                // preferred. With both missing, the result is null rather than an empty array.
                result = (full==null && min==null) ? null : new SelfDocumenting[] { full!=null ? full : min };
            }
        }
        catch (Exception e)
        {
            // Any exception is logged and leaves result null. This includes a failed instantiation
            // or a cast failure.
            System.err.println("Failed to get new instance for " + this.getClass().getName() + "(returning null)");
            e.printStackTrace(System.err);
        }

        return result;
    }

    @Override
    public String getSampleQueryString()
    {
        // Full is tried first. Minimum is used only when full is null.
        SelfDocumenting sample = getSampleObject(SelfDocumenting.SAMPLE_TYPE_FULL,
                SelfDocumenting.SampleObjectIntention.QUERYSTRING.getValue());
        if (sample == null)
        {
            sample = getSampleObject(SelfDocumenting.SAMPLE_TYPE_MINIMUM,
                    SelfDocumenting.SampleObjectIntention.QUERYSTRING.getValue());
        }

        String result = null;
        if (sample!=null)
        {
            try
            {
                List<PropertyDescriptor> properties = getProperties(sample);
                if (properties!=null && !properties.isEmpty())
                {
                    StringBuilder buf = new StringBuilder();
                    for (PropertyDescriptor property : properties)
                    {
                        // The getter is invoked reflectively. Null values are skipped, so no empty
                        // name= pairs appear.
                        Object value = property.getReadMethod().invoke(sample);
                        if (value!=null)
                        {
                            // The separator goes before every pair except the first.
                            if (buf.length()>0)
                            {
                                buf.append('&');
                            }
                            // Both name and value are escaped. For example, a property named a=b
                            // with value 5 becomes a%3Db=5.
                            buf.append(this.urlEncode(property.getName())).append("=").append(this.urlEncode(value.toString()));
                        }
                    }

                    // If every value is null the buffer stays empty, and the result stays null
                    // rather than an empty string.
                    if (buf.length()>0)
                    {
                        result = buf.toString();
                    }
                }
            }
            catch (IllegalAccessException | InvocationTargetException | IntrospectionException e)
            {
                // Only reflection and introspection failures are caught. The message is logged and
                // null is returned.
                String msg = String.format("Could not generate query string for %s (%s, %s)", this.getClass().getName(), e.getClass().getName(),
                        e.getMessage());
                System.err.println(msg);
            }
        }
        return result;
    }

    @Override
    public String[] getSampleFields()
    {
        String[] fields = null;
        try
        {
            // Unlike the query string, the fields come from this object itself, not a sample, and
            // no values are read.
            List<PropertyDescriptor> properties = getProperties(this);
            if (properties!=null && !properties.isEmpty())
            {
                List<String> fieldList = new ArrayList<String>();
                for (PropertyDescriptor property : properties)
                {
                    fieldList.add(property.getName());
                    // Collection stops at INCLUDED_FIELD_COUNT + 1 names. For example, six
                    // eligible properties give four names here, trimmed to three below.
                    if (fieldList.size()>INCLUDED_FIELD_COUNT)
                    {
                        break;
                    }
                }

                if (!fieldList.isEmpty())
                {
                    if (fieldList.size() > INCLUDED_FIELD_COUNT)
                    {
                        // Only the first INCLUDED_FIELD_COUNT names are kept. Three or fewer pass
                        // through unchanged in the else branch.
                        fields = fieldList.subList(0, INCLUDED_FIELD_COUNT).toArray(new String[INCLUDED_FIELD_COUNT]);
                    }
                    else
                    {
                        fields = fieldList.toArray(new String[fieldList.size()]);
                    }
                }
            }

        }
        catch (IntrospectionException e)
        {
            String msg = String.format("Could not generate sample fields for %s (%s, %s)", this.getClass().getName(), e.getClass().getName(),
                    e.getMessage());
            System.err.println(msg);
        }
        return fields;
    }

    /**
     * Converts the plain string into a URL encoded version of the string. This
     * is useful for creating a sample query string.
     *
     * @param input
     *            The raw string
     * @return A encoded string OR a null
     */
    protected String urlEncode(String input)
    {
        // Null input comes back as null. Only &, = and ? are escaped; spaces, # and non-ASCII
        // characters pass through unchanged.
        String result = input;
        if (input != null)
        {
            StringBuilder buf = new StringBuilder();
            for (char c : input.toCharArray())
            {
                switch (c)
                {
                    case '&':
                    {
                        buf.append("%26");
                        break;
                    }
                    case '=':
                    {
                        buf.append("%3D");
                        break;
                    }
                    case '?':
                    {
                        buf.append("%3F");
                        break;
                    }
                    default:
                    {
                        buf.append(c);
                        break;
                    }
                }
            }
            result = buf.toString();
        }
        return result;
    }

    private List<PropertyDescriptor> getProperties(Object sample) throws IntrospectionException
    {
        List<PropertyDescriptor> result = new ArrayList<PropertyDescriptor>();
        // Introspection runs on the runtime class, so getClass() shows up as a property named
        // class. Its type, Class, is not in the allowed set, so it is dropped.
        PropertyDescriptor[] properties = Introspector.getBeanInfo(sample.getClass()).getPropertyDescriptors();
        if (properties != null && properties.length != 0)
        {
            for (PropertyDescriptor property : properties)
            {
                Method readMethod = property.getReadMethod();
                // A property needs a getter, an allowed type and no JsonIgnore on that getter
                // across the hierarchy. Properties with only a setter are excluded.
                if (readMethod!=null && QUERYSTRING_SUPPORTED_TYPES.contains(property.getPropertyType()) && !isAnnotationPresent(readMethod, JsonIgnore.class))
                {
                    result.add(property);
                }
            }
        }
        return result;
    }

    /**
     * It seems that the {@link Method#isAnnotationPresent(Class)} may not do an inspection
     * of implemented interfaces and also the super class of an implementation. So this method
     * is used to tie a method with the Annotation class and concrete with interfaces
     * describing that concrete class.
     *
     * @param suppliedMethod The method that will be tested to determine if the annotation
     *                           is present
     * @param annotationClass The class of the {@link Annotation} that we're looking for
     * @return true if the method is annotated with the annotation class
     * @throws SecurityException
     */
    private boolean isAnnotationPresent(Method suppliedMethod, Class<? extends Annotation> annotationClass) throws SecurityException
    {
        // The direct check comes first. The hierarchy search runs only when the declared method
        // lacks the annotation.
        boolean result = suppliedMethod.isAnnotationPresent(annotationClass);

        if (!result)
        {
            List<Class<?>> classes = new ArrayList<Class<?>>();

            Class<?> suppliedClass = suppliedMethod.getDeclaringClass();
            // Superclasses are searched before interfaces, nearest first. Interfaces declared on
            // those superclasses are not added, only those of the declaring class and their
            // super-interfaces.
            addSuperClasses(classes, suppliedClass);
            addInterfaceClasses(classes, suppliedClass);

            for (Class<?> cl : classes)
            {
                try
                {
                    // getMethod finds only public methods with the same name and parameter types,
                    // including inherited ones. So a listed class can resolve to a method declared
                    // further up its chain.
                    result = cl.getMethod(suppliedMethod.getName(), suppliedMethod.getParameterTypes()).isAnnotationPresent(
                                annotationClass);
                    if (result)
                    {
                        break;
                    }
                }
                catch (NoSuchMethodException ex)
                {
                    // not found
                }
            }
        }

        return result;
    }

    private void addSuperClasses(List<Class<?>> classes, Class<?> suppliedClass)
    {
        Class<?> superClass = suppliedClass.getSuperclass();
        while (superClass != null)
        {
            // The walk continues up to and including Object.
            classes.add(superClass);
            superClass = superClass.getSuperclass();
        }
    }

    private void addInterfaceClasses(List<Class<?>> classes, Class<?> suppliedClass)
    {
        for (Class<?> interfac : suppliedClass.getInterfaces())
        {
            classes.add(interfac);
            // Super-interfaces are added depth-first. An interface reached by two paths is listed
            // twice, which only repeats a lookup.
            addInterfaceClasses(classes, interfac);
        }
    }
}
