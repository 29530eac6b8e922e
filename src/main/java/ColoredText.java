/**
 * Stores text as two parallel arrays, one of characters and one of palette indices, parsed from a
 * string in which '$' plus a digit changes the color of the characters after it. Callers read a
 * character or its resolved color by index. splitLines cuts the text into fixed-width pieces
 * through cutOff, and each piece carries its slice of both arrays.
 */
public final class ColoredText {
    private char[] chars;
    private byte[] colors;
    /**
     * Indexed by the digit that follows '$', so the digit d selects entry d; there are five
     * entries, indices 0 to 4.
     */
    private static int[] PALETTE = new int[]{16777215, 0, 16711680, 16776960, 15500800};

    /**
     * Leaves both arrays null; cutOff fills them before returning the new instance.
     */
    private ColoredText() {
    }

    public ColoredText(String text) {
        char[] source = text.toCharArray();
        // Both scratch arrays take the full input length because markers only remove characters.
        // For "a$2bc", count ends at 3, with chars "abc" and colors [0,2,2].
        char[] plain = new char[text.length()];
        byte[] colorIndices = new byte[text.length()];
        byte color = 0;
        int count = 0;

        // '$' followed by a digit selects the palette color for the following characters
        for(int i = 0; i < source.length; ++i) {
            if (source[i] == '$') {
                ++i;
                // Subtracting 48, the code of '0', turns the digit character into its index;
                // neither the marker nor the digit is copied.
                color = (byte)(source[i] - 48);
            } else {
                plain[count] = source[i];
                colorIndices[count] = color;
                ++count;
            }
        }

        // Trims the scratch arrays to the count of kept characters.
        this.chars = new char[count];
        this.colors = new byte[count];
        System.arraycopy(plain, 0, this.chars, 0, count);
        System.arraycopy(colorIndices, 0, this.colors, 0, count);
    }

    public final int colorAt(int index) {
        return PALETTE[this.colors[index]];
    }

    public final char charAt(int index) {
        return this.chars[index];
    }

    public final int length() {
        return this.chars.length;
    }

    public final ColoredText[] splitLines(int lineLength) {
        // Rounds up: 10 characters at width 4 give 2 lines plus a remainder of 2, so 3 lines
        // covering 0-4, 4-8 and 8-10.
        int lineCount = this.chars.length / lineLength;
        if (this.chars.length % lineLength != 0) {
            ++lineCount;
        }

        // Empty text still yields one line holding a single space.
        if (lineCount == 0) {
            return new ColoredText[]{new ColoredText(" ")};
        } else {
            ColoredText[] lines = new ColoredText[lineCount];
            int line = 0;

            for(int start = 0; start < this.chars.length; start += lineLength) {
                lines[line++] = this.cutOff(start, Math.min(start + lineLength, this.chars.length));
            }

            return lines;
        }
    }

    private ColoredText cutOff(int start, int end) {
        ColoredText part = new ColoredText();
        // An end before start is read as "to the end of the text".
        if (end < start) {
            end = this.chars.length;
        }

        if (end > this.chars.length) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            int length = end - start;
            part.colors = new byte[length];
            part.chars = new char[length];
            System.arraycopy(this.colors, start, part.colors, 0, length);
            System.arraycopy(this.chars, start, part.chars, 0, length);
            return part;
        }
    }

    public final String toString() {
        return new String(this.chars);
    }
}
