/*
 * Condition that is satisfied when the world's hasFlag accepts the stored flag mask. It also
 * provides a static helper that reads a whole text stream into lines.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class ResourceCondition implements Condition
{
    private GameWorld world;
    private byte mode;
    private byte flagMask;

    public ResourceCondition() {
    }

    // Reads the whole stream as UTF-8 and splits it at CRLF line breaks.
    public static String[] readLines(final InputStream inputStream) {
        String[] lines = null;
        try {
            // available() only sizes the initial buffers. The loop still reads until end of
            // stream, so a low estimate costs extra copies, not data.
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(inputStream.available());
            final byte[] buffer = new byte[Math.max(1024, inputStream.available())];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            byteArrayOutputStream.close();
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            final String text = new String(byteArray, "UTF-8");
            final Vector<String> lineList = new Vector<String>();
            int end;
            // For example, "a\r\nb\r\n" gives [a, b]: a trailing CRLF adds no empty line, an empty
            // line between two CRLFs is kept, and a bare LF stays inside its line.
            for (int start = 0; start < text.length(); start = end + 2) {
                if ((end = text.indexOf("\r\n", start)) == -1) {
                    end = text.length();
                }
                lineList.addElement(text.substring(start, end));
            }
            lines = new String[lineList.size()];
            lineList.copyInto(lines);
        }
        catch (UnsupportedEncodingException ex) {}
        catch (IOException ex) {
            // An unsupported encoding leaves the result null. An I/O error returns a single line
            // holding the exception message.
            lines = new String[] { ex.getMessage() };
        }
        return lines;
    }

    public ResourceCondition(final GameWorld world, final byte mode, final byte flagMask) {
        super();
        this.world = world;
        this.mode = 0;
        this.flagMask = flagMask;
    }

    public boolean isSatisfied() {
        return this.world.hasFlag(this.flagMask);
    }
}
