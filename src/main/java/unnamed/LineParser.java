package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the records CsvWriter writes: one record a line, fields separated by commas, a field in
 * double quotes may hold commas and doubled quotes. A backslash followed by the i-th of the escape
 * letters stands for the i-th of the escape characters; a backslash followed by any other
 * character stands for that character. Empty lines and lines that start with one of the comment
 * characters are skipped. Spaces are kept as they are.
 */
public class LineParser
{
    private final BufferedReader in;
    private final String escapeLetters;
    private final String escapeChars;
    private final String commentChars;

    public LineParser(BufferedReader in, String escapeLetters, String escapeChars, String commentChars)
    {
        this.in = in;
        this.escapeLetters = escapeLetters;
        this.escapeChars = escapeChars;
        this.commentChars = commentChars;
    }

    /** The fields of the next record, or null at the end of the input. */
    public String[] readFields() throws IOException
    {
        String line;
        do
        {
            line = in.readLine();
            if (line == null)
            {
                return null;
            }
        }
        while (line.length() == 0 || commentChars.indexOf(line.charAt(0)) >= 0);

        ArrayList fields = new ArrayList();
        StringBuffer field = new StringBuffer();
        boolean quoted = false;
        boolean fieldStart = true;
        for (int i = 0; i < line.length(); i++)
        {
            char c = line.charAt(i);
            if (fieldStart && c == '"')
            {
                quoted = true;
                fieldStart = false;
                continue;
            }
            fieldStart = false;
            if (c == '\\' && i + 1 < line.length())
            {
                char next = line.charAt(++i);
                int k = escapeLetters.indexOf(next);
                field.append(k >= 0 ? escapeChars.charAt(k) : next);
            }
            else if (quoted && c == '"')
            {
                // A doubled quote stands for one quote; a single one closes the field.
                if (i + 1 < line.length() && line.charAt(i + 1) == '"')
                {
                    field.append('"');
                    i++;
                }
                else
                {
                    quoted = false;
                }
            }
            else if (!quoted && c == ',')
            {
                fields.add(field.toString());
                field.setLength(0);
                fieldStart = true;
            }
            else
            {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return (String[])fields.toArray(new String[fields.size()]);
    }

    public void close() throws IOException
    {
        in.close();
    }
}
