/*
 * Pair of two values held in final fields.
 */
package com.allatra.commons.utils.rx;

public class Holder2<V1, V2>
{
    public final V1 var1;
    public final V2 var2;

    public Holder2(V1 var1, V2 var2)
    {
        this.var1 = var1;
        this.var2 = var2;
    }

    @Override
    public String toString()
    {
        // Prints each value's class simple name and hex hash code rather than its contents, and
        // needs both values non-null.
        return String.format("Holder2{var1=%s[%s], var2=%s[%s]}",
                var1.getClass().getSimpleName(), Integer.toHexString(var1.hashCode()),
                var2.getClass().getSimpleName(), Integer.toHexString(var2.hashCode()));
    }
}
