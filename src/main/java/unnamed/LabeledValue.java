/*
 * Pairs a key with display text, but equality and hash code go only by the display text. Two
 * values with different keys and the same text are equal, and equals also matches any other
 * object, such as a plain String, whose toString equals that text.
 */
package unnamed;

public class LabeledValue
{

    public LabeledValue()
    {
    }

    public LabeledValue(String key, String display)
    {
        this.key = key;
        this.display = display;
    }

    public final String getKey()
    {
        return key;
    }

    public final boolean equals(Object obj)
    {
        if(obj == null)
            return false;
        if(toString().equals(obj.toString()))
            return true;
        else
            return false;
    }

    public final int hashCode()
    {
        return toString().hashCode();
    }

    public final String toString()
    {
        return display;
    }

    protected String key;
    protected String display;
}
