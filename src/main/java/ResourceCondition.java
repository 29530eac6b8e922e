import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class ResourceCondition implements Condition
{
    private GameWorld loader;
    private byte mode;
    private byte key;

    public ResourceCondition() {
    }

    // Reads the whole stream as UTF-8 and splits it at CRLF line breaks.
    public static String[] readLines(final InputStream inputStream) {
        String[] lines = null;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(inputStream.available());
            final byte[] array = new byte[Math.max(1024, inputStream.available())];
            int read;
            while ((read = inputStream.read(array)) != -1) {
                byteArrayOutputStream.write(array, 0, read);
            }
            byteArrayOutputStream.close();
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            final String s = new String(byteArray, "UTF-8");
            final Vector<String> vector = new Vector<String>();
            int end;
            for (int start = 0; start < s.length(); start = end + 2) {
                if ((end = s.indexOf("\r\n", start)) == -1) {
                    end = s.length();
                }
                vector.addElement(s.substring(start, end));
            }
            lines = new String[vector.size()];
            vector.copyInto(lines);
        }
        catch (UnsupportedEncodingException ex) {}
        catch (IOException ex2) {
            lines = new String[] { ex2.getMessage() };
        }
        return lines;
    }

    public ResourceCondition(final GameWorld loader, final byte mode, final byte key) {
        super();
        this.loader = loader;
        this.mode = 0;
        this.key = key;
    }

    public boolean isSatisfied() {
        return this.loader.hasFlag(this.key);
    }
}
