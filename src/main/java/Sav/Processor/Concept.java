/*
 * Converts names and numbers to and from a linked chain of Trace nodes. A head node carries a
 * level count, and each later node holds either a notation mark above 31 or a payload of 31 or
 * less. Text enters through construct, which sends numeric forms to equipNumber and equipDigits
 * and other text to equipString and equip. toString walks the chain back to text and caches it in
 * string. Compound concepts join two chains with a blank (56) or ':' (57) connector, normal counts
 * the ':' connectors into the head mark, and analyse, the accessors and compareTo split or order
 * concepts at those connectors.
 */
package Sav.Processor;

import java.util.StringTokenizer;

public class Concept implements Cloneable {

    /**
     * Cached text form, set from the input by equipString or joined in construct; otherwise
     * toString fills it lazily and then returns it unchanged.
     */
    String string;

    /**
     * Decoded integer part; -1 means not yet known, so toInteger decodes it from the chain on
     * first use.
     */
    int integer = -1;

    /**
     * Fraction digits with trailing zeros dropped; toInteger clears and rebuilds it while integer
     * is still -1.
     */
    String fraction;

    /**
     * Head of the chain. After normal runs, its own mark holds the count of ':' connectors; a
     * negative mark means that count is still to be computed.
     */
    Trace identifier;

    /**
     * Parts of a ':' compound, filled by analyse or, when the joined head marks allow, by
     * construct; the accessors wrap each one in a new Concept.
     */
    Trace classDefn;
    Trace classMean;
    Trace className;
    Trace classValue;

    /**
     * Number of ':' connectors, as counted by normal or summed in construct.
     */
    int classLevel;

    /**
     * Empty concept: a lone head with mark 0, so isNone is true and toString yields an empty
     * string.
     */
    public Concept() {
        identifier = new Trace(0);
    }

    /**
     * Computes classLevel through countClassLevel on the clone, not on the given trace.
     */
    public Concept(Trace trace) {
        identifier = (Trace) trace.clone();
        classLevel = countClassLevel(identifier);
    }

    public Concept(String string) {
        construct(string);
    }

    /**
     * Picks the parser from the leading characters. For example, "$12" (a '$' then a digit) and
     * "#7" go to equipNumber, while "$Ab", "12" and "abc" go to equipString; null or empty input
     * gives a bare head.
     */
    void construct(String string) {
        if (string == null || string.equals("")) {
            identifier = new Trace(0);
            return;
        }
        // Names longer than PN.MAX_NAME_LENGTH are refused before any parsing.
        int length = string.length();
        if (length > PN.MAX_NAME_LENGTH)
            throw new NonRecognizableNameException(
                    decrypt("") + PN.MAX_NAME_LENGTH + "");
        char lead = string.charAt(0);
        boolean equipNumber = false;
        if (lead == '$' && length > 1) {
            char second = string.charAt(1);
            if (second >= '0' && second <= '9')
                equipNumber = true;
        } else if (lead == '#' && length > 1)
            equipNumber = true;
        if (equipNumber) {
            equipNumber(string);
            return;
        }
        equipString(string);
    }

    /**
     * Builds a number with no fraction; equipNumber rejects negative values.
     */
    public Concept(int integer) {
        this(integer, "");
    }

    public Concept(int integer, String fraction) {
        equipNumber(integer, fraction);
    }

    /**
     * Skips the lead-character checks of construct. With setNumber the text is parsed as a number,
     * where a leading '$' or '#' still applies; otherwise it is parsed as text.
     */
    public Concept(String string, boolean setNumber) {
        if (string.length() > PN.MAX_NAME_LENGTH)
            throw new NonRecognizableNameException(
                    decrypt("") + PN.MAX_NAME_LENGTH + "");
        if (setNumber) {
            equipNumber(string);
            return;
        }
        equipString(string);
    }

    void equipNumber(String string) {
        char base = '\0';
        if (string.length() > 0)
            base = string.charAt(0);
        if (base == '$') {
            equipDigits(string.substring(1));
            Trace trace = new Trace(0);
            // Prepends a fresh head, so the former head becomes the first node and is marked
            // PN.SPECIFIC ahead of the number nodes. For "$12" the chain is: head, specific node,
            // then the number node for 12.
            trace.next = identifier;
            identifier = trace;
            identifier.next.mark = PN.SPECIFIC;
            return;
        }
        if (base == '#') {
            equipDigits(string.substring(1));
            return;
        }
        equipDigits(string);
    }

