/*
 * Wraps one value in a final field that cannot be reassigned.
 */
package com.allatra.commons.utils.rx;

public class Holder1<V>
{
    public final V var;

    public Holder1(V var)
    {
        this.var = var;
    }
}
