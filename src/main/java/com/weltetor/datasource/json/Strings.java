/*
 * Factories for annimon stream lambdas. One gives a predicate testing a fixed prefix. The other
 * gives a function that replaces every literal occurrence of one string, so replaced("root.", "")
 * maps "root.a.b" to "a.b".
 */
package com.weltetor.datasource.json;

import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;

public class Strings
{
    public static Predicate<String> startsWith(final String prefix)
    {
        return new Predicate<String>()
        {
            @Override
            public boolean test(String value)
            {
                return value.startsWith(prefix);
            }
        };
    }

    public static Function<String, String> replaced(final String from, final String to)
    {
        return new Function<String, String>()
        {
            @Override
            public String apply(String value)
            {
                return value.replace(from, to);
            }
        };
    }
}
