package Sav.Processor;

/**
 * Auxiliary class of various constants.
 *
 * @version 6.1
 */

public
class PN {

    /** Product name*/    final static    String  PN = "Sav Processor";
    /** Product version*/    final static    String  VN0 = "6.0";
    /** Product version*/   public  final static  String  VN = "6.1";
    /** Version date*/      public  final static  String  VD = "2003/03";
    /** Company.*/      final static    String  UN = "Example Company";
    /** Release number*/    public  final static  int     RN = 3030000;

    /** Number length bits. */              final static  int    BYTE = 0xFF;
    /** Types(marks) length bits. */        final static  int    MARK = 0x3F;
    /** Small narker length bits. */        final static  int    INDEX = 0x1F;
    /** Short types(marks) height bits*/    final static  int    GRADE = 5;
    /** Address sign bit.*/                 final static  int    TYPE = 0x20;
    /** Address length bits.*/              final static  int    ADDRESS = 0xC0;
    /** Address sign bit.*/                 final static  int    VECTOR = 0x80;
    /** Address sign bit.*/                 final static  int    SEQUENCE = 0x40;

    /** Null position sign.*/               public  final static  int    ENTITY = 62;
    /** Upper name.*/                       public  final static  int    NAME = 61;
    /** Upper name.*/                       public  final static  int    CLASS_NAME = NAME;
    /** Upper name.*/                       public  final static  int    CNAME = NAME;
    /** Simple name.*/                      public  final static  int    SIMPLE_NAME = 60;
    /** Simple name.*/                      public  final static  int    SNAME = SIMPLE_NAME;
    /** Connection upper name.*/            public  final static  int    RELATION = 59;
    /** Connection upper name.*/            public  final static  int    CONCEPTION = RELATION;
    /** Property upper sign.*/              public  final static  int    PROPERTY = 58;
    /** Upper value.*/                      public  final static  int    VALUE = 57;
    /** Upper value.*/                      public  final static  int    CLASS_VALUE = VALUE;
    /** Upper value.*/                      public  final static  int    CVALUE = VALUE;
    /** Simple value.*/                     public  final static  int    SIMPLE_VALUE = 56;
    /** Simple value.*/                     public  final static  int    SVALUE = SIMPLE_VALUE;
    /** Connection upper limit. */          public  final static  int    UPPER_CONNECTION = ENTITY;
    /** Connection lower limit.     */      public  final static  int    LOWER_CONNECTION = 56;
    /** Ownership sign.*/                   public  final static  int    OWN = 64;
    /** Large notation. */                  public  final static  int    UPPER_NOTATION = 57;
    /** Small notation. */                  public  static        int    LOWER_NOTATION = 52;
    /** Direct connections.*/               public  final static  int    RD = -1;
    /** Virtual connections.*/              public  final static  int    RC = 0;
    /** Standard connections.*/             public  final static  int    RE = 1;
    /** Identity sign.*/                    public  final static  int    IDENTITY = 55;
    /** Code.*/                             public  final static  int    CODE = 54;
    /** Internal format.*/                  public  final static  int    INTERNAL = 53;
    /** Specification sign.*/               public  final static  int    SPECIFIC = 52;
    /** Russian nomen.*/                    public  final static  int    RUSSIAN_N = 45;
    /** Russian character.*/                public  final static  int    RUSSIAN_C = 44;
    /** Arbitrary character.*/              public  final static  int    ARBITRARY4 = 43;
    /** Arbitrary character.*/              public  final static  int    ARBITRARY3 = 42;
    /** Arbitrary character.*/              public  final static  int    ARBITRARY2 = 41;
    /** Arbitrary character.*/              public  final static  int    ARBITRARY1 = 40;
    /** Number.*/                           public  final static  int    NUMBER = 37;
    /** Sentence.*/                         public  final static  int    STRING = 36;
    /** Phrase.*/                           public  final static  int    DESIGNATION = STRING;
    /** Natural number.*/                   public  final static  int    NATURAL = 35;
    /** Capital character.*/                public  final static  int    CAPITAL = 34;
    /** Sign of arithmetic operations.*/    public  final static  int    ARITHMETICAL = 33;
    /** Sign of arithmetic operations.*/    public  final static  int    SIGN = ARITHMETICAL;
    /** Sign of assertion.*/                public  final static  int    DENOTATION = ARITHMETICAL;
    /** Sign of degree.*/                   final static  int    POWER = 32;

//  Constants for storage.
    /** Position of data in size byte. */   final static  int    dataBegin = 32;
    /** Maximum size of the block chunk. */ final static  int    blockLength = 8192;
    /** Bit shift number for block address. */ final static int   shiftAddress = 13;
    /** Maximum block numeration. */        final static  int    maxPartition = blockLength - 2;
    /** Minimum block limit for split. */   final static  int    minPartition = 4095;

//  Constants for common numbers.
    /** Maximum length of a number string. */  static  int MAX_NUMBER_LENGTH;
    /** Maximum digits after point. */      public  final static int MAX_FRACTION_LENGTH = 6;
    /** Maximum symbols in name. */         public  static int  MAX_NAME_LENGTH = 1024;
    /** 2^31-1 */                           public  final static    int     MAX_NUMBER  = Integer.MAX_VALUE;
    /** Amount of RAM, reserved for system*/      public static long MEMORY_MINIMUM = 400000;
    /** Amount of memory needed for storage expansion */    public static long OUT_EXTENSION = 2000000;
    /** Amount of memory needed for database expansion */   public static long IN_EXTENSION = (OUT_EXTENSION >>> 1);

//  global linkage of null association.
    public final static Association  aNull = new Association();

