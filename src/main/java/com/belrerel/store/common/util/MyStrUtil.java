/*
 * Tests whether a value counts as empty: null, a Number whose intValue is zero, "", or an empty
 * collection, map or array.
 */
package com.belrerel.store.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class MyStrUtil
{

	public static boolean isEmpty(Object obj)
	{
		if (obj == null) return true;
		// intValue truncates, so 0.5 also counts as empty.
		if (obj instanceof Number)
			return ((Number)obj).intValue() == 0;
		if (obj instanceof String)
			return obj == null || obj.equals("");
		if (obj instanceof Collection)
			return ((Collection)obj).isEmpty();
		if (obj instanceof Map)
			return ((Map)obj).isEmpty();
		if (obj.getClass().isArray())
			return Array.getLength(obj) == 0;
		else
			return false;
	}

}
