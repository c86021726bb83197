/*
 * Token and expression codes shared by the parser classes. Negative codes mark kinds of names, 0
 * to 24 mark token kinds, and the higher values are bit flags.
 */
package Sav.Z;

interface Lexis {
	String KEYS = "$*#\"'' [{(]}).^:/\\|  ~=,;<>" ;
	int NONE = -10;
	int CATEGORY = -6;
	int FUNCTION = -5;
	int PROCEDURE = -4;
	int VARIABLE = -3;
	int FILE = -2;
	int BASE = -1;
	int SPECIFICATION = 0;
	int ELLIPSIS = 1;
	int NUMBER = 2;
	int STRING = 3;
	int QUOTE = 4;
	int WORD = 5;
	int SPACE = 6;
	int BRACKET = 7;
	int BRACE = 8;
	int PARENTHESIS = 9;
	int BRACKET_TERM = 10;
	int BRACE_TERM = 11;
	int PARENTHESIS_TERM = 12;
	int POINT = 13;
	int RANGE = 14;
	int COLON = 15;
	int DIVIDE = 16;
	int LEFT_SLASH = 17;
	int RIGHT_SLASH = 18;
	int DECLARATION = 19;
	int EXTRACTION = 20;
	int INEQUALITY = 21;
	int EQUALITY = 22;
	int COMMA = 23;
	int TERMINATION = 24;
	int P1 = 0x80;
	int DESCRIPTIVE = P1;
	/**
	 * INTERNAL is 0x40, the bit just below DESCRIPTIVE at 0x80.
	 */
	int INTERNAL = P1 >> 1;
	int P2 = 127;
	int FILED = 8;
	int DECLARED = 4;
	int RELATED = 2;
}
