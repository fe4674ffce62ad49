/*
 * Casting and reflective construction helpers that return null instead of throwing when an object
 * has the wrong type or a class cannot be instantiated.
 */
package com.bradero.crosspromotion.implementation.utils;

public class ClassUtils
{
    @SuppressWarnings("unchecked")
	public static <T> T tryStrictCast( Object object, Class<T> clazz )
    {
        T result = null;
        
        if (object != null)
        {
            result = tryCast(object, clazz);
            // A non-null object of the wrong type is reported through Debug.assertion; null input
            // returns null with no report.
            Debug.assertion(result != null, "Can't cast from '%s' to '%s'", object.getClass(), clazz);
        }
        return result;
    }
    
    @SuppressWarnings("unchecked")
	public static <T> T tryCast( Object object, Class<T> clazz )
    {
        T result = null;
        
        if (object != null && clazz.isInstance(object))
        {
            result = (T) object;
        }
        return result;
    }
    
    public static <T> T tryNewInstance( Class<? extends T> clazz )
    {
        T instance = null;

        try
        {
            if (clazz != null)
                instance = clazz.newInstance();
        }
        catch (Exception ex)
        {
            Log.e("Unable to instantiate class: %s", clazz);
        }
        return instance;
    }
}