    /**
     * Splits at the last '.', parses the part before it as an int and hands both parts to
     * equipNumber. For "3.50", point is 1, so integer is 3 and fraction is "50". "5." gives the
     * fraction "", while ".5" and "" are rejected.
     */
    void equipDigits(String string) {
        int length = string.length();
        if (length == 0)
            throw new NonRecognizableNumberException(decrypt(""));
        String fraction = "";
        int point = string.lastIndexOf('.');
        if (point == 0)
            throw new NonRecognizableNumberException(decrypt(""));
        if (point > 0) {
            fraction = string.substring(point + 1);
            length = point;
        }
        int integer = 0;
        try {
            // Non-numeric or overflowing text becomes a NonRecognizableNumberException that
            // carries the parser's message and Integer.MAX_VALUE.
            integer = Integer.parseInt(string.substring(0, length));
        } catch (NumberFormatException exception) {
            throw new NonRecognizableNumberException(
                    exception.getMessage() + decrypt(
                            "") + Integer.MAX_VALUE + "");
        }
        equipNumber(integer, fraction);
    }

    /**
     * Builds the number chain: a head, then a node made from the integer with 31 and 5 and marked
     * PN.NUMBER, then, when fraction digits remain, a node made from the fraction characters
     * appended after the last node.
     */
    void equipNumber(int integer, String fraction) {
        int length = fraction.length();
        char fract[] = new char[length];
        fraction.getChars(0, length, fract, 0);
        // Only digits survive. After trimming, more than PN.MAX_FRACTION_LENGTH digits or any
        // non-digit raises NonRecognizableNumberException. For example, "500" trims to "5", and
        // "000" trims to "".
        if (length > 0) {
            // drop trailing zeros of the fraction
            while (length > 0)
                if (fract[length - 1] == '0') --length;
                else break;
            if (length > 0) {
                if (length > PN.MAX_FRACTION_LENGTH)
                    throw new NonRecognizableNumberException(decrypt(""));
                for (int i = 0; i < length; i++)
                    if (fract[i] < '0' || fract[i] > '9')
                        throw new NonRecognizableNumberException(decrypt("")
                        );
                fraction = new String(fract, 0, length);
            } else fraction = "";
        }
        if (integer < 0 || integer > Integer.MAX_VALUE)
            throw new NonRecognizableNumberException(decrypt(""));
        this.integer = integer;
        this.fraction = fraction;
        identifier = new Trace(0);
        identifier.next = new Trace(integer, 31, 5);
        identifier.next.mark = PN.NUMBER;
        // Uses the trimmed length: fract still holds the untrimmed characters, but only the first
        // length of them are passed on.
        if (length > 0) {
            Trace last = identifier.getLast();
            last.next = new Trace(33, fract, length, 31);
        }
    }

    /**
     * Chooses the first mark for equip and fixes the cached text. A leading '"' uses mark 36:
     * '"abc' caches '"abc"', while '"abc"' feeds '"abc' to equip, so the closing quote is never
     * encoded. A leading apostrophe works the same way but keeps mark 0.
     */
    void equipString(String string) {
        int mark = 0;
        this.string = string;
        char base = '\0';
        int length = string.length();
        if (length > 0)
            base = string.charAt(0);
        if (base == '"') {
            if (length == 1) this.string = decrypt("");
            else if (string.charAt(length - 1) != '"') this.string += '"';
            else string = string.substring(0, length - 1);
            equip(36, string);
            return;
        }
        if (base == '\'') {
            if (length <= 1) {
                equip(mark, string);
                return;
            }
            if (string.charAt(length - 1) != '\'') this.string += '\'';
            else string = string.substring(0, length - 1);
            equip(mark, string);
            return;
        }
        // A '$' followed only by ASCII letters, such as "$Ab" or a lone "$", gets mark 52; "$a1"
        // stops the scan early and keeps mark 0.
        if (base == '$') {
            int index = 1;
            while (index < length) {
                char element = string.charAt(index);
                if ((element < 'A' || (element > 'Z' && element < 'a')) ||
                    element > 'z')
                    break;
                ++index;
            }
            if (index == length) mark = 52;
        }
        equip(mark, string);
    }

