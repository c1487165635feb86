package unnamed;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Writes records of comma separated fields, one record a line, in the form LineParser reads back
 * (with the escape letters "nrtf" for "\n\r\t\f"). A backslash and the control characters \n, \r,
 * \t and \f are written as backslash escapes, so a record never spans two lines. A field that
 * holds a comma or a double quote, and a first field that is empty or starts with a comment
 * character (#, ; or !), is put in double quotes with each quote in it doubled.
 */
public class CsvWriter
{
    private static final String ESCAPE_LETTERS = "nrtf";
    private static final String ESCAPE_CHARS = "\n\r\t\f";
    private static final String COMMENT_CHARS = "#;!";

    private final BufferedWriter out;
    private boolean firstField = true;

    public CsvWriter(BufferedWriter out)
    {
        this.out = out;
    }

    /** Writes one field of the current record; null is written as an empty field. */
    public void writeField(String value) throws IOException
    {
        if (value == null)
        {
            value = "";
        }
        StringBuffer sb = new StringBuffer(value.length() + 8);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            int k = ESCAPE_CHARS.indexOf(c);
            if (k >= 0)
            {
                sb.append('\\').append(ESCAPE_LETTERS.charAt(k));
            }
            else if (c == '\\')
            {
                sb.append("\\\\");
            }
            else
            {
                sb.append(c);
            }
        }
        String text = sb.toString();
        boolean quote = text.indexOf(',') >= 0 || text.indexOf('"') >= 0
            || (firstField && (text.length() == 0 || COMMENT_CHARS.indexOf(text.charAt(0)) >= 0));

        if (!firstField)
        {
            out.write(',');
        }
        if (quote)
        {
            out.write('"');
            out.write(StringUtil.replace(text, "\"", "\"\""));
            out.write('"');
        }
        else
        {
            out.write(text);
        }
        firstField = false;
    }

    /** Ends the current record. */
    public void endRecord() throws IOException
    {
        out.write('\n');
        firstField = true;
    }

    /** Flushes what was written; the stream stays open for its owner to close. */
    public void finish() throws IOException
    {
        out.flush();
    }
}
