package Sav.Processor;

/** Splits a name into runs of one character class, the tokens that Concept.equip encodes. */
class TokenReader {
    String string;
    int mark;
    int pos;
    int end;

    TokenReader(String string, int mark) {
        this.string = string;
        this.mark = mark;
    }

    boolean hasNext() {
        return mark != 0 || end < string.length();
    }

    /**
     * Returns the class mark of the next run, whose characters are then pos..end-1. A leading
     * mark (36 or 52) comes first and takes the '"' or '$' that toString writes back for it.
     */
    int next() {
        pos = end;
        if (mark != 0) {
            int token = mark;
            mark = 0;
            end = 1;
            return token;
        }
        int token = classOf(string.charAt(pos));
        end = pos + 1;
        while (end < string.length() && classOf(string.charAt(end)) == token)
            end++;
        return token;
    }

    /** The class of a character, as Concept.toString decodes it. */
    static int classOf(char ch) {
        if (ch < 0x20) return 40;
        if (ch < 0x40) return 33;
        if (ch < 0x60) return 34;
        if (ch < 0x80) return 35;
        if (ch >= 0xC0 && ch < 0xE0) return 44;
        if (ch >= 0xE0 && ch < 0x100) return 45;
        if (ch < 0x400) return 41;
        if (ch < 0x8000) return 42;
        return 43;
    }
}