    /**
     * Reads tokens from TokenReader. Each token becomes a mode node, and the characters from
     * reader.pos up to reader.end become payload nodes in that mode. The local cursor shadows the
     * field so that new nodes are appended at the tail.
     */
    void equip(int mark, String string) {
        this.identifier = new Trace(0);
        Trace identifier = this.identifier;
        TokenReader reader = new TokenReader(string, mark);
        while (reader.hasNext()) {
            int token = reader.next();
            identifier.next = new Trace(token);
            identifier = identifier.next;
            int pointer = reader.pos;
            char ch;
            int encode;
            switch (token) {
                case 33:
                case 34:
                case 35:
                    // runs of blanks are kept as a single one
                    encode = '!';
                    while (pointer < reader.end) {
                        char element = string.charAt(pointer++);
                        // encode starts at '!', which is above blank, so the first blank of a run
                        // is kept and later ones are skipped. Each stored payload is the
                        // character's low 5 bits.
                        if (element <= ' ' && encode <= ' ') continue;
                        encode = element;
                        identifier.next = new Trace(element & 0x1F);
                        identifier = identifier.next;
                    }
                    break;
                // Modes 44 and 45 store the distance from 0xC0 or 0xE0, which toString adds back.
                case 44:
                case 45:
                    encode = 0xC0;
                    if (token == 45) encode = 0xE0;
                    while (pointer < reader.end) {
                        ch = string.charAt(pointer++);
                        int element = (int) ch - encode;
                        identifier.next = new Trace(element);
                        identifier = identifier.next;
                    }
                    break;
                // Fallthrough emits 4, 3, 2 or 1 nodes for modes 43 down to 40, highest bits
                // first. For example, 'A' (0x41) in mode 41 gives 2, then 1.
                case 40:
                case 41:
                case 42:
                case 43:
                    // each character is split into 5-bit traces
                    while (pointer < reader.end) {
                        ch = string.charAt(pointer++);
                        switch (token) {
                            case 43:
                                identifier.next = new Trace(ch >> 15 & 0x1F);
                                identifier = identifier.next;
                            case 42:
                                identifier.next = new Trace(ch >> 10 & 0x1F);
                                identifier = identifier.next;
                            case 41:
                                identifier.next = new Trace(ch >> 5 & 0x1F);
                                identifier = identifier.next;
                            case 40:
                                identifier.next = new Trace(ch & 0x1F);
                                identifier = identifier.next;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public String toString() {
        return toString(identifier);
    }

    /**
     * Returns the cached string if one is set. Otherwise it rebuilds the text in two passes and
     * caches it, including "" for a chain that holds only a head.
     */
    String toString(Trace identifier) {
        if (string != null) return string;
        if (identifier.next == null) {
            string = "";
            return string;
        }
        // The first pass sizes the buffer: one slot per node, an extra slot for marks 36 and 33,
        // and PN.MAX_NUMBER_LENGTH + 1 for a whole run of number payloads.
        int length = 0;
        for (Trace trace = identifier.next; trace != null;
                trace = trace.next) {
            if (trace.mark == 37) {
                // skip the digits of the number
                while (trace.next != null && trace.next.mark <= 31)
                    trace = trace.next;
                length += PN.MAX_NUMBER_LENGTH + 1;
            } else {
                ++length;
                if (trace.mark == 36 || trace.mark == 33) ++length;
            }
        }
        char chars[] = new char[length];
        int pos = 0;
        // prevMark is the current decoding mode. It starts at 35, so payloads not preceded by any
        // mark decode as 0x60 | payload; for example, 1 becomes 'a'.
        int prevMark = 35;
        boolean quote = false, prime = false;
        for (Trace trace = identifier.next; trace != null;
                trace = trace.next) {
            // Marks switch the mode. Connectors 56 and 57 first close any open '"' or apostrophe,
            // then emit ' ' or ':' and reset the mode to 35.
            if (trace.mark > 31) {
                if (trace.mark >= 56) {
                    if (prime) {
                        chars[pos++] = '"';
                        prime = false;
                    } else if (quote) {
                        chars[pos++] = '\'';
                        quote = false;
                    }
                    if (trace.mark == 57) chars[pos++] = ':';
                    else if (trace.mark == 56) chars[pos++] = ' ';
                    prevMark = 35;
                    continue;
                }
                if (trace.mark == 36) {
                    chars[pos++] = '"';
                    prime = true;
                } else if (trace.mark == 37) {
                    // A number emits '#' only right after a blank; mark 52 emits '$'.
                    if (pos > 0 && chars[pos - 1] == ' ')
                        chars[pos++] = '#';
                } else if (trace.mark == 52)
                    chars[pos++] = '$';
                prevMark = trace.mark;
                continue;
            }
            char ch;
            // Payloads decode by mode. Modes 33, 34 and 35 OR in 0x20, 0x40 or 0x60 (payload 1
            // gives '!', 'A' or 'a'); modes 44 and 45 add 192 or 224; modes 40 to 43 rebuild one
            // character from 1 to 4 nodes by falling through.
            switch (prevMark) {
                case 33:
                    ch = (char) (0x20 | trace.mark);
                    chars[pos++] = ch;
                    // An apostrophe outside a '"' string opens a quote, which the next connector
                    // or the end closes.
                    if (ch == '\'' && !prime) quote = true;
                    break;
                case 34:
                    ch = (char) (0x40 | trace.mark);
                    chars[pos++] = ch;
                    break;
                case 35:
                    ch = (char) (0x60 | trace.mark);
                    chars[pos++] = ch;
                    break;
                // Joins consecutive payloads as 5-bit groups, most significant first: nodes 1 then
                // 4 give (1 << 5) | 4 = 36. A following mark 33 emits '.', after which the
                // fraction digits decode in mode 33 as 0x20 | payload.
                case 37: {
                    int number = trace.mark;
                    while (trace.next != null && trace.next.mark <= 31) {
                        trace = trace.next;
                        number = (number << 5) | trace.mark;
                    }
                    String str = Integer.toString(number);
                    int strl = str.length();
                    str.getChars(0, strl, chars, pos);
                    pos += strl;
                    if (trace.next != null && trace.next.mark == 33)
                        chars[pos++] = '.';
                    break;
                }
                case 44:
                    ch = (char) (trace.mark + 192);
                    chars[pos++] = ch;
                    break;
                case 45:
                    ch = (char) (trace.mark + 224);
                    chars[pos++] = ch;
                    break;
                case 43:
                    chars[pos] |= (char) (trace.mark << 15);
                    trace = trace.next;
                case 42:
                    chars[pos] |= (char) (trace.mark << 10);
                    trace = trace.next;
                case 41:
                    chars[pos] |= (char) (trace.mark << 5);
                    trace = trace.next;
                case 40:
                    chars[pos] |= (char) trace.mark;
                    pos++;
                    break;
                default:
                    break;
            }
        }
        // Closes a quote that is still open at the end.
        if (prime) chars[pos++] = '"';
        else if (quote) chars[pos++] = '\'';
        string = String.valueOf(chars, 0, pos);
        return string;
    }

    /**
     * Normalises the chain if needed and returns the count held in the head mark.
     */
    static int countClassLevel(Trace identifier) {
        normal(identifier);
        return identifier.mark;
    }

    /**
     * Runs only when the head mark is negative. It walks the chain, unlinks any mark equal to the
     * last notation mark, counts ':' connectors, and inserts an explicit mode 35 node after any
     * connector that is followed directly by payload. The count then replaces the head mark, so
     * later calls return at once.
     */
    static void normal(Trace trace) {
        if (trace.mark >= 0) return;
        int level = 0;
        int preMark = -1;
        Trace previous = trace;
        Trace current = previous.next;
        while (current != null) {
            if (current.mark == preMark) {
                // drop a repeated notation mark
                previous.next = current.next;
            } else {
                previous = current;
                if (current.mark > 31) {
                    if (current.mark < 56)
                        preMark = current.mark;
                    else {
                        if (current.mark == 57) ++level;
                        if (current.next == null) break;
                        // After a connector followed by a mark, preMark becomes -1, so that mark
                        // is not taken as a repeat.
                        if (current.next.mark <= 31) {
                            preMark = 35;
                            Trace litTerm = current.next;
                            previous.next = new Trace(preMark);
                            previous = previous.next;
                            previous.next = litTerm;
                        } else preMark = -1;
                    }
                }
            }
            current = previous.next;
        }
        trace.mark = level;
    }

    /**
     * Compares the chains through Trace.equals. Because it takes a Concept, it is an overload;
     * calls typed as Object reach Object.equals instead.
     */
    public boolean equals(Concept concept) {
        return identifier.equals(concept.identifier);
    }

    /**
     * Returns the cached integer when known. Otherwise it decodes the integer from a chain whose
     * first node has mark 37 using toInteger(31, 5), then collects the payloads after the next
     * mark 33 as fraction characters 0x20 | payload. Any other chain gives -1 and leaves fraction
     * empty.
     */
    public int toInteger() {
        if (integer >= 0) return integer;
        fraction = "";
        Trace current = identifier.next;
        if (current == null || current.mark != 37) return -1;
        integer = current.toInteger(31, 5);
        current = current.next;
        while (current != null && current.mark != 33)
            current = current.next;
        if (current == null) return integer;
        StringBuffer buffer = new StringBuffer();
        current = current.next;
        while (current != null && current.mark <= 31) {
            buffer.append((char) (0x20 | current.mark));
            current = current.next;
        }
        fraction = buffer.toString();
        return integer;
    }

    public String toFraction() {
        toInteger();
        return fraction;
    }

    public boolean isNumber() {
        return identifier.next != null &&
               identifier.next.mark == PN.NUMBER;
    }

    public boolean isString() {
        return identifier.next != null && identifier.next.mark == PN.STRING;
    }

    /**
     * True when the text begins with an apostrophe: a first mark 33 followed by payload 7, the low
     * 5 bits of '\''.
     */
    public boolean isQuote() {
        Trace trace = identifier.next;
        if (trace == null) return false;
        if (trace.mark == 33 && trace.next != null &&
            trace.next.mark == ('\'' & 0x1F)) return true;
        return false;
    }

    /**
     * For "$12" the first node is the former head, which carries PN.SPECIFIC.
     */
    public boolean isSpecific() {
        return identifier.next != null &&
               identifier.next.mark == PN.SPECIFIC;
    }

    public boolean isNone() {
        return identifier.next == null;
    }

    /**
     * A concept without ':' is its own name and meaning and has no value or definition. Otherwise
     * analyse fills the missing part once, and a new Concept wraps it.
     */
    public Concept getName() {
        if (classLevel == 0) return this;
        if (className == null) analyse();
        return new Concept(className);
    }

    public Concept getValue() {
        if (classLevel == 0) return null;
        if (classValue == null) analyse();
        return new Concept(classValue);
    }

    public Concept getMean() {
        if (classLevel == 0) return this;
        if (classMean == null) analyse();
        return new Concept(classMean);
    }

    public Concept getDefn() {
        if (classLevel == 0) return null;
        if (classDefn == null) analyse();
        return new Concept(classDefn);
    }

    /**
     * Splits a ':' compound. At the first ':' the chain is cut so that className gets the part
     * before it and classValue the part from that connector on; the link is then restored. The
     * walk goes on to the classLevel-th ':', where classDefn gets everything before it with a head
     * mark one less, and classMean the nodes after it. For a:b:c, the name is a, the value starts
     * at the first ':', the definition is a:b and the meaning is c.
     */
    void analyse() {
        if (classLevel == 0) {
            className = identifier;
            classMean = identifier;
            return;
        }
        int level = 0;
        Trace previous = identifier;
        while (previous.next != null) {
            if (previous.next.mark == 57) {
                if (++level == 1) {
                    Trace litTerm = previous.next;
                    // The cut leaves only the prefix reachable from identifier while insert runs;
                    // the link is put back right after.
                    previous.next = null;
                    className = new Trace(0);
                    className.insert(identifier);
                    classValue = new Trace();
                    classValue.insert(litTerm);
                    previous.next = litTerm;
                }
                if (level == classLevel) break;
            }
            previous = previous.next;
        }
        Trace rest = previous.next;
        previous.next = null;
        classDefn =
                new Trace(identifier.mark - 1);
        classDefn.insert(identifier);
        previous.next = rest;
        Trace current = previous.next;
        classMean = new Trace(0);
        classMean.next = current.next;
    }

    public Concept(Concept concept, int connector, Concept nextConcept) {
        construct(concept, connector, nextConcept);
    }

    /**
     * Joins two concepts with a connector: 57 gives ':', 56 a blank, and anything else throws. The
     * new head mark starts as the sum of both head marks, then the first chain, a connector node
     * and the second chain are inserted in that order. The string is joined only when both parts
     * have one cached; otherwise toString rebuilds it later.
     */
    void construct(Concept concept, int connector,
                   Concept nextConcept) {
        String op = "";
        if (connector == 57)
            op = ":";
        else if (connector == 56)
            op = " ";
        else
            throw new NonRecognizableConnectException();
        if (concept.string != null && nextConcept.string != null) {
            string = concept.string + op + nextConcept.string;
        } else string = null;
        int notation = concept.identifier.mark + nextConcept.identifier.mark;
        Trace identifier = new Trace(notation);
        Trace current = identifier.insert(concept.identifier);
        current.next = new Trace(connector);
        current.next.insert(nextConcept.identifier);
        classLevel = concept.classLevel + nextConcept.classLevel;
        this.identifier = identifier;
        // A ':' adds one level. When the head mark reaches 0, the whole concept and the right part
        // serve directly as name and value. When the right part's head mark is 0, it is the
        // meaning and the whole is the definition, so analyse is skipped for those fields.
        if (connector != 57) return;
        this.identifier.mark += 1;
        classLevel++;
        if (this.identifier.mark == 0) {
            className = this.identifier;
            classValue = nextConcept.identifier;
        }
        if (nextConcept.identifier.mark == 0) {
            classMean = nextConcept.identifier;
            classDefn = this.identifier;
        }
    }

    /**
     * Parses a separated list by chaining left to right, passing this as the left part each time,
     * so "a:b:c" becomes (a:b):c. StringTokenizer skips empty pieces, so "a::b" acts like "a:b".
     * Any separator other than ' ' or ':' throws.
     */
    public Concept(String nexString, char separator) {
        int operator;
        String key = new String(new char[]{separator});
        if (separator == ' ')
            operator = 56;
        else if (separator == ':')
            operator = 57;
        else
            throw new NonRecognizableNameException();
        StringTokenizer st = new StringTokenizer(nexString, key);
        boolean first = true;
        while (st.hasMoreTokens()) {
            String name = st.nextToken();
            if (first) {
                construct(name);
                first = false;
            } else
                construct(this, operator, new Concept(name));
        }
    }

    public int getNotation() {
        return getNotation(0);
    }

    /**
     * Returns the latest mark above 31 seen up to and including the node at position rank (0 is
     * the first node after the head). It gives -1 if no such mark has been seen yet, and -1 once
     * rank passes the end.
     */
    public int getNotation(int rank) {
        int notation = -1;
        for (Trace current = identifier.next;
                current != null; current = current.next) {
            if (current.mark > 31) notation = current.mark;
            if (rank-- == 0) return notation;
        }
        return -1;
    }

    /**
     * Single-mark forms answer straight from the mark. Otherwise a new chain holding the mode and
     * one character's payload nodes (4 for mode 43 down to 1 for mode 40) is decoded through
     * toString, unless a cached string lets the first character be read directly.
     */
    public char getFirstChar() {
        Trace current = identifier.next;
        if (current == null) return '\0';
        int mark = current.mark;
        if (mark == 52) return '$';
        if (mark == 36) return '"';
        if (mark == 37) return '#';
        if (mark == 57) return ':';
        Trace id = new Trace(0);
        Trace ptr = id;
        ptr.next = new Trace(mark);
        ptr = ptr.next;
        Trace litTerm = current.next;
        ptr.next = new Trace(litTerm.mark);
        switch (mark) {
            case 43:
                litTerm = litTerm.next;
                ptr = ptr.next;
                ptr.next = new Trace(litTerm.mark);

            case 42:
                litTerm = litTerm.next;
                ptr = ptr.next;
                ptr.next = new Trace(litTerm.mark);

            case 41:
                litTerm = litTerm.next;
                ptr = ptr.next;
                ptr.next = new Trace(litTerm.mark);

            case 40:
                break;

            default:
                break;
        }
        if (string == null) return new Concept(id).toString().charAt(0);
        return string.charAt(0);
    }

    /**
     * Parses the text as a concept and returns its text form only when the first node carries
     * PN.NUMBER.
     */
    public static String numberString(String nexString) {
        Concept term = new Concept(nexString);
        return term.isNumber() ? term.toString() : null;
    }

    public static boolean isNumber(String nexString) {
        return numberString(nexString) != null;
    }

    /**
     * True only for '$' followed by one or more ASCII letters: "$Ab" passes, while "$" and "$a1"
     * fail.
     */
    public static boolean isSpecific(String specific) {
        int length = specific.length();
        if (length == 0) return false;
        char lead = specific.charAt(0);
        if (lead != '$' || length == 1) return false;
        int pointer = 1;
        lead = specific.charAt(1);
        while (pointer < length) {
            char clean = specific.charAt(pointer);
            if (clean < 'A' || (clean > 'Z' && clean < 'a') || clean > 'z')
                return false;
            ++pointer;
        }
        return true;
    }

    /**
     * Lists the decimal mark of each node after the head, in order.
     */
    public String toIdString() {
        StringBuffer buffer = new StringBuffer();
        Trace trace = identifier.next;
        while (trace != null) {
            buffer.append(trace.mark);
            if (trace.next != null) buffer.append("");
            trace = trace.next;
        }
        return buffer.toString();
    }

    /**
     * Orders the two concepts in a loop. A null left side sorts first, then a null right side
     * sorts last. Two concepts with no ':' use compareSimple; compound ones compare their names
     * and, while those are equal, move on to their values.
     */
    public int compareTo(Concept concept) {
        Concept objA = this;
        Concept objB = concept;
        while (true) {
            if (objA == null) return -1;
            if (objB == null) return 1;
            int count1 = objA.classLevel();
            int count2 = objB.classLevel();
            if (count1 == 0 && count2 == 0)
                return objA.compareSimple(objB);
            int compare =
                    objA.getName().compareSimple(objB.getName());
            if (compare != 0) return compare;
            objA = objA.getValue();
            objB = objB.getValue();
        }
    }


    /**
     * Recomputes through countClassLevel on each call, normalising the chain in place when its
     * head mark is negative.
     */
    public int classLevel() {
        return countClassLevel(identifier);
    }

    /**
     * When seek(37) finds a node, the chain's copy(tail) is compared instead of the full chain.
     * Ties then fall to the number part: a side without mark 37 sorts first, then the integer
     * values are compared, then the fraction parts found by seek(33), where a side without one
     * sorts first.
     */
    int compareSimple(Concept concept) {
        Trace identifier0 = identifier;
        Trace identifier1 = concept.identifier;
        Trace tail0 = identifier0.seek(37);
        Trace tail1 = identifier1.seek(37);
        if (tail0 != null) identifier0 = identifier0.copy(tail0);
        if (tail1 != null) identifier1 = identifier1.copy(tail1);
        int result = identifier0.compareTo(identifier1);
        // tail0 == tail1 here means neither side has a number node, so the first result stands.
        if (result != 0 || tail0 == tail1) return result;
        if (tail0 != null && tail1 == null) return 1;
        if (tail0 == null && tail1 != null) return -1;
        Trace string0 = tail0;
        Trace string1 = tail1;
        tail0 = string0.seek(33);
        tail1 = string1.seek(33);
        // the integer digits by value, so leading 0 digits of a padded number count for nothing
        result = Integer.compare(string0.toInteger(31, 5), string1.toInteger(31, 5));
        if (result != 0 || tail0 == tail1) return result;
        if (tail0 != null && tail1 == null)
            return 1;
        else if (tail0 == null && tail1 != null)
            return -1;
        else
            return tail0.compareTo(tail1);
    }

    /**
     * XORs each character with a key picked by its position modulo 5, so applying it twice gives
     * back the input. The exceptions above pass their message text through it.
     */
    private static String decrypt(String encrypted) {
        char[] chars = encrypted.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            char ch = chars[i];
            int key = 0x27;
            switch (i % 5) {
                case 0:
                    key = 0x16;
                    break;
                case 1:
                    key = 0x43;
                    break;
                case 2:
                    key = 0x04;
                    break;
                case 3:
                    key = 0x52;
                    break;
                default:
                    break;
            }
            chars[i] = (char) (ch ^ key);
        }
        return new String(chars);
    }


}