    static {
        // Integer.MAX_VALUE has 10 digits, plus 1 for the point and 6 fraction digits, giving 17.
        MAX_NUMBER_LENGTH = Integer.toString(MAX_NUMBER).length() + 1 + MAX_FRACTION_LENGTH;
    }

/**
 * Auxiliary temporary node number.
 */
    static int tempAssNum = 0;

/**
 * Auxiliary temporary node name.
 */
    static Trace tempAssHold = new Trace();

/**
 * Byte array read memory routine.
 * Reading of four bytes address, making up binary code.
 * @param inBytes - input byte array.
 * @param start - position in input array, from which reading is made.
 * @param address - Integer holder, where read address is inserted.
 * @return position for the next reading.
 */
    static int	readAddress(byte[] inBytes, int start, IntHolder address) {
    // The top two bits of the first byte are masked off, which removes the ADDRESS flag set by
    // writeAddress. That leaves 30 address bits.
    int i = start;
        address.value  = (( inBytes[i++] & MARK ) << 24)
                        | ((inBytes[i++] & BYTE ) << 16)
                        | ((inBytes[i++] & BYTE ) << 8)
                        | (inBytes[i++] & BYTE );
        return i;
    }

/**
 * Routine of writing the numbers in bytes.
 * Writing into byte array four-byte address, making up binary code.
 * @param address integer, which sign is added.
 * @param outBytes output byte array.
 * @param start position in output array, from which writing is carried out.
 * @return position for the next writing.
 */
    static int	writeAddress(int address, byte[] outBytes, int start) {
    int i = start;
        // The ADDRESS bits are ORed into the high byte. Example: 0x01020304 is written as 0xC1
        // 0x02 0x03 0x04, and readAddress reads it back as 0x01020304.
        outBytes[i++] = (byte) ( ADDRESS | (address >> 24));
        outBytes[i++] = (byte) (address >> 16);
        outBytes[i++] = (byte) (address >> 8);
        outBytes[i++] = (byte) address;
        return i;
    }

/**
 * Byte array read memory routine.
 * Reading of a one or two bytes size; the high bit of the first byte marks the second byte.
 * @param inBytes - input byte array.
 * @param start - position in input array, from which reading is made.
 * @param dimension - Integer holder, where read dimension is inserted.
 * @return position for the next reading.
 */
    static int	readSize(byte[] inBytes, int start, IntHolder dimension) {
    int i = start;
        // The low 7 bits come from the first byte. A set sign bit in that byte means bits 7 to 14
        // follow in a second byte.
        dimension.value = inBytes[i++] & 0x7F;
        if(inBytes[start] < 0)
            dimension.value |= ((inBytes[i++] & BYTE) << 7);
        return i;
    }

/**
 * Routine of writing the numbers in bytes.
 * Writing into byte array a one or two bytes size; the high bit of the first byte marks the second byte.
 * @param dimension integer, which sign is added.
 * @param outBytes output byte array.
 * @param start position in output array, from which writing is carried out.
 * @return position for the next writing.
 */
    static int	writeSize(int dimension, byte[] outBytes, int start) {
    int i = start;
        // Values up to 0x7F take one byte. Example: 300 is written as 0xAC 0x02, and read back as
        // 0x2C plus 2<<7, which is 300.
        outBytes[i++] = (byte) ( dimension & 0x7F);
        if(dimension > 0x7F) {
            // Sets the high bit of the first byte so that readSize knows to read a second byte.
            outBytes[start] |= ~0x7F;
            // Only the low byte of dimension>>7 is kept, so sizes above 0x7FFF do not round-trip.
            outBytes[i++] = (byte) (dimension >> 7);
        };
        return i;
    }
}
