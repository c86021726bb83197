/*
 * Parses one statement's text into a tree of terms and operator combinations, checks that tree,
 * and evaluates it against the session's association store. equip() cuts terms from the statement,
 * reading from and advancing stm.pos. The constructors that take a Copula join terms into nodes
 * whose list holds the operands, each tagged with its operator character. construe() walks the
 * tree top-down, giving each node its enclosing expression and feature bits, resolving $ specifics
 * through stm.ss.spec, removing unusable parts with warnings and collapsing single-operand nodes.
 * executeStatement() then recurses through execute1(), leaving each node's result in ass and
 * reading or writing through stm.ss.db; variables live in stm.ss.mh.h. Building, construing and
 * executing must run in that order, because execution reads the index, feature, cnc, pe, sNewBase
 * and stm.proc values that construe sets.
 */
package Sav.Z;

import Sav.Processor.Association;
import Sav.Processor.Concept;
import Sav.Processor.DataList;
import Sav.Processor.HeapBaseline;
import Sav.Processor.Memory;
import Sav.Processor.NonRecognizableNumberException;
import Sav.Processor.PN;
import Sav.TParser.Fielder;

import java.io.File;
import java.io.IOException;

class Expression implements Lexis {
  /**
   * Makes this node take over another node's construction and runtime state by sharing the same
   * list, copula and association objects rather than duplicating them; virtual, value and pe are
   * left as they were. construe1 uses it to collapse a combination that has one operand left into
   * that operand.
   */
  void affect(Expression e) {
    stm = e.stm;
    index = e.index;
    text = e.text;
    begin = e.begin;
    end = e.end;
    copula = e.copula;
    list = e.list;
    type = e.type;
    eContext = e.eContext;
    feature = e.feature;
    ass = e.ass;
    cnc = e.cnc;
    string = e.string;
  }
  /********************
   * 构造时用的属性 *
   ********************/
  /** 所属语句 */
  Statement stm;
  /** 表达式类型 */
  int index;
  /** 命令行文本 */
  String text;
  /** 表达式开始指针 */
  int begin;
  /** 表达式结束指针 */
  int end;
  /** 系词 */
  Copula copula;
  /** 表达式列表 */
  DataList list = new DataList();
  /** 类型 */
  String type;
  /*****************
   * 内部运算属性 *
   *****************/
  /** 外层表达式 */
  Expression eContext;
  /** 运算时的特征值 */
  int feature;
  /** 引用关联 */
  Association ass;
  /** 指称概念 */
  Concept cnc;
  /*****************
   * 调试用的属性 *
   *****************/
  /** 以字符串形式显示的表达式 */
  String string;
  /** 当前式被认为是概念时为true */
  boolean virtual = true;
  /** 指称值 */
  Object value;
  /** 点概念的运算 */
  PointExpression pe;
  /** 空构造器 */
  Expression() {}
  /**
   * 从语句构造表达式
   * @param s Statement 输入语句
   */
  Expression(Statement s) throws ZException {
    // Cuts the next term out of the statement; the statement pointer is left past it, ready for
    // the next term.
    stm = s;
    text = s.text;
    try {
      equip();
    }
    catch (Exception e) {
      // Any failure while scanning is printed, reported as an Error at the term's start and
      // rethrown as ZException, so callers handle a single exception type.
      e.printStackTrace();
      new Error(e, s, begin);
      throw new ZException(e.toString());
    }
  }
  /**
   * 从语句分解出表达式，分解后Statement的文本指针处于下一个表达式前。
   * 在空字符串时表达式的索引index为-10。
   */
  void equip() {
    char lookChar = 0;
    // Scanning is bounded by the statement's end marker, not by the length of the whole text.
    int length = stm.end;
    Fielder f = new Fielder(stm.text, stm.pos, length);
    // begin is the first non-space position at or after stm.pos.
    begin = f.passSpace();
    end = begin;
    // The pointer is moved past the leading spaces even when no term is found, so an operator at
    // this spot is seen by the statement's own parser.
    stm.pos = begin;
    // index stays NONE unless one of the branches below calls compose.
    index = NONE;
    if (begin == length) //空字符串
      return;
    char c = text.charAt(begin);
    // When the Fielder's nl is non-negative and the statement's current copula index lies between
    // 10 and 22 inclusive, a leading '=' produces an empty term and the pointer jumps straight to
    // nl.
    if (c == '=' && f.nl >= 0)
      if (stm.copula != null && stm.copula.index >= 10 && stm.copula.index <= 22) {
        begin = f.nl;
        end = begin;
        stm.pos = begin;
        return;
      }
    // A '#' or '$' prefix is tried as a number first; if that fails, the prefix character goes
    // through the key lookup below like any other character.
    if (c == '#' || c == '$') { //如果为数字会附加的符号
      if (recognizeNumber(end, length) == NUMBER) {
        compose(NUMBER, c);
        return;
      }
    }
    else if (c >= '0' && c <= '9' &&
             !(stm.copula != null && stm.copula.index == SPACE) //空格前不能为数字
             && recognizeNumber(end, length) == NUMBER) {
      compose(NUMBER, (char) 0);
      return;
    }
    int look;
    if (c >= 'a' && c <= 'z' ||
        c >= 'A' && c <= 'Z')
      look = WORD;
    else {
      // The constants compared with look are positions in KEYS, so KEYS order must match them;
      // characters not in KEYS, including digits that failed as numbers, start a word.
      look = KEYS.indexOf(c);
      if (look < 0)
        look = WORD; //字母或数字
    }
    // Operator characters (KEYS positions above SPACE) produce no term: index stays NONE and the
    // pointer stays on the operator. If the statement's copula already has the same point, range,
    // colon or '|' symbol, the duplicate is reported, skipped and scanning restarts one character
    // later.
    if (look > SPACE) {
      if ((look == POINT || look == RANGE || look == COLON || look == RIGHT_SLASH && c == '|') &&
          stm.copula != null && stm.copula.look == c) {
        warnErr1("Redundant or duplicate " + c + " symbol");
        stm.pos = ++begin;
        equip();
      }
      return;
    }
    // The first character now belongs to the term.
    end++;
    switch (look) {
      // A specification name runs until a quote (skipped up to its closing quote, which ends the
      // name), a control character, or a key character. A space directly after the prefix stops
      // the name, but a space later on does not, so multi-word names stay together.
      case SPECIFICATION:
        int head = end;
        while (end < length) {
          lookChar = text.charAt(end);
          int sequ = KEYS.indexOf(lookChar);
          if (lookChar == '"' || lookChar == '\'') {
            end = Fielder.passQuote(text, end, lookChar);
            if (end < length)
              lookChar = text.charAt(end);
            break;
          }
          else if (lookChar <= '\u001f' ||
                   sequ >= 0 && (end == head || lookChar != ' '))
            break;
          end++;
        }
        // A name of at least one character, or an empty name not followed by '*', becomes a
        // specification, and a trailing '*' is kept in it. For example, "$ x" stops at the space
        // with nothing scanned and yields the specification "$" alone, which construeSpecific
        // reads as the type word "func"; an empty name followed by '*' is scanned as a word
        // instead.
        if (end == head && lookChar != '*' ||
            end > head) {
          if (lookChar == '*')
            end++;
          compose(SPECIFICATION, '$'); //场景表达式
          return;
        }
        break; //按词处理
      // These kinds are single-character terms.
      case ELLIPSIS: case NUMBER:
        compose(look, c);
        return;
      case STRING: case QUOTE: //引号
        // passQuote finds where the quoted text ends. When the statement ends without the matching
        // quote, the quote is reported, skipped, and scanning restarts after it.
        end = Fielder.passQuote(text, begin, c);
        if (end == length && text.charAt(end - 1) != c) { //未关闭的引号对
          warnErr0("Unclosed " + c + " left quote");
          stm.pos = ++begin;
          equip();
          return;
        }
        compose(look, c);
        return;
      case WORD:
        break;
      // Other key positions give no term; index stays NONE and the pointer stays at begin.
      default:
        return;
    }
    // A word ends at a control character or key character, but a '.' followed by a digit stays
    // inside the word, so "ab.3" is one word while "ab.c" stops at the '.'.
    while (end < length) { //词
      char lk = text.charAt(end);
      //点后紧跟数字时属于词的一部分
      boolean decimalPoint = lk == '.' && end + 1 < length &&
          text.charAt(end + 1) >= '0' && text.charAt(end + 1) <= '9';
      if (!decimalPoint &&
          (lk <= '\u001f' || KEYS.indexOf(lk) >= 0))
        break;
      end++;
    }
    compose(WORD, (char) 0);
  }
  /**
   * 从text的start开始处识别表达式是否为数字
   * @param start int 起始位置
   * @param length int 结束位置
   * @return int 5为非数字，2为数字
   */
  int recognizeNumber(int start, int length) {
    // At most one decimal point is accepted, and only when it is not the first character after the
    // prefix and a digit follows it.
    int dots = 0;
    char c = text.charAt(start);
    // '#' is skipped before the digits; '$' is skipped too, but a '$' at the very end is a word.
    if (c == '#')
      start++;
    else if (c == '$')
      if (++start == length)
        return WORD;
    int k;
    for (k = start; k < length; k++) {
      char cc = text.charAt(k);
      // A '.' passes only when the next character is a digit, it is the first dot, and it is not
      // at the start; the dot counter is incremented only after the digit check succeeds.
      if (!(cc >= '0' && cc <= '9'))
        if (!(cc == '.' && (k + 1 < length && //数字与点符号紧接在一起
             (cc = text.charAt(k + 1)) >= '0' && cc <= '9') &&
             ++dots == 1 &&
             k != start)) {
          // What follows the digits decides the outcome. A '#' number simply ends there. A '$'
          // number needs at least one digit. A bare number must be followed, after spaces, by a
          // key character other than space or '*', so "12abc" and "12 x" are words.
          if (c == '#')
            break;
          if (c == '$')
            if (k > start)
              break;
            else
              return WORD;
          int kk = new Fielder(text, k, length).passSpace(); //跳过白空格
          char ch = text.charAt(kk);
          if (KEYS.indexOf(ch) < 0) //数字后不能直接跟字母
            return WORD;
          if (ch == ' ' || ch == '*')
            return WORD;
          break;
        }
    }
    // end marks the first character after the number; compose uses it for the term's span. For
    // example, "#3.5x" gives end 4 and the term "#3.5".
    end = k;
    return NUMBER;
  }
  /**
   * 分解得的词
   * @param index int 索引
   * @param look char 符号
   */
  void compose(int index, char look) {
    // Records the term kind and creates its Copula at begin with the prefix character (0 when
    // none). stm.pos moves to end so that the next equip continues after this term.
    this.index = index;
    copula = new Copula(stm.text, begin, index, look);
    stm.pos = end;
    string = text.substring(begin, end);
  }
  /**
   * 空表达式
   * @param stm Statement 所属语句
   * @param index int 索引
   * @param begin int 位置
   */
  Expression(Statement stm, int index, int begin) {
    // Builds an empty term at one position; its string is "".
    this.stm = stm;
    text = stm.text;
    this.begin = begin;
    end = begin;
    this.index = index;
    string = text.substring(this.begin, end);
  }
  /**
   * 指定范围的表达式
   * @param stm Statement 所属语句
   * @param index int 索引
   * @param begin int 起始位置
   * @param end int 结束位置
   */
  Expression(Statement stm, int index, int begin, int end) {
    // Builds a term over a given span without scanning it.
    this.stm = stm;
    text = stm.text;
    this.begin = begin;
    this.end = end;
    this.index = index;
    string = text.substring(begin, end);
  }
  /**
   * 以系词构造表达式
   */
  Expression(Statement stm, Copula copula, Expression expression) {
    // Builds a one-operand combination such as a prefix operator applied to expression.
    this.stm = stm;
    text = stm.text;
    add(copula, expression);
  }
  /**
   * 以系词构造表达式
   */
  void add(Copula copula, Expression expression) {
    // The node takes the operand's span and the copula's index. The operand is stored tagged with
    // the operator character, which list.getType() returns later in the slash executors.
    begin = expression.begin;
    end = expression.end;
    this.copula = copula;
    index = copula.index;
    list.add(copula.look, expression);
    string = text.substring(begin, end);
  }
  /**
   * 左右两个表达式组合
   */
  Expression(Statement stm, Expression left, Copula copula,
             Expression right) {
    // Builds a binary combination from left, the operator and right.
    this.stm = stm;
    text = stm.text;
    add(left, copula, right);
  }
  /**
   * 左右两个表达式组合
   */
  void add(Expression left, Copula copula,
           Expression right) {
    // The node spans from the left operand's start to the right operand's end. The left operand is
    // stored untagged and the right one tagged with the operator character; each call appends
    // both.
    begin = left.begin;
    end = right.end;
    this.copula = copula;
    index = copula.index;
    list.add(left);
    list.add(copula.look, right);
    string = text.substring(begin, end);
  }
  /**
   * 在头部加入表达式
   */
  void insert(Expression e) {
    // Extends the span back to e.begin. getFirst moves the list cursor to the head so that insert
    // places e before the current first operand.
    begin = e.begin;
    list.getFirst();
    list.insert(e);
    string = text.substring(begin, end);
  }
  /**
   * 构造表达式实体
   * @param context Expression 上层表达式
   * @param feature int 运算属性
   */
  void construe(Expression context, int feature) throws ZException {
    // ZException passes through unchanged; any other exception is printed, reported as an Error at
    // begin and converted, so construe has one failure type.
    try {
      construe1(context, feature);
    }
    catch (ZException e) {
      throw e;
    }
    catch (Exception e) {
      e.printStackTrace();
      new Error(e, stm, begin);
      throw new ZException(e.toString());
    }
  }
  /**
   * 构造表达式实体的内部处理
   * @param context Expression
   * @param feature int
   */
  void construe1(Expression context, int feature) throws IOException {
    // Dispatches on the kind set while building. Plain terms such as words and numbers are not
    // listed because their parent (construeSpace) handles them. Procedure and function indices are
    // handled after the switch.
    switch (index) {
      case NONE:
        // An empty term only records its context and feature, which executeNone later needs.
        eContext = context;
        this.feature = feature;
        break;
      case SPECIFICATION:
        construeSpecific(context, feature);
        break;
      case SPACE:
        construeSpace(context, feature);
        break;
      case BRACKET:
        construeBracket(context, feature);
        break;
      case BRACE:
        construeBrace(context, feature);
        break;
      case PARENTHESIS:
        construeParenthesis(context, feature);
        break;
      case PARENTHESIS_TERM:
        construeParenthesisTerm(context, feature);
        break;
      case POINT:
        construePoint(context, feature);
        break;
      case RANGE:
        construeRange(context, feature);
        break;
      case COLON:
        construeColon(context, feature);
        break;
      case DIVIDE:
        construeDivide(context, feature);
        break;
      case LEFT_SLASH:
        construeLeftSlash(context, feature);
        break;
      case RIGHT_SLASH:
        construeRightSlash(context, feature);
        break;
      case DECLARATION:
        construeDeclaration(context, feature);
        break;
      case EXTRACTION:
        construeExtraction(context, feature);
        break;
      // With the DESCRIPTIVE bit the '=' and '~' forms write (assignment and subtraction); without
      // it they compare.
      case INEQUALITY: case EQUALITY:
        if ( (feature & DESCRIPTIVE) == 0)
          construeEquality(context, feature);
        else
          construeAssignement(context, feature);
        break;
      case COMMA:
        construeComma(context, feature);
        break;
    }
    // These indices can come from construeSpecific via the type tables. A form whose copula is not
    // yet '(' is normalised to '(' and built here, once; a parenthesis form was already built
    // inside construeParenthesis, which keeps it from being built twice.
    if (index == PROCEDURE || index == FUNCTION) { //过程或函数，参数统一转变为()
      if (copula.look != '(') {
        copula.look = '(';
        if (index == PROCEDURE) {
          stm.proc = new Procedure(this);
          stm.proc.construe();
        }
        else
          construeFunction(feature);
      }
      return;
    }
    // A combination node whose operands were all removed becomes NONE. One with a single remaining
    // operand turns into that operand through affect; for example, a colon node left holding only
    // "a" becomes the word "a". Bracket and parenthesis nodes keep their list even when it is
    // short.
    if (index != BRACE && index != BRACKET && index > WORD && index != PARENTHESIS) {
      if (list.isEmpty())
        index = NONE;
      else if (list.hasOne())
        affect( (Expression) list.getFirst());
    }
  }
  /**
   * 构造特指表达式，得到索引
   * @param context Expression
   * @param feature int
   */
  void construeSpecific(Expression context, int feature) {
    // Reads a '$' specification: an optional type word, then a name, then an optional '*'. It
    // looks the pair up in stm.ss.spec and, when needed, registers it, then sets index to the
    // resolved type.
    eContext = context;
    this.feature = feature;
    int k, j;
    // kk starts just after the '$' prefix.
    int kk = begin + 1;
    String s1;
    if (kk == end) { //只有$符号
      s1 = "func";
      k = kk;
    }
    else if (text.charAt(kk) == '"' || text.charAt(kk) == '\'') {
      s1 = "";
      k = kk;
    }
    else {
      k = kk;
      // The candidate type word ends at a quote, space or '*'.
      while (k < end) {
        if (text.charAt(k) == '"' || text.charAt(k) == '\'' ||
            text.charAt(k) == ' ' || text.charAt(k) == '*')
          break;
        k++;
      }
      s1 = text.substring(kk, k);
    }
    // When the first word names a known type, index becomes that type's index and the name starts
    // after the following spaces. Otherwise kk is unchanged, so the first word becomes part of the
    // name.
    Integer io = (Integer) Session.hTypes.get(s1); //第一词为类型
    if (io != null) {
      index = io.intValue();
      kk = k;
      while (kk < end && text.charAt(kk) == ' ')
        kk++;
    }
    // A trailing '*' means "use an existing specific" (redefine false); without it the specific
    // may be defined.
    boolean redefine = true;
    int nEnd = end;
    if (text.charAt(nEnd - 1) == '*') {
      nEnd--;
      redefine = false;
    }
    // A closing quote at the end is excluded from the name.
    if (nEnd > begin + 1 &&
        (text.charAt(nEnd - 1) == '"' || text.charAt(nEnd - 1) == '\''))
      nEnd--;
    StringBuffer sb = new StringBuffer();
    char ch;
    // Builds the name by collapsing each run of spaces to one space and dropping trailing spaces;
    // after a quote the rest is copied verbatim. For example, "$ab  cd" with "ab" not a type gives
    // "ab cd", and "$\"x y\"" gives "x y".
    for (j = kk; j < nEnd; j++) {
      ch = text.charAt(j);
      if (ch == '"' || ch == '\'' || ch == ' ') {
        if (ch == ' ') {
          j++;
          while (j < nEnd) {
            ch = text.charAt(j);
            if (ch != ' ')
              break;
            j++;
          }
          if (j == nEnd) { //尾部空格忽略
            break;
          }
        }
        if (sb.length() != 0)
          sb.append(' ');
        if (ch == '"' || ch == '\'') { //引号后全部组成名称
          j++;
          while (j < nEnd) {
            sb.append(text.charAt(j));
            j++;
          }
          break;
        }
        else
          sb.append(text.charAt(j));
      }
      else
        sb.append(text.charAt(j));
    }
    String s2 = sb.toString();
    Concept cNew = null;
    // A negative index means a type was named; cNew is that type's concept and type its display
    // word.
    if (index < 0) { //指定类型
      cNew = new Concept(-index);
      type = Session.types[ -index];
    }
    Concept cNameNew = new Concept(s2);
    // cnc defaults to a concept of the literal name; the lookups below may replace it with the
    // stored one.
    cnc = cNameNew;
    Concept cName = null, cType = null;
    try {
      // With '*' and no type given, the name is looked up through link 61 and its first match read
      // through 56; a second match is reported as ambiguous. The type then comes from the name's
      // own 61 link, and a second type is also reported.
      if (!redefine)
        if (cNew == null) { //根据名称确定类型
          stm.ss.spec.con(61);
          stm.ss.spec.see(cNameNew);
          cName = stm.ss.spec.getFirst(56);
          if (cName != null) {
            if (stm.ss.spec.getNext(56) != null) { //同名异义词
              warnErr("Ambiguous specific name " + s2 + "*", kk);
              cnc = cName;
            }
            stm.ss.spec.con(cName).con(61);
            cType = stm.ss.spec.getFirst(56);
            if (stm.ss.spec.getNext(56) != null) {
              warnErr("Ambiguous specific type", begin + 1);
              type = Session.types[cType.toInteger()];
            }
          }
        }
        else { //根据指定类型确定名称
          // With '*' and a type given, the name is searched among the entries the type reaches
          // through link 57.
          stm.ss.spec.con(57).con(cNew);
          if (stm.ss.spec.hasConnect(57)) {
            cType = cNew;
            stm.ss.spec.con(57);
            stm.ss.spec.see(cNameNew);
            cName = stm.ss.spec.getFirst(56);
            if (cName != null && stm.ss.spec.getNext(56) != null) {
              warnErr("Ambiguous specific name " + s2 + "*", kk);
              cnc = cName;
            }
          }
        }
      else if (cNew == null) {
        stm.ss.spec.con(61).con(cNameNew);
        if (stm.ss.spec.hasConnect(61)) {
          cName = cNameNew;
          stm.ss.spec.con(61);
          cType = stm.ss.spec.getFirst(56);
          if (stm.ss.spec.getNext(56) != null) {
            warnErr("Ambiguous specific type", begin + 1);
            type = Session.types[cType.toInteger()];
          }
        }
      }
      else {
        // Without '*' but with a type, the name is fetched among the type's 57 entries.
        stm.ss.spec.con(57).con(cNew);
        if (stm.ss.spec.hasConnect(57)) {
          cType = cNew;
          stm.ss.spec.con(57);
          cName = stm.ss.spec.get(cNameNew);
        }
      }
      // Resets the spec cursor moved by the con and see calls above, whichever branch ran.
      stm.ss.spec.regain();
      // An unknown name is an error only in the '*' form; otherwise it is registered below as a
      // new specific.
      if (cName == null) {
        if (!redefine) {
          warnErr("Unrecognized specific name " + s2 + "*", kk);
          index = NONE;
          return;
        }
      }
      else if (!redefine) {
        // In the '*' form the stored concept and its text replace the literal name.
        cnc = cName;
        cNameNew = cName;
        s2 = cName.toString();
      }
      // With no type from either the text or the store, the specific becomes a variable of type
      // "var". A type found in the store sets index to the negative of its number.
      if (cType == null) {
        if (cNew == null) {
          index = VARIABLE;
          cNew = new Concept( -index);
          type = "var"; //缺省为变量
        }
      }
      else if (cNew == null) {
        index = -cType.toInteger();
        cNew = cType;
      }
      String file;
      switch (index) {
        // A category becomes a plain word whose concept is "$" plus the name, and is not
        // registered.
        case CATEGORY:
          index = WORD;
          cnc = new Concept("$" + s2);
          return;
        case FUNCTION:
          // Functions and procedures must already exist; a procedure is also rejected unless
          // feature is exactly DESCRIPTIVE.
          if (cName == null) {
            warnErr("Unrecognized function name", kk);
            index = NONE;
          }
          return;
        case PROCEDURE:
          if (feature != DESCRIPTIVE) {
            warnErr0("Unexpected procedure");
            index = NONE;
          }
          else if (cName == null) {
            warnErr("Unrecognized procedure name", kk);
            index = NONE;
          }
          return;
        case FILE:
          // A file specification needs the FILED bit and a non-blank name; value then holds the
          // File that name denotes.
          if ( (feature & FILED) == 0) {
            warnErr0("Unexpected file specification");
            index = NONE;
            return;
          }
          file = s2.trim();
          if (file.equals("")) {
            warnErr0("Indefined file name");
            index = NONE;
            return;
          }
          value = new File(file);
          break;
        case BASE:
          // A base specification is accepted only when feature has no bits other than DESCRIPTIVE
          // and DECLARED.
          if ( (feature & ~(DESCRIPTIVE | DECLARED)) != 0) {
            warnErr0("Unexpected base specification");
            index = NONE;
            return;
          }
          file = s2.trim();
          // A name without a dot gets ".ass" appended, so "notes" becomes "notes.ass" while
          // "a.txt" is kept. The name is left in stm.sNewBase for the open, use, close and modify
          // calls made during execution.
          if (file.length() != 0 && file.indexOf('.') < 0)
            file += ".ass";
          stm.sNewBase = file;
          stm.ss.spec.con(57).con(cNew);
          stm.ss.spec.con(57).con(cNameNew);
          // scr_modify depends on the feature: for exactly DESCRIPTIVE it is false when link 59 is
          // present and true otherwise; with DECLARED, link 59 is cleared and the flag is true; in
          // all other cases link 59 is set and the flag is false.
          if (feature == DESCRIPTIVE)
            if (stm.ss.spec.hasConnect(59))
              stm.ss.scr_modify = false;
            else
              stm.ss.scr_modify = true;
          else if ( (feature & DECLARED) != 0) {
            stm.ss.spec.clearConnect(59);
            stm.ss.scr_modify = true;
          }
          else {
            stm.ss.spec.setConnect(59, new Concept());
            stm.ss.scr_modify = false;
          }
          stm.ss.spec.regain();
          break;
      }
      // When either side of the pair was not found, the pair is written both ways: name to type
      // under 61 and type to name under 57.
      if (cType == null || cName == null) { //写入新的特指
        stm.ss.spec.con(61).con(cNameNew);
        stm.ss.spec.setConnect(61, cNew);
        stm.ss.spec.regain();
        stm.ss.spec.con(57).con(cNew);
        stm.ss.spec.setConnect(57, cNameNew);
        stm.ss.spec.regain();
      }
    }
    catch (IOException e) {
      // A store failure is printed and swallowed; index keeps whatever value it had reached.
      e.printStackTrace();
    }
  }
  /**
   * 空格组合表达式，可能形成概念
   * @param context Expression
   * @param feature int
   */
  void construeSpace(Expression context, int feature) {
    // This local only builds warning text; the field string keeps the term's source text.
    String string;
    eContext = context;
    this.feature = feature;
    // lastType remembers the previous literal's kind. Nothing may follow a number. After a quote
    // only words are barred besides numbers and strings. After a string, words, numbers and quotes
    // are barred. Words never set lastType, so they may precede anything.
    int lastType = 0;
    int length = 0;
    Expression expr = (Expression) list.getFirst();
    scan:
    while (expr != null) {
      // The summed length of the parts, not counting separators, must stay within
      // PN.MAX_NAME_LENGTH; the part that crosses the limit and everything after it are dropped.
      length += expr.end - expr.begin;
      if (length > PN.MAX_NAME_LENGTH) {
        expr.warnErr0("Name length > PN.MAX_NAME_LENGTH(" +
                      PN.MAX_NAME_LENGTH + ")");
        break;
      }
      expr.eContext = context;
      expr.feature = feature;
      switch (expr.index) {
        case NUMBER:
          expr.construeNumber();
          if (expr.index == WORD)
            string = "word";
          else
            string = "number";
          // A number that construeNumber rejected is removed; a number that fell back to a word
          // does not set lastType.
          if (expr.index == NONE) {
            list.remove();
            break;
          }
          if (lastType == QUOTE) {
            expr.warnErr0("Unexpected " + string +
                          " after '...'* quote");
            break scan;
          }
          else if (lastType == STRING) {
            expr.warnErr0("Unexpected " + string +
                          " after \"...\"* string");
            break scan;
          }
          else if (lastType == NUMBER) {
            expr.warnErr0("Unexpected " + string +
                          " after #n* number");
            break scan;
          }
          else if (expr.index == NUMBER)
            lastType = NUMBER;
          break;
        case STRING:
          expr.construeString();
          if (expr.index == NONE) {
            list.remove();
            break;
          }
          else if (lastType == QUOTE) {
            expr.warnErr0("Unexpected string after '...'* quote");
            break scan;
          }
          else if (lastType == NUMBER) {
            expr.warnErr0("Unexpected string after #n* number");
            break scan;
          }
          else
            lastType = STRING;
          break;
        case QUOTE:
          expr.construeQuote();
          if (expr.index == NONE) {
            list.remove();
            break;
          }
          else if (lastType == STRING) {
            expr.warnErr0("Unexpected quote after \"...\"* string");
            break scan;
          }
          else if (lastType == NUMBER) {
            expr.warnErr0("Unexpected quote after #n* number");
            break scan;
          }
          else
            lastType = QUOTE;
          break;
        case WORD:
          expr.construeWord();
          if (expr.index == NONE) {
            list.remove();
            break;
          }
          else if (lastType == QUOTE) {
            expr.warnErr0("Unexpected word after '...'* quote");
            break scan;
          }
          else if (lastType == STRING) {
            expr.warnErr0("Unexpected word after \"...\"* string");
            break scan;
          }
          else if (lastType == NUMBER) {
            expr.warnErr0("Unexpected word after #n* number");
            break scan;
          }
          break;
      }
      expr = (Expression) list.getNext();
    }
    //删除出错处及其后的元素
    while (expr != null) {
      list.remove();
      expr = (Expression) list.getNext();
    }
    expr = (Expression) list.getFirst();
    if (expr == null)
      return;
    // A single remaining part passes its concept up. With several parts cnc stays null, and
    // executeSpace combines them through SpaceCombination.
    if (list.hasNext() == false)
      cnc = expr.cnc;
  }
  /**
   * 纯词
   */
  void construeWord() {
    cnc = new Concept(text.substring(begin, end));
  }
  /**
   * 纯数字
   */
  void construeNumber() {
    String cNumber;
    char c = text.charAt(begin);
    // A bare '#' gets no concept and only marks the statement as writing when DESCRIPTIVE is set;
    // cnc stays null, which executeDesignation checks.
    if (end - begin == 1 && c == '#') { //#空符号
      if ( (feature & DESCRIPTIVE) != 0) {
        stm.modify = true;
      }
      return;
    }
    cNumber = text.substring(begin, end);
    try {
      // When the numeric parse fails, unprefixed text becomes a word, while a '#' or '$' prefix
      // makes it an error; the term becomes NONE and construeSpace removes it.
      cnc = new Concept(cNumber, true);
    }
    catch (NonRecognizableNumberException e) {
      if (c != '#' && c != '$') { //确实为单词，而非数字
        index = WORD;
        cnc = new Concept(text.substring(begin, end));
      }
      else {
        warnErr0(e.getMessage());
        index = NONE;
      }
    }
  }
  /**
   * 双引号对里面的字符串
   */
  void construeString() {
    // The concept takes the term's full span, which starts at the opening quote.
    cnc = new Concept(text.substring(begin, end));
  }
  /**
   * 单引号对里面的字符串
   */
  void construeQuote() {
    cnc = new Concept(text.substring(begin, end));
  }
  /**
   * 方括号对
   * @param context Expression 上层表达式
   * @param feature int 运算属性
   */
  void construeBracket(Expression context, int feature) {
    // This node keeps the incoming context and feature. Its contents are construed with only the
    // DESCRIPTIVE bit kept plus INTERNAL (the & binds before |).
    eContext = context;
    this.feature = feature;
    feature = feature & DESCRIPTIVE | INTERNAL;
    // The last element is the comma body. end moves past the closing bracket, and after the body
    // is construed this node adopts the body's list, so the elements become direct children.
    Expression expression = (Expression) list.getLast();
    end = expression.end + 1;
    expression.construeComma(context, feature);
    list = expression.list;
  }
  /**
   * 花括号对
   * @param context Expression
   * @param feature int
   */
  void construeBrace(Expression context, int feature) {
    eContext = context;
    this.feature = feature;
    // Unlike a bracket, a brace marks the statement as writing, and its elements are construed
    // without a context, so each stands alone.
    if ( (feature & DESCRIPTIVE) != 0) {
      stm.modify = true; //写入操作
    }
    feature = feature & DESCRIPTIVE | INTERNAL;
    Expression expression = (Expression) list.getLast();
    end = expression.end + 1;
    expression.construeComma(null, feature);
    list = expression.list;
  }
  /**
   * 圆括号对，可能为过程、函数、圆括号体或列表
   * @param context Expression
   * @param feature int
   */
  void construeParenthesis(Expression context, int feature) throws IOException {
    // A parenthesis whose first element is not empty has a leading name, which is read as a
    // specific. Procedures and functions are built from it, a variable makes a parenthesis term,
    // and any other type is rejected.
    eContext = context;
    this.feature = feature;
    Expression expression = (Expression) list.getFirst();
    if (expression.index != NONE) {
      //首元素为特指名称
      expression.construeSpecific(context, feature);
      if (expression.index == NONE) {
        index = NONE; //已在构造中警告
        return;
      }
      if (expression.index != VARIABLE) {
        if (expression.index == PROCEDURE) {
          construeProcedure();
        }
        else if (expression.index == FUNCTION) {
          construeFunction(feature);
        }
        else {
          expression.warnErr("Unrecognized procedure or function name",
                             expression.begin + 1);
          index = NONE;
        }
        return;
      }
    }
    feature = feature & DESCRIPTIVE | INTERNAL;
    // For a read, RELATED is added to the feature passed to the elements.
    if ( (feature & DESCRIPTIVE) != 0) {
      stm.modify = true; //写入操作
    }
    else
      feature |= RELATED;
    Expression expr = (Expression) list.getLast();
    end = expr.end + 1;
    // "variable(...)" becomes a PARENTHESIS_TERM. The comma body stays as one child relabelled
    // PARENTHESIS, or is removed when it construed to nothing.
    if (expression.index == VARIABLE) { //变量后的圆括号体
      index = PARENTHESIS_TERM;
      expression.feature = feature;
      expr.construeComma(context, feature);
      if (expr.index == NONE)
        list.remove();
      else
        expr.index = PARENTHESIS;
      return;
    }
    // Otherwise this node becomes the plain parenthesised list, with its elements construed
    // without a context.
    expr.construeComma(null, feature);
    list = expr.list;
  }
  /**
   * 函数构造，置表达式索引为-5
   * @param feature int
   */
  void construeFunction(int feature) throws IOException {
    // The first element is the function name and the second is the argument body. The node spans
    // from the name to past the closing parenthesis, and the arguments are construed without the
    // DESCRIPTIVE bit.
    index = FUNCTION;
    feature = (feature & DESCRIPTIVE | INTERNAL) & ~DESCRIPTIVE; //只请求不写入
    Expression expression = (Expression) list.getFirst();
    if (expression == null) {
      warnErr0("Missing function's arguments");
      index = NONE;
      return;
    }
    begin = expression.begin;
    cnc = expression.cnc;
    expression = (Expression) list.getNext();
    end = expression.end + 1;
    expression.construeComma(null, feature);
  }
  /**
   * 过程构造，置表达式索引为-4
   * @throws IOException
   */
  void construeProcedure() throws IOException {
    // A procedure is refused when the statement already has a root.
    if (stm.root != null) {
      warnErr0("Unexpected procedure");
      index = NONE;
      return;
    }
    index = PROCEDURE;
    Expression expression = (Expression) list.getFirst();
    begin = expression.begin;
    cnc = expression.cnc;
    expression = (Expression) list.getNext();
    Expression expression2 = (Expression) expression.list.getLast();
    // When the argument body ends in an empty element, end is placed one past that element's start
    // instead of past the body.
    if (expression2.index == NONE) {
      end = expression2.begin + 1;
    }
    else
      end = expression.end + 1;
    list = expression.list;
    // The node takes the argument list, and the statement's Procedure is created and construed
    // now; execute1 later runs stm.proc.
    stm.proc = new Procedure(this);
    stm.proc.construe();
  }
  /**
   * 圆括号体构造
   * @param context Expression
   * @param feature int
   */
  void construeParenthesisTerm(Expression context, int feature) {
    eContext = context;
    this.feature = feature;
    if ( (feature & DESCRIPTIVE) != 0) {
      stm.modify = true; //写入操作
    }
    // The key and every argument list are construed with RELATED and INTERNAL plus the DESCRIPTIVE
    // bit. The first element is kept even when empty, because the parenthesis-term executors give
    // an empty key its own meaning; later empty elements are removed.
    feature = feature & DESCRIPTIVE | INTERNAL | RELATED;
    Expression expression = (Expression) list.getFirst();
    expression.construe(context, feature);
    expression = (Expression) list.getNext();
    while (expression != null) {
      expression.construe(context, feature);
      if (expression.index == NONE)
        list.remove();
      expression = (Expression) list.getNext();
    }
  }
  /**
   * 点表达式的构造
   * @param context Expression
   * @param feature int
   */
  void construePoint(Expression context, int feature) {
    eContext = context;
    this.feature = feature;
    // All point handling is delegated to a PointExpression kept in pe, which executePoint reuses.
    pe = new PointExpression(this);
    pe.construe();
  }
  /**
   * 范围表达式
   * @param context Expression
   * @param feature int
   */
  void construeRange(Expression context, int feature) {
    eContext = context;
    this.feature = feature;
    // Both ends are construed before the loop checks for extra parts.
    feature = feature & DESCRIPTIVE | INTERNAL;
    Expression expr0 = (Expression) list.getLast();
    expr0.construe(context, feature);
    Expression expr1 = (Expression) list.getFirst();
    expr1.construe(context, feature);
    Expression expr2 = expr1;
    Expression expr = (Expression) list.getNext();
    // Anything between the first and last parts is an extra '^' operand; each one is reported at
    // the end of the part before it and removed, leaving the two ends that executeRange reads.
    while (expr != expr0) {
      expr2.warnErr1("Surplus '^' range");
      expr2 = expr;
      list.remove();
      expr = (Expression) list.getNext();
    }
    // A range with neither end is reported.
    if (expr1.index == NONE && expr0.index == NONE) {
      warnErr0("Unexpected '^' range");
      list.remove();
    }
  }
  /**
   * 由:构成的表达式组合
   * @param context Expression
   * @param feature int
   */
  void construeColon(Expression context, int feature) {
    Expression first = null;
    eContext = context;
    this.feature = feature;
    if ( (feature & DESCRIPTIVE) != 0) { //写入操作
      stm.modify = true;
    }
    // Each part becomes the context of the next, so "a:b:c" is construed as a chain.
    feature = feature & DESCRIPTIVE | INTERNAL;
    Expression expr = (Expression) list.getFirst();
    while (expr != null) {
      expr.construe(context, feature);
      // An empty last part is kept, and so is an empty leading part, which becomes the chain's
      // first element. An empty part in the middle is removed, with a warning when it carries no
      // copula.
      if (expr.index == NONE) {
        if (!list.hasNext())
          return;
        else if (first != null) {
          if (expr.copula == null)
            expr.warnErr0("Unexpected indefinitude");
          list.remove();
          expr = (Expression) list.getNext();
          continue;
        }
      }
      if (first == null) //首表达式
        first = expr;
      context = expr;
      expr = (Expression) list.getNext();
    }
  }
  /**
   * 由/构成的组合表达式，最多三项
   * @param context Expression
   * @param feature int
   */
  void construeDivide(Expression context, int feature) {
    eContext = context;
    this.feature = feature;
    // (feature & ~DESCRIPTIVE & DESCRIPTIVE) is 0, so the parts are construed with INTERNAL alone.
    feature = feature & ~DESCRIPTIVE & DESCRIPTIVE | INTERNAL;
    Expression expression = (Expression) list.getFirst();
    int count = 0;
    boolean back = false;
    while (expression != null) {
      expression.construe(context, feature);
      // A removed empty part carrying a copula, or an empty part after another empty one, ends the
      // scan. At most three parts are kept; for "a/b/c/d", "d" is reported as a redundant divider
      // and removed with anything after it.
      if (expression.index == NONE && expression.copula != null) {
        list.remove();
        break;
      }
      else if (expression.index == NONE && back) {
        expression.warnErr0("Unexpected indefinitude");
        list.remove();
        break;
      }
      count++;
      if (count == 3)
        break;
      back = (expression.index == NONE);
      context = expression;
      expression = (Expression) list.getNext();
    }
    if (count == 3 && list.hasNext())
      expression.warnErr1("Redundant '/' divider");
    expression = (Expression) list.getNext();
    while (expression != null) {
      list.remove();
      expression = (Expression) list.getNext();
    }
  }
  /**
   * 左斜线组合
   * @param context Expression
   * @param feature int
   */
  void construeLeftSlash(Expression context, int feature) {
    eContext = context;
    this.feature = feature;
    feature = feature & DESCRIPTIVE | INTERNAL;
    // Only the last operand is construed; the operators before it choose how its result is used.
    Expression expression = (Expression) list.getLast();
    expression.construe(context, feature);
    if (expression.index == NONE) {
      index = NONE;
      if (expression.copula == null)
        expression.warnErr0("Unexpected indefinitude");
    }
  }
  /**
   * 右斜线组合
   * @param context Expression
   * @param feature int
   */
  void construeRightSlash(Expression context, int feature) {
    eContext = context;
    this.feature = feature;
    feature = feature & DESCRIPTIVE | INTERNAL;
    // The first operand is construed in the incoming context and the rest without one. Empty
    // operands carrying a copula are removed from the third onward.
    Expression expression = (Expression) list.getFirst();
    expression.construe(context, feature);
    if (expression.index == NONE)
      index = NONE;
    expression = (Expression) list.getNext();
    expression.construe(null, feature);
    expression = (Expression) list.getNext();
    while (expression != null) {
      expression.construe(null, feature);
      if (expression.index == NONE && expression.copula != null)
        list.remove();
      expression = (Expression) list.getNext();
    }
  }
  /**
   * 抽取表达式，也用于场景的关闭或使用
   * @param context Expression
   * @param feature int
   */
  void construeExtraction(Expression context, int feature) {
    eContext = context;
    this.feature = feature;
    Expression expression = (Expression) list.getLast();
    // In the '~' (close) form the operand is construed without DESCRIPTIVE, and the form is
    // accepted when the operand is a base specification.
    if (copula.look == '~') {
      int closeFeature = feature & ~DESCRIPTIVE; //忽略写操作
      expression.construe(context, closeFeature);
      if (expression.index != BASE && closeFeature != DESCRIPTIVE) {
        warnErr("Unexpected '" + copula.look + "' symbol", copula.position);
        index = NONE;
      }
      return;
    }
    // (feature & 0) is 0, so the operand is construed with no feature bits at all.
    expression.construe(context, feature & 0);
    // A bare empty operand is allowed only when this node's feature is exactly DESCRIPTIVE;
    // executeStatement1 prints the class for that form.
    if (expression.index == NONE) {
      if (expression.copula != null)
        index = NONE;
      else if (this.feature != DESCRIPTIVE) {
        expression.warnErr0("Unexpected indefinitude");
        index = NONE;
      }
      return;
    }
    // Using a base counts as a script change on stm.scr and clears scr_modify.
    if (expression.index == BASE) {
      stm.ss.scr_modify = false;
      stm.scr.modifyCount++;
    }
  }
  /**
   * 声明表达式，也用于场景的新建或修改
   * @param context Expression
   * @param feature int
   */
  void construeDeclaration(Expression context, int feature) {
    eContext = context;
    this.feature = feature;
    // For example, an incoming feature of 0 becomes INTERNAL, then gains DESCRIPTIVE (the '='
    // form) and DECLARED. An incoming feature of exactly DESCRIPTIVE skips INTERNAL.
    feature = feature & DESCRIPTIVE;
    if (feature != DESCRIPTIVE)
      feature |= INTERNAL;
    if (copula.look == '~')
      feature = feature & ~DESCRIPTIVE;
    else
      feature = feature | DESCRIPTIVE;
    feature |= DECLARED;
    Expression expression = (Expression) list.getFirst();
    expression.construe(context, feature);
    if (expression.index == NONE) {
      if (expression.copula == null)
        expression.warnErr0("Unexpected indefinitude");
      index = NONE;
      return;
    }
    // Declaring a base sets scr_modify and counts a script change; any other writing declaration
    // marks the statement as modifying.
    if (expression.index == BASE) {
      stm.ss.scr_modify = true;
      stm.scr.modifyCount++;
    }
    else if ( (feature & DESCRIPTIVE) != 0)
      stm.modify = true;
  }
  /**
   * 赋值或相减组合
   * @param context Expression
   * @param feature int
   */
  void construeAssignement(Expression context, int feature) {
    eContext = context;
    this.feature = feature;
    feature = feature & DESCRIPTIVE | INTERNAL;
    // The '~' form reads its left side and the '=' form writes it.
    if (index == INEQUALITY)
      feature &= ~DESCRIPTIVE;
    else
      feature |= DESCRIPTIVE;
    Expression expression1 = (Expression) list.getFirst();
    expression1.construe(context, feature);
    // A variable on the left of '~' is turned into an assignment, and an Error is reported at the
    // copula.
    if (expression1.index == VARIABLE && copula.look == '~') {
      copula.look = '=';
      copula.index = EQUALITY;
      index = EQUALITY;
      new Error(stm, copula.position, "The '=' is not recognized for variable");
    }
    Expression expression2 = (Expression) list.getNext();
    // A writing non-variable left side marks the statement as modifying. A variable counts only
    // when the right side is a colon or parenthesis term whose first element is empty.
    if ( (feature & DESCRIPTIVE) != 0) {
      if (expression1.index != VARIABLE)
        stm.modify = true;
      else //变量只在首项为空的类或圆括号体时计写入
        if ( (expression2.index == COLON || expression2.index == PARENTHESIS_TERM) &&
            ( (Expression) expression2.list.getFirst()).index == NONE)
          stm.modify = true;
    }
    // The right side is always construed for reading.
    expression2.construe(context, feature & ~DESCRIPTIVE);
    if (expression2.index == NONE) {
      if (expression2.copula == null)
        expression2.warnErr0("Unexpected indefinitude");
      list.remove();
    }
    String message;
    if (copula.look == '~')
      message = "Unexpected '~' subtruction";
    else
      message = "Unexpected '=' assignement";
    // Parts beyond the second are reported at the end of the right side and removed.
    Expression expression3 = (Expression) list.getNext(); //多余的项
    while (expression3 != null) {
      expression2.warnErr1(message);
      list.remove();
      expression3 = (Expression) list.getNext();
    }
    if (expression1.index == NONE)
      index = NONE;
  }
  /**
   * 相等组合
   * @param context Expression
   * @param feature int
   */
  void construeEquality(Expression context, int feature) {
    eContext = context;
    this.feature = feature;
    // Every operand is construed with the same feature; empty ones after the first are removed.
    feature = feature & DESCRIPTIVE | INTERNAL;
    Expression expression = (Expression) list.getFirst();
    expression.construe(context, feature);
    expression = (Expression) list.getNext();
    while (expression != null) {
      expression.construe(context, feature);
      if (expression.index == NONE) {
        if (expression.copula == null)
          expression.warnErr0("Unexpected indefinitude");
        list.remove();
      }
      expression = (Expression) list.getNext();
    }
  }
  /**
   * 逗号分隔的括号主体
   * @param context Expression 上层表达式
   * @param feature int
   */
  void construeComma(Expression context, int feature) {
    eContext = context;
    this.feature = feature;
    /** 元素个数 */
    int count = list.size();
    Expression expression = (Expression) list.getFirst();
    while (expression != null) {
      expression.construe(context, feature);
      if (expression.index == NONE) {
        if (expression.copula == null && count > 1)
          expression.warnErr0("Unexpected indefinitude");
        list.remove();
      }
      expression = (Expression) list.getNext();
    }
  }
  /********************************
   * 执行表达式 *
   ********************************/
  /**
   * 执行最外层表达式
   */
  void executeStatement() {
    executeStatement(null);
  }
  /**
   * 执行最外层表达式
   */
  void executeStatement(Association context) {
    try {
      // Indices below COMMA are one expression. Otherwise each comma element is executed in the
      // same context, its result folded into ass through Association.set, and memory is checked
      // against this list between elements.
      if (index < COMMA)
        executeStatement1(context);
      else {
        HeapBaseline mem = Memory.init(); //内存管理器
        Expression expression = (Expression) list.getFirst();
        while (expression != null) {
          if (expression.executeStatement1(context)) {
            if (ass == null)
              ass = expression.ass;
            else
              ass.set(expression.ass);
            expression.ass = null; //释放引用
          }
          controlMemory(mem, list);
          expression = (Expression) list.getNext();
        }
      }
    }
    catch (ZException e) {
      throw e;
    }
    catch (Exception e) {
      // Associations held in the tree are released before the Failure report is made and the
      // exception converted.
      e.printStackTrace();
      freeInnerExpression();
      new Failure(e, stm, begin);
      throw new ZException(e.toString());
    }
  }
  /**
   * 执行最外层表达式
   * @return boolean
   */
  boolean executeStatement1(Association context) {
    // A login procedure runs first whenever needLogin asks for it.
    if (needLogin()) { //需要登录
      Procedure proc = new Procedure("login", this);
      proc.execute();
    }
    // A statement-level extraction of something other than a base only prints through the
    // "printClass" procedure and returns no result.
    if (index == EXTRACTION && feature == DESCRIPTIVE &&
        ( (Expression) list.getLast()).index != BASE) {
      Procedure proc = new Procedure("printClass", this);
      proc.equality = true;
      proc.execute();
      return false;
    }
    return execute(context);
  }
  /**
   * 是否需要用户登录
   * @return boolean
   */
  boolean needLogin() {
    // No login is needed when the session's access equals 1, for a procedure whose index is 0, or
    // when the relevant operand (last for extraction, first for declaration, otherwise this node)
    // is a base specification.
    if (stm.ss.access == 1)
      return false;
    Expression expr;
    if (index == PROCEDURE && stm.proc.index == 0)
      return false;
    else if (index == EXTRACTION)
      expr = (Expression) list.getLast();
    else if (index == DECLARATION)
      expr = (Expression) list.getFirst();
    else
      expr = this;
    if (expr.index == BASE)
      return false;
    return true;
  }
  /**
   * 无上下文执行表达式
   * @return boolean
   */
  boolean execute() {
    return execute(null);
  }
  /**
   * 在上下文关联中执行表达式
   * @param context Association 上下文关联
   */
  boolean execute(Association context) {
    // The result equals execute1's. A ZException passes through, and other exceptions release the
    // tree's associations and become a Failure plus ZException.
    boolean value;
    try {
      value = execute1(context);
    }
    catch (ZException e) {
      throw e;
    }
    catch (Exception e) {
      e.printStackTrace();
      freeInnerExpression();
      new Failure(e, stm, begin);
      throw new ZException(e.toString());
    }
    if (!value)
      return false;
    return true;
  }
  /**
   * 表达式返回的关联
   * @return Association
   */
  Association association() {
    return ass;
  }
  /**
   * 按表达式的类型分类处理
   * @param context Association 上下文关联
   * @return boolean
   */
  boolean execute1(Association context) throws Exception {
    // Each kind leaves its result in ass and returns whether it got one. Base, procedure and
    // unknown kinds return false or the procedure's own outcome.
    switch (index) {
      case NONE:
        return executeNone(context);
      case FUNCTION:
        return executeFunction(context);
      case PROCEDURE:
        return stm.proc.execute();
      case VARIABLE:
        return executeVariable(context);
      case BASE:
        // A bare base specification opens the base named in sNewBase for modification and yields
        // no result.
        stm.ss.openModify(stm.sNewBase);
        return false;
      case ELLIPSIS:
        return executeEllipsis(context);
      case NUMBER:
      case STRING:
        return executeDesignation(context);
      case QUOTE:
      case WORD:
        return executeWord(context);
      case SPACE:
        return executeSpace(context);
      case BRACKET:
        return executeBracket(context);
      case BRACE:
        return executeBrace(context);
      case PARENTHESIS_TERM:
        return executeParenthesisTerm(context);
      case POINT:
        return executePoint(context);
      case RANGE:
        return executeRange(context);
      case COLON:
        return executeColon(context);
      case DIVIDE:
        return executeDivide(context);
      case LEFT_SLASH:
        return executeLeftSlash(context);
      case RIGHT_SLASH:
        return executeRightSlash(context);
      case DECLARATION:
        return executeDeclaration(context);
      case EXTRACTION:
        return executeExtraction(context);
      case INEQUALITY:
        if ( (feature & DESCRIPTIVE) == 0)
          return executeInEquality(context);
        else
          return executeSubtruction(context);
      case EQUALITY:
        if ( (feature & DESCRIPTIVE) == 0)
          return executeEquality(context);
        else
          return executeAssignement(context);
      case COMMA:
        return executeComma(context);
    }
    return false;
  }
  /**
   * 空表达式，请求或写入
   * @param context Association
   * @return boolean
   */
  boolean executeNone(Association context) throws IOException {
    if ( (feature & DESCRIPTIVE) == 0) { //请求
      return requestNone(context);
    }
    return describeNone(context);
  }

  /**
   * An empty term reads the context itself as its value; deriveCValue(true) warns when nothing is
   * found.
   */
  boolean requestNone(Association context) throws IOException {
    ass = context;
    return deriveCValue(true);
  }

  /**
   * When the context has no value yet, a new descriptive object with no concept is inserted under
   * it.
   */
  boolean describeNone(Association context) throws IOException {
    ass = context;
    if (!deriveCValue())
      ass = stm.ss.db.insertDesObject(context, null);
    return yields1();
  }
  /**
   * 执行函数
   * @param context Association 上下文关联
   * @return boolean
   */
  boolean executeFunction(Association context) throws IOException {
    // The Function is built on this node and its result is read from ass afterwards.
    Function fx = new Function(this);
    if (!fx.execute())
      return false;
    if (ass == null)
      return yields();
    // A virtual function result with no context is returned as is; otherwise it is selected, or
    // for a write inserted, as a class within the context.
    if (!virtual || context != null) {
      if ( (feature & DESCRIPTIVE) == 0) { //请求
        ass = stm.ss.db.selectClass(context, ass);
      }
      else //写入
        ass = stm.ss.db.insertClass(context, ass);
    }
    return yields1();
  }
  /**
   * 以变量请求或写入
   * @param context Association 上下文关联
   * @return boolean
   */
  boolean executeVariable(Association context) throws IOException {
    // mul creates the variable on first use, so reading an unset variable fails in yields with a
    // warning.
    ass = mul(cnc.toString());
    if (!yields())
      return false;
    // Without a context a virtual read returns what ass.get() gives for the stored association
    // rather than the map entry itself.
    if (virtual && context == null) {
      ass = ass.get();
      return true;
    }
    if ( (feature & DESCRIPTIVE) == 0) { //请求
      ass = stm.ss.db.selectClass(context, ass);
    }
    else //写入
      ass = stm.ss.db.insertClass(context, ass);
    return yields1();
  }
  /**
   * 取得变量关联，不存在时新建
   * @param name String 变量名
   * @return Association 变量关联
   */
  Association mul(String name) {
    // Variables live in stm.ss.mh.h keyed by name; a missing one is created as a complete, empty
    // association and stored, so later calls see the same object.
    Association a = (Association) stm.ss.mh.h.get(name);
    if (a == null) {
      a = new Association();
      a.setComplete(true);
      stm.ss.mh.h.put(name, a);
    }
    return a;
  }
  /**
   * 设置变量关联
   * @param name String 变量名
   * @param a Association 变量关联
   */
  void setMul(String name, Association a) {
    // Replaces the variable's binding with a, without copying it.
    stm.ss.mh.h.put(name, a);
  }
  /**
   * 省略号，取得上下文的一切对象
   * @param context Association 上下文
   * @return boolean
   */
  boolean executeEllipsis(Association context) throws IOException {
    // The result is every object the store finds under the context.
    ass = stm.ss.db.selectAllObjects(context);
    return yields1();
  }
  /**
   * 请求或写入数字或字符串
   * @param context Association
   * @return boolean
   */
  boolean executeDesignation(Association context) throws IOException {
    // A virtual literal with no context is wrapped as a bare concept without touching the store; a
    // bare '#' (cnc null) always goes to the store.
    if (cnc != null && virtual && context == null) {
      ass = new Association();
      ass.set(cnc);
      return true;
    }
    if ( (feature & DESCRIPTIVE) == 0) { //请求
      ass = stm.ss.db.selectDesObject(context, cnc);
    }
    else //写入
      ass = stm.ss.db.insertDesObject(context, cnc);
    return yields1();
  }
  /**
   * 请求或写入单词或引号
   * @param context Association 上下文关联
   * @return boolean
   */
  boolean executeWord(Association context) throws IOException {
    // As with numbers, a virtual word with no context becomes its concept alone; otherwise it is
    // selected or inserted under the context.
    if (virtual && context == null) {
      ass = new Association();
      ass.set(cnc);
      return true;
    }
    if ( (feature & DESCRIPTIVE) == 0) { //请求
      ass = stm.ss.db.selectDenObject(context, cnc);
    }
    else //写入
      ass = stm.ss.db.insertDenObject(context, cnc);
    return yields1();
  }
  /**
   * 空格组合的请求或写入
   * @param context Association 上下文关联
   * @return boolean
   */
  boolean executeSpace(Association context) throws IOException {
    // The parts are combined by SpaceCombination, which receives this node's virtual flag.
    SpaceCombination expr = new SpaceCombination(context, list);
    expr.virtual = virtual;
    if ( (feature & DESCRIPTIVE) == 0) { //请求
      ass = expr.request(stm.ss.db);
    }
    else //写入
      ass = expr.describe(stm.ss.db);
    return yields1();
  }
  /**
   * 依次执行列表并合并结果
   * @param context Association
   * @return boolean
   */
  boolean executeBracket(Association context) throws IOException {
    // Elements inherit this node's virtual flag and run in the same context; failed elements are
    // skipped.
    HeapBaseline mem = Memory.init(); //内存管理器
    Expression expression = (Expression) list.getFirst();
    while (expression != null) {
      expression.virtual = virtual;
      if (expression.execute(context)) {
        if (ass == null)
          ass = expression.ass;
        else if (ass.getResolution() <= expression.ass.getResolution()) {
          ass.set(expression.ass, 57, 64, expression.ass.getResolution());
        }
        else {
          expression.ass.set(ass, 57, 64, ass.getResolution());
          ass = expression.ass;
        }
        expression.ass = null;
        controlMemory(mem, context);
      }
      expression = (Expression) list.getNext();
    }
    if (ass != null) {
      ass.setComplete(true);
    }
    // True when at least one element produced a result; the merged result is marked complete.
    return ass != null;
  }
  /**
   * 依次执行列表，合并结果后在上下文中请求或写入
   * @param context Association
   * @return boolean
   */
  boolean executeBrace(Association context) throws IOException {
    HeapBaseline mem = Memory.init(); //内存管理器
    Expression expression = (Expression) list.getFirst();
    // Elements run non-virtual and without a context, are merged as in executeBracket, and the
    // merge is then selected or inserted as a class of the context when there is one.
    while (expression != null) {
      expression.virtual = false;
      if (expression.execute(null)) {
        if (ass == null)
          ass = expression.ass;
        else if (ass.getResolution() <= expression.ass.getResolution()) {
          ass.set(expression.ass, 57, 64, expression.ass.getResolution());
        }
        else {
          expression.ass.set(ass, 57, 64, ass.getResolution());
          ass = expression.ass;
        }
        expression.ass = null;
        controlMemory(mem, context);
      }
      expression = (Expression) list.getNext();
    }
    if (ass == null)
      return false;
    if (context != null) {
      if ( (feature & DESCRIPTIVE) == 0) { //请求
        ass = stm.ss.db.selectClass(context, ass);
      }
      else //写入
        ass = stm.ss.db.insertClass(context, ass);
    }
    return yields1();
  }
  /**
   * 把关联变换为名称
   * @return boolean 成功取得
   */
  boolean deriveCName() throws IOException {
    // A result whose first sense is already 64 is kept. Otherwise it is replaced by what the base
    // reaches from it along 57 to 64, keeping the original sense and resolution.
    if (ass.getSense0() == 64)
      return true;
    DataList list = new DataList();
    list.add(57, null);
    Association a = stm.ss.db.base.getBy(ass, 57, 64, 0, list);
    a.setSense(ass.getSense());
    a.setResolution(ass.getResolution());
    ass = a;
    return yields1();
  }
  /**
   * 变换成当前表达式所对应值
   * @return boolean 成功取得
   */
  boolean deriveCValue() throws IOException {
    return deriveCValue(false);
  }
  /**
   * 变换成当前表达式所对应值
   * @param interrupt boolean 失败时是否警告
   * @return boolean 成功取得
   */
  boolean deriveCValue(boolean interrupt) throws IOException {
    // A result whose second sense is not 57 is used directly. Otherwise its value is fetched from
    // the base with the resolution preserved, and with interrupt true an empty value is reported
    // through yields1.
    ass.setComplete(true);
    if (ass.getSense1() != 57) //直接为概念或关联
      return ass.has();
    /** 保存模糊度 */
    int reso = ass.getResolution();
    ass = stm.ss.db.base.get(ass);
    ass.setResolution(reso);
    if (interrupt)
      return yields1();
    else if (ass.has())
      return true;
    else
      return false;
  }
  /**
   * 圆括号体的请求或写入
   * @param context Association
   */
  boolean executeParenthesisTerm(Association context) throws IOException {
    if ( (feature & DESCRIPTIVE) == 0) { //请求
      return requestParenthesisTerm(context);
    }
    return describeParenthesisTerm(context);
  }
  /**
   * 请求圆括号体
   * @param context Association
   * @throws IOException
   * @return boolean
   */
  boolean requestParenthesisTerm(Association context) throws IOException {
    // An empty key with no real context (null or PN.aNull) starts from a fresh association;
    // otherwise the key expression is executed and its result taken over.
    Expression first = (Expression) list.getFirst();
    if (first.index == NONE &&
        (context == null || context == PN.aNull))
      ass = new Association();
    else if (!first.execute(context))
      return false;
    else {
      ass = first.ass;
      first.ass = null; //释放
    }
    DataList a = new DataList();
    DataList d = new DataList();
    HeapBaseline mem = Memory.init(); //内存管理器
    // Each further element is an argument list whose results go into a (tagged 59) and whose
    // expressions go into d; any failing argument fails the request.
    Expression expression = (Expression) list.getNext();
    while (expression != null) {
      if (!pickList(null, expression.list, a, d)) {
        ass = null;
        return false;
      }
      controlMemory(mem, a);
      expression = (Expression) list.getNext();
    }
    // Success requires d to be empty after selectSchema and a schema to be found; whatever remains
    // in d is listed in the failure message.
    DataList describeList = stm.ss.db.selectSchema(ass, a, d);
    if (d.isEmpty() && describeList != null) {
      ass = stm.ss.db.selectRelation(ass, describeList);
      return yields1();
    }
    first.warnFail("", d, "Non-existent relation");
    ass = null;
    return false;
  }
  /**
   * 执行列表中的元素，结果关联加入a，表达式加入d
   * @param context Association
   * @param list DataList
   * @param a DataList
   * @param d DataList
   * @return boolean
   */
  boolean pickList(Association context, DataList list, DataList a, DataList d) throws
      IOException {
    // Stops at the first failing element. An empty list still contributes one entry with no
    // association, so it counts as an argument list.
    HeapBaseline mem = Memory.init(); //内存管理器
    Expression expression = (Expression) list.getFirst();
    while (expression != null) {
      if (!expression.execute(context)) {
        return false;
      }
      a.add(59, expression.ass);
      expression.ass = null;
      d.add(expression);
      controlMemory(mem, a);
      expression = (Expression) list.getNext();
    }
    if (list.isEmpty())
      a.add(59, null);
    return true;
  }
  /**
   * 写入圆括号体
   * @param context Association
   * @throws IOException
   * @return boolean
   */
  boolean describeParenthesisTerm(Association context) throws IOException {
    Expression first = (Expression) list.getFirst();
    // An empty key means the next element's list identifies or creates the object; when nothing
    // follows that list, the object alone is the result.
    if (first.index == NONE) {
      if (!describeKeyParenthesisTerm(context, ( (Expression) list.getNext()).list))
        return false;
      if (!list.hasNext())
        return true;
    }
    else if (!first.execute(context))
      return false;
    else {
      ass = first.ass;
      first.ass = null; //释放
    }
    DataList a = new DataList();
    DataList d = new DataList();
    HeapBaseline mem = Memory.init(); //内存管理器
    Expression expression = (Expression) list.getNext();
    while (expression != null) {
      if (!pickList(null, expression.list, a, d)) {
        ass = null;
        return false;
      }
      controlMemory(mem, a);
      expression = (Expression) list.getNext();
    }
    // Unmatched parts are reported but do not stop the write; the remaining schema is written as
    // relations.
    DataList describeList = stm.ss.db.insertSchema(ass, a, d);
    if (!d.isEmpty()) {
      first.warnFail("", d, "Non-describable schema");
    }
    if (describeList != null) {
      stm.ss.db.insertARelation(ass, describeList);
      stm.ss.db.insertRelation(ass, describeList);
    }
    return yields1();
  }

  /**
   * 根据列表中元素取得或新建体对象
   * @param context Association
   * @param l DataList
   * @return boolean
   */
  boolean describeKeyParenthesisTerm(Association context, DataList l) throws IOException {
    // An empty key list creates a new descriptive object under the context.
    if (l.isEmpty()) {
      ass = stm.ss.db.insertDesObject(context, null);
      return true;
    }
    DataList a = new DataList();
    DataList d = new DataList();
    if (!pickList(null, l, a, d))
      return false;
    /** 取得旧的体对象 */
    if (context != null && context != PN.aNull)
      ass = stm.ss.db.base.getBy(context, a);
    else {
      stm.ss.db.base.see(37);
      ass = stm.ss.db.base.getBy(56, a);
      stm.ss.db.base.see();
    }
    if (ass.has())
      return true;
    /** 增加新的体对象 */
    ass = stm.ss.db.insertDesObject(context, null);
    DataList describeList = stm.ss.db.insertSchema(ass, a, d);
    if (!d.isEmpty()) {
      warnFail("", d, "Non-describable schema");
      stm.ss.db.base.clear(ass);
      ass = null;
      return false;
    }
    if (describeList != null) {
      stm.ss.db.insertARelation(ass, describeList);
      stm.ss.db.insertRelation(ass, describeList);
    }
    return yields1();
  }
  /**
   * 点表达式
   * @param context Association
   * @throws Exception
   * @return boolean
   */
  boolean executePoint(Association context) throws Exception {
    // Exceptions thrown by the point evaluation are reported as a Failure and leave no result
    // instead of propagating; a NullPointerException's trace is also printed.
    try {
      pe.execute(context);
    }
    catch (NullPointerException e) {
      ass = null;
      freeInnerExpression();
      new Failure(e, stm, begin);
      e.printStackTrace();
    }
    catch (Exception e) {
      ass = null;
      freeInnerExpression();
      new Failure(e, stm, begin);
    }
    // A non-virtual result, or any result inside a context, is then selected or inserted as a
    // class of the context.
    if (ass != null && (!virtual || context != null)) {
      if ( (feature & DESCRIPTIVE) == 0) { //请求
        ass = stm.ss.db.selectClass(context, ass);
      }
      else //写入
        ass = stm.ss.db.insertClass(context, ass);
      return yields1();
    }
    return yields();
  }
  /**
   * 范围表达式
   * @param context Association
   */
  boolean executeRange(Association context) throws IOException {
    /** 前值 */
    Expression leftFactor = (Expression) list.getFirst();
    /** 后值 */
    Expression rightFactor = (Expression) list.getNext();
    // A range with neither end yields the whole context with sense 57, or the whole base when
    // there is no real context.
    if (leftFactor.index == NONE && rightFactor.index == NONE) {
      if (context != null && context != PN.aNull) {
        ass = context.get();
        ass.setSense(57);
      }
      else
        ass = stm.ss.db.base.get();
      return yields1();
    }
    // Ends without a plain concept, or a PN.aNull context, are evaluated and compared as
    // associations; otherwise the two concepts are used directly as interval bounds without
    // executing them.
    if (leftFactor.cnc == null && leftFactor.index != NONE ||
        rightFactor.cnc == null && rightFactor.index != NONE ||
        context != null && context == PN.aNull) {
      if (leftFactor.index != NONE) {
        if (!leftFactor.execute(context)) {
          return false;
        }
      }
      if (rightFactor.index != NONE) {
        if (!rightFactor.execute(context)) {
          return false;
        }
      }
      ass = stm.ss.db.selectInterval(context,
                                     leftFactor.ass, rightFactor.ass);
    }
    else
      ass = stm.ss.db.selectLevelInterval(context, leftFactor.cnc,
                                          rightFactor.cnc);
    leftFactor.ass = null;
    rightFactor.ass = null;
    return yields1();
  }

  /**
   * 逐项在前项结果中执行:组合
   * @param ass Association 路径初始值
   * @throws IOException
   * @return boolean
   */
  boolean executeColon(Association ass) throws IOException {
    // The parameter ass is the starting point of the path; this.ass holds the path as it advances,
    // and the parameter's sense is saved here and restored at the end because setSense changes it.
    Expression el = null; //前一个表达式
    Expression ea;
    /** 原概念属性值 */
    int cSense = 0;
    boolean description = false;
    HeapBaseline mem = Memory.init(); //内存管理器
    if (ass != null)
      cSense = ass.getSense();
    this.ass = ass;
    Expression expression = (Expression) list.getFirst();
    // A leading empty part starts the path at PN.aNull when there is no starting point.
    if (expression.index == NONE) {
      if (this.ass == null)
        this.ass = PN.aNull;
      el = expression;
      expression = (Expression) list.getNext();
    }
    while (expression != null) {
      // Before each step the path's sense is set to 121 when the previous step was a parenthesis
      // term with an empty list (description mode), and to 57 otherwise.
      if (this.ass != null && this.ass != PN.aNull) {
        if (el != null && el.hasEmptyList()) {
          this.ass.setSense(121);
          description = true;
        }
        else
          this.ass.setSense(57);
      }
      // Empty parts are skipped except the last one, which ends the chain when RELATED is set and
      // otherwise runs as an empty term on the current path.
      if (expression.index == NONE) {
        if (list.hasNext()) {
          expression = (Expression) list.getNext();
          continue;
        }
        if ( (feature & RELATED) != 0)
          break;
      }
      el = expression;
      // A leading ellipsis looks one part ahead. "..." followed by an empty part selects all
      // objects with various null and PN.aNull arguments, depending on the path and on whether
      // anything follows. getBack undoes the look-ahead when none of these cases applies.
      if (expression.index == ELLIPSIS &&
          (this.ass == null || this.ass == PN.aNull)) {
        ea = (Expression) list.getNext();
        if (this.ass == null) {
          if (ea.index == NONE) {
            this.ass = stm.ss.db.selectAllObjects(null, PN.aNull);
            break;
          }
        }
        else if (this.ass == PN.aNull) {
          if (ea == null) {
            this.ass = stm.ss.db.selectAllObjects(PN.aNull, null);
            break;
          }
          if (ea.index == NONE) {
            this.ass = stm.ss.db.selectAllObjects(PN.aNull, PN.aNull);
            break;
          }
        }
        expression = (Expression) list.getBack();
      }
      expression.virtual = false;
      // In description mode a failed step keeps the path with sense 64 instead of failing the
      // chain.
      if (!expression.execute(this.ass)) {
        if (description) {
          this.ass.setSense(64);
          break;
        }
        this.ass = null;
        break;
      }
      this.ass = expression.ass;
      expression.ass = null;
      controlMemory(mem);
      expression = (Expression) list.getNext();
    }
    if (ass != null)
      ass.setSense(cSense);
    if (this.ass == null) {
      return false;
    }
    return yields1();
  }

  /**
   * 是否为含空列表的圆括号体
   * @return boolean
   */
  boolean hasEmptyList() {
    // True for a parenthesis term in which some argument list after the key is empty.
    if (index != PARENTHESIS_TERM)
      return false;
    list.getFirst();
    Expression expression = (Expression) list.getNext();
    while (expression != null) {
      if (expression.list.isEmpty())
        return true;
      expression = (Expression) list.getNext();
    }
    return false;
  }

  /**
   * 以/为界限的分阶段取值
   * @param context Association
   * @return boolean
   */
  boolean executeDivide(Association context) throws IOException {
    Expression expression = (Expression) list.getFirst();
    Expression eSecond = (Expression) list.getNext();
    Expression eBase = (Expression) list.getNext();
    DataBase db = stm.ss.db;
    Association a = new Association();
    // "x/" takes x's value through selectCValue. "/y" runs the chain with db.def collecting into a
    // and keeps the name, narrowed by a when a is filled. "x/y" runs the chain and then x again,
    // taking the chain's value for x.
    if (eBase == null) {
      if (eSecond.index == NONE) {
        boolean value = expression.execute(context);
        Association a2 = expression.ass;
        expression.ass = null; //释放
        if (!value)
          return false;
        ass = db.selectCValue(a2);
      }
      else if (expression.index == NONE) {
        db.def = a;
        boolean value = executeColon(context);
        if (value)
          value = deriveCName();
        // db.def is reset right after the chain runs, on both outcomes.
        db.def = null; //释放
        if (!value)
          return false;
        if (a.has())
          ass = ass.get(a, 57, 64, 64, -1, 0);
      }
      else {
        if (!executeColon(context))
          return false;
        boolean value = expression.execute(context);
        Association a2 = expression.ass;
        expression.ass = null; //释放
        if (value)
          ass = ass.getValue(a2);
        else
          ass = null;
      }
      return yields1();
    }
    else if (expression.index == NONE && eBase.index == NONE) {
      list.remove();
      db.def = a;
      boolean value = executeColon(context);
      if (value)
        value = deriveCName();
      db.def = null; //释放
      if (!value) {
        list.add(copula.look, eBase);
        return false;
      }
      if (a.has())
        ass = ass.get(a, 57, 64, 64, -1, 0);
      if (!ass.has()) {
        yields1();
        list.add(copula.look, eBase);
        return false;
      }
      list.add(copula.look, eBase);
      ass = db.selectCValue(ass);
      return yields1();
    }
    else {
      // "x/y/z" runs z within x's result (sense 57) while db.def collects into a.
      if (!expression.execute(context)) {
        return false;
      }
      Association a2 = expression.ass;
      a2.setSense(57);
      expression.ass = null; //释放
      db.def = a;
      boolean value = eBase.execute(a2);
      db.def = null; //释放
      if (!value)
        return false;
      if (a.has())
        ass = eBase.ass.get(a, 57, 64, 64, -1, 0);
      else
        ass = eBase.ass;
      eBase.ass = null;
      // On failure the first part is removed while yields1 builds its message, so the message
      // leaves it out, and is then put back at the head.
      if (!ass.has()) {
        //暂时移去首项以报告错误
        list.getFirst();
        list.remove();
        yields1();
        list.getFirst();
        list.insert(expression);
        return false;
      }
      ass = ass.getValue(a2);
      return yields1();
    }
  }
  /**
   * 左斜线组合，按最后的运算符取名称、均值或模糊度
   * @param context Association
   * @return boolean
   */
  boolean executeLeftSlash(Association context) throws IOException {
    Expression lastFactor = null;
    char type = 0;
    Expression expression = (Expression) list.getFirst();
    lastFactor = (Expression) list.getNext();
    // The last operand and the tag of the operator before it are found; only that operand is
    // executed.
    while (lastFactor != null) {
      type = (char) list.getType(); //当前运算符种类
      if (!list.hasNext())
        break;
      lastFactor = (Expression) list.getNext();
    }
    if (!lastFactor.execute(context)) {
      return false;
    }
    ass = lastFactor.ass;
    lastFactor.ass = null; //释放
    // With an empty first part, '\\' sets the resolution to -1 and '|' sets it to 1. Otherwise
    // '\\' takes the name and '|' takes the mean; for example, "a|b" yields b's mean.
    if (expression.index == NONE) {
      if (type == '\\')
        ass.setResolution( -1);
      else if (type == '|')
        ass.setResolution(1);
    }
    else if (type == '\\')
      ass = ass.getName();
    else if (type == '|')
      ass = ass.getMean();
    return yields1();
  }
  /**
   * 右斜线组合，逐项取值或名称
   * @param context Association
   * @return boolean
   */
  boolean executeRightSlash(Association context) throws IOException {
    char type;
    Expression expression = (Expression) list.getFirst();
    if (!expression.execute(context)) {
      return false;
    }
    ass = expression.ass;
    expression.ass = null; //释放
    expression = (Expression) list.getNext();
    while (expression != null) {
      // Each operator first transforms the running result ('|' values, '\\' names); an empty
      // result stops the loop.
      type = (char) list.getType(); //当前运算符种类
      if (type == '|')
        ass = ass.getValues();
      else if (type == '\\')
        ass = ass.getNames();
      if (!ass.has()) {
        break;
      }
      if (expression.index == NONE) {
        expression = (Expression) list.getNext();
        continue;
      }
      // An empty operand applies only the transform; an ellipsis replaces the result with
      // ass.get(56).
      if (expression.index == ELLIPSIS) {
        ass = ass.get(56);
        expression = (Expression) list.getNext();
        continue;
      }
      // For '|' the operand is evaluated virtually without a context and its values are passed to
      // ass.get. For '\\' it is evaluated in the context, and a failure leaves no result and
      // triggers the yields1 warning.
      if (type == '|') {
        expression.virtual = true;
        if (!expression.execute(null)) {
          ass = null;
          return false;
        }
        expression.ass = expression.ass.getValues();
        ass = ass.get(expression.ass);
      }
      else if (type == '\\') {
        if (!expression.execute(context)) {
          ass = null;
          break;
        }
        ass = ass.get(expression.ass);
      }
      expression.ass = null; //释放
      expression = (Expression) list.getNext();
    }
    return yields1();
  }
  /**
   * 抽取表达式，或关闭、使用场景
   * @param context Association
   * @return boolean
   */
  boolean executeExtraction(Association context) throws IOException {
    Expression expression2 = (Expression) list.getLast();
    // A base operand closes the base ('~') or opens it for use, with no result; any other
    // operand's result is passed up unchanged.
    if (expression2.index == BASE) {
      if (copula.look == '~')
        stm.ss.closeBase(stm.sNewBase);
      else
        stm.ss.openUse(stm.sNewBase);
      return false;
    }
    if (!expression2.execute(context))
      return false;
    ass = expression2.ass;
    expression2.ass = null; //释放
    return true;
  }
  /**
   * 声明表达式，或新建、修改场景
   * @param context Association
   */
  boolean executeDeclaration(Association context) throws IOException {
    Expression expression1 = (Expression) list.getFirst();
    // A base operand creates ('~') or modifies the named base. Any other operand runs non-virtual,
    // and the '~' form deletes its class and returns no result.
    if (expression1.index == BASE) {
      if (copula.look == '~')
        stm.ss.openNew(stm.sNewBase);
      else
        stm.ss.openModify(stm.sNewBase);
      return false;
    }
    expression1.virtual = false;
    if (!expression1.execute(context))
      return false;
    if (copula.look == '~') { //只删除
      stm.ss.db.deleteClass(expression1.ass);
      return false;
    }
    ass = expression1.ass;
    expression1.ass = null; //释放
    return true;
  }

  /**
   * 相减赋值
   * @param context Association
   */
  boolean executeSubtruction(Association context) throws IOException {
    Expression expression1 = (Expression) list.getFirst();
    Expression expression2 = (Expression) list.getNext();
    // For a variable, the subtraction changes the variable itself and is re-read inside the
    // context when one is given.
    if (expression1.index == VARIABLE) { //变量
      expression1.subtructionFromVariable(expression2);
      if (context != null && !expression1.execute(context))
        return false;
      ass = expression1.ass;
      expression1.ass = null;
      return ass.has();
    }
    if (!expression1.execute(context))
      return false;
    // The right side's form selects the removal: a parenthesis term with an empty key removes
    // relations, a colon with an empty head removes class membership, and anything else removes an
    // identity.
    Expression expression22 = (Expression) expression2.list.getFirst();
    if (expression2.index == PARENTHESIS_TERM &&
        expression22 != null && expression22.index == NONE)
      expression1.subtructionOfRelation(expression2);
    else if (expression2.index == COLON &&
             expression22 != null && expression22.index == NONE)
      expression1.subtructionOfClass(expression2);
    else
      expression1.subtructionFromConception(context, expression2);
    ass = expression1.ass;
    expression1.ass = null;
    return ass.has();
  }

  /**
   * 赋值
   * @param context Association
   */
  boolean executeAssignement(Association context) throws IOException {
    Expression expression1 = (Expression) list.getFirst();
    Expression expression2 = (Expression) list.getNext();
    // Assignment follows the same three-way choice as subtraction, writing instead of deleting.
    if (expression1.index == VARIABLE) { //变量
      expression1.assignementToVariable(expression2);
      if (context != null && !expression1.execute(context))
        return false;
      ass = expression1.ass;
      expression1.ass = null;
      return ass.has();
    }
    if (!expression1.execute(context))
      return false;
    Expression expression22 = (Expression) expression2.list.getFirst();
    if (expression2.index == PARENTHESIS_TERM &&
        expression22 != null && expression22.index == NONE)
      expression1.assignementOfRelation(expression2);
    else if (expression2.index == COLON &&
             expression22 != null && expression22.index == NONE)
      expression1.assignementOfClass(expression2);
    else
      expression1.assignementToConception(context, expression2);
    ass = expression1.ass;
    expression1.ass = null;
    return ass.has();
  }

  void subtructionOfRelation(Expression expression2) throws IOException {
    // The first element of the parenthesis term is skipped; an empty argument list removes every
    // relation of ass, otherwise only the relations matched by the schema are removed.
    DataList list = expression2.list;
    list.getFirst();
    DataList a = new DataList();
    DataList d = new DataList();
    Memory.init();
    Expression expression = (Expression) list.getNext(); //跳过首词
    while (expression != null) {
      if (expression.list.isEmpty()) { //空列表删除全部关系
        stm.ss.db.deleteRelation(ass);
        return;
      }
      pickList1(null, expression.list, a, d);
      expression = (Expression) list.getNext();
    }
    DataList describeList = stm.ss.db.selectPropertySchema(ass, a, d);
    if (!d.isEmpty())
      warnFail(" ~ ", d, "Non-existent relation");
    if (describeList != null)
      stm.ss.db.deleteRelation(ass, describeList);
  }

  /**
   * 执行列表中的元素，跳过执行失败的元素
   * @param context Association
   * @param list DataList
   * @param a DataList
   * @param d DataList
   * @throws IOException
   * @return boolean
   */
  boolean pickList1(Association context, DataList list, DataList a, DataList d) throws
      IOException {
    // Unlike pickList, failing elements are skipped, and true is returned in every case.
    HeapBaseline mem = Memory.init(); //内存管理器
    Expression expression = (Expression) list.getFirst();
    while (expression != null) {
      if (expression.execute(context)) {
        a.add(59, expression.ass);
        expression.ass = null;
        d.add(expression);
        controlMemory(mem, a);
      }
      expression = (Expression) list.getNext();
    }
    if (list.isEmpty())
      a.add(59, null);
    return true;
  }
  void assignementOfRelation(Expression expression) throws IOException {
    // The arguments after the key are evaluated leniently; parts outside the schema are reported
    // and the rest are written as relations.
    DataList list = expression.list;
    list.getFirst();
    DataList a = new DataList();
    DataList d = new DataList();
    Memory.init();
    Expression expression11 = (Expression) list.getNext(); //跳过首词
    while (expression11 != null) {
      pickList1(null, expression11.list, a, d);
      expression11 = (Expression) list.getNext();
    }
    DataList describeList = stm.ss.db.insertSchema(ass, a, d);
    if (!d.isEmpty())
      warnFail(" = ", d, "Non-describable schema");
    if (describeList != null) {
      stm.ss.db.insertARelation(ass, describeList);
      stm.ss.db.insertRelation(ass, describeList);
    }
  }

  void subtructionOfClass(Expression expression2) throws IOException {
    // The empty head is removed so that the rest of the colon chain runs standalone. ass is used
    // with sense 57 for the deletion and then restored, and the head is reinserted even when the
    // chain fails.
    Memory.init();
    Expression e = (Expression) expression2.list.getFirst();
    expression2.list.remove();
    if (expression2.execute(null)) {
      int sense = ass.getSense();
      ass.setSense(57);
      stm.ss.db.deleteClass(ass, expression2.ass);
      ass.setSense(sense);
      expression2.ass = null;
    }
    expression2.list.getFirst();
    expression2.list.insert(e);
  }
  void assignementOfClass(Expression expression2) throws IOException {
    // Same as subtructionOfClass but inserting the class membership.
    Memory.init();
    Expression e = (Expression) expression2.list.getFirst();
    expression2.list.remove();
    if (expression2.execute(null)) {
      int sense = ass.getSense();
      ass.setSense(57);
      stm.ss.db.insertClass(ass, expression2.ass);
      ass.setSense(sense);
      expression2.ass = null;
    }
    expression2.list.getFirst();
    expression2.list.insert(e);
  }
  /**
   * 从变量中减去右方的值
   * @param expression2 Expression
   * @throws IOException
   */
  void subtructionFromVariable(Expression expression2) throws IOException {
    // ass is the object stored in the variable map, so clearing it changes the variable in place.
    // An empty right side or an empty [] or {} clears it completely; otherwise only the right
    // side's result is removed.
    ass = mul(cnc.toString());
    if (expression2.index == NONE ||
        (expression2.index == BRACKET || expression2.index == BRACE) &&
        expression2.list.isEmpty()) { //变量清空
      ass.clear();
    }
    else if (expression2.execute(null)) {
      ass.clear(expression2.ass);
      expression2.ass = null;
    }
  }
  /**
   * 变量赋予新值
   * @param expression2 Expression
   * @throws IOException
   */
  void assignementToVariable(Expression expression2) throws IOException {
    // An empty [] or {}, or a right side that fails, binds a fresh empty association; otherwise
    // the right side's result itself is bound.
    if ( (expression2.index == BRACKET || expression2.index == BRACE) &&
        expression2.list.isEmpty()) { //变量清空
      ass = new Association();
    }
    else if (expression2.execute(null)) {
      ass = expression2.ass;
      expression2.ass = null;
    }
    else {
      ass = new Association();
    }
    setMul(cnc.toString(), ass);
  }
  /**
   * 从概念中删除与右方的同一关系
   * @param context Association
   * @param expression2 Expression
   * @throws IOException
   */
  void subtructionFromConception(Association context, Expression expression2) throws
      IOException {
    // The identity is deleted only when selectSchema finds a schema linking the two results;
    // otherwise a Failure like "a ~ b - Unknown schema" is reported.
    if (!expression2.execute(context))
      return;
    DataList describeList = stm.ss.db.selectSchema(ass, expression2.ass);
    if (describeList == null)
      warnFail('~', expression2, "Unknown schema");
    else
      stm.ss.db.deleteIdentity(ass, expression2.ass);
  }
  /**
   * 把右方写入为概念的同一关系
   * @param context Association
   * @param expression2 Expression
   * @throws IOException
   */
  void assignementToConception(Association context, Expression expression2) throws
      IOException {
    // A null schema is a conflict; an empty schema writes nothing; otherwise the relation and the
    // identity are both inserted.
    if (!expression2.execute(context))
      return;
    DataList describeList = stm.ss.db.insertSchema(ass, expression2.ass);
    if (describeList == null)
      warnFail('=', expression2, "Conflicting schema");
    else if (!describeList.isEmpty()) {
      stm.ss.db.insertARelationByIdentity(ass, expression2.ass);
      stm.ss.db.insertIdentity(ass, expression2.ass);
    }
    expression2.ass = null;
  }
  /**
   * 不等请求，从首项结果中逐项减去其后各项
   * @param context Association
   */
  boolean executeInEquality(Association context) throws IOException {
    // Each later operand that succeeds is cleared out of the first operand's result, and the
    // request fails once that result becomes empty; failing operands are skipped.
    Expression expression = (Expression) list.getFirst();
    if (!expression.execute(context))
      return false;
    ass = expression.ass;
    expression.ass = null;
    HeapBaseline mem = Memory.init(); //内存管理器
    expression = (Expression) list.getNext();
    while (expression != null) {
      if (expression.execute(context)) {
        ass.clear(expression.ass);
        expression.ass = null; //释放
        if (!yields1())
          return false;
        controlMemory(mem);
      }
      expression = (Expression) list.getNext();
    }
    return true;
  }
  /**
   * 相等请求，逐项求交
   * @param context Association
   */
  boolean executeEquality(Association context) throws IOException {
    Expression expression = (Expression) list.getFirst();
    if (!expression.execute(context))
      return false;
    ass = expression.ass;
    expression.ass = null;
    HeapBaseline mem = Memory.init(); //内存管理器
    expression = (Expression) list.getNext();
    while (expression != null) {
      if (!expression.execute(context)) {
        ass = null;
        return false;
      }
      // Each operand must succeed, and its result is combined with the running one through get.
      // When neither side has sense 64, the combination gets 121 if either side has 121 and 57
      // otherwise.
      Association a = expression.ass.get(ass);
      int tRight = ass.getSense();
      int tElement = expression.ass.getSense();
      if (tRight != 64 && tElement != 64) {
        if (tRight != 121 && tElement != 121)
          a.setSense(57);
        else
          a.setSense(121);
      }
      ass = a;
      expression.ass = null; //释放
      if (!yields1())
        return false;
      controlMemory(mem);
      expression = (Expression) list.getNext();
    }
    return true;
  }
  /**
   * 逗号分隔的列表，按方括号执行
   * @param context Association 上下文关联
   * @return boolean
   */
  boolean executeComma(Association context) throws IOException {
    // A comma list executes exactly like a bracket.
    return executeBracket(context);
  }
  /** 发出警告 */
  void warnErr0(String s) {
    // Error reports mark construction problems and Failure reports mark execution problems; the
    // variants differ in the position used: begin, end or an explicit one.
    new Error(stm, begin, s);
  }
  void warnErr1(String s) {
    new Error(stm, end, s);
  }
  void warnErr(String s, int position) {
    new Error(stm, position, s);
  }
  void warnFail0(String s) {
    new Failure(stm, begin, s);
  }
  void warnFail1(String s) {
    new Failure(stm, end, s);
  }
  void warnFail(String s, int position) {
    new Failure(stm, position, s);
  }
  void warnFail(String s) {
    // The message is this expression's text plus " - " and s when s is not empty.
    StringBuffer b = new StringBuffer();
    toStringBuffer(b);
    if (s.length() > 0)
      b.append(" - ").append(s);
    new Failure(stm, begin, b.toString());
  }
  void warnFail(Expression e, String s) {
    // Prefixes the message with this node's context chain, giving for example "a:b - msg".
    StringBuffer b = new StringBuffer();
    contextToStringBuffer(b);
    toStringBuffer(b);
    if (s.length() > 0)
      b.append(" - ").append(s);
    new Failure(stm, begin, b.toString());
  }
  void warnFail(char sequ, Expression expression2, String s) {
    // Produces messages of the form "context:left op right - msg".
    StringBuffer b = new StringBuffer();
    contextToStringBuffer(b);
    toStringBuffer(b);
    b.append(' ').append(sequ).append(' ');
    expression2.toStringBuffer(b);
    if (s.length() > 0)
      b.append(" - ").append(s);
    new Failure(stm, begin, b.toString());
  }
  void warnFail(String head, DataList list, String s) {
    // Lists the given expressions in parentheses after head and this expression.
    StringBuffer b = new StringBuffer();
    contextToStringBuffer(b);
    toStringBuffer(b);
    b.append(head).append("(");
    Expression e = (Expression) list.getFirst();
    while (e != null) {
      e.toStringBuffer(b, false);
      if (list.hasNext())
        b.append(", ");
      e = (Expression) list.getNext();
    }
    b.append(") ");
    if (s.length() > 0)
      b.append(" - ").append(s);
    new Failure(stm, begin, b.toString());
  }
  /** 文本化表达式的上下文 */
  void contextToStringBuffer(StringBuffer b) {
    // The eContext chain is collected outermost first. The outermost context is always printed,
    // inner empty ones are skipped, and each printed one is followed by ':'.
    DataList al = new DataList();
    Expression e = eContext;
    while (e != null) { //从外到内
      al.insert(e);
      e = e.eContext;
    }
    /** 首表达式 */
    boolean headExpression = true;
    Expression a = (Expression) al.getFirst();
    while (a != null) {
      if (headExpression)
        headExpression = false;
      else if (a.index == NONE) { //空项
        a = (Expression) al.getNext();
        continue;
      }
      a.toStringBuffer(b);
      b.append(":");
      a = (Expression) al.getNext();
    }
  }

  /**************************************************
   * 结果检查及内存管理 *
   **************************************************/
  /**
   * 检查是否得到结果，失败时警告
   * @return boolean 得到结果
   */
  boolean yields() throws IOException {
    // A missing or empty result is dropped and reported, except when feature is exactly
    // DESCRIPTIVE, and the associations held below this node are released.
    if (ass != null && ass.has())
      return true;
    ass = null;
    if (feature != DESCRIPTIVE)
      warnFail("");
    freeInnerExpression();
    return false;
  }
  /**
   * 检查是否得到结果，失败时连同上下文警告
   * @return boolean 得到结果
   */
  boolean yields1() throws IOException {
    // Same as yields, but the report includes the context chain.
    if (ass != null && ass.has())
      return true;
    ass = null;
    if (feature != DESCRIPTIVE)
      warnFail(eContext, "");
    freeInnerExpression();
    return false;
  }
  /**
   * 控制内存使用
   */
  void controlMemory(HeapBaseline mem) throws IOException {
    // Passes the store's base and this node's result to Memory.control together with the baseline.
    Memory.control(mem, stm.ss.db.base, ass);
  }
  /**
   * 控制内存使用
   */
  void controlMemory(HeapBaseline mem, Association a2) throws IOException {
    Memory.control(mem, stm.ss.db.base,
                   ass, a2);
  }
  /**
   * 控制内存使用
   */
  void controlMemory(HeapBaseline mem, DataList a2l) throws IOException {
    // Runs only when Memory reports the baseline filled. The database, this node's result and each
    // listed result are stored before optimizing. The list is cloned so the caller's cursor over
    // the same list stays where it is.
    if (!Memory.filled(mem))
      return;
    stm.ss.db.store();
    if (ass != null)
      ass.store();
    DataList al = (DataList) a2l.clone();
    Object a2 = al.getFirst();
    while (a2 != null) {
      // The list holds expressions (a statement's), or the results that pickList adds to a.
      if (a2 instanceof Association)
        ((Association) a2).store();
      else if (((Expression) a2).ass != null)
        ((Expression) a2).ass.store();
      a2 = al.getNext();
    }
    Memory.optimize(mem);
  }
  /**
   * 控制内存使用
   */
  void controlMemory(HeapBaseline mem, Association a2, DataList a3l) throws IOException {
    // Same as the list overload, also storing a2; the list must hold expressions.
    if (!Memory.filled(mem))
      return;
    stm.ss.db.store();
    if (ass != null)
      ass.store();
    if (a2 != null)
      a2.store();
    DataList al = (DataList) a3l.clone();
    Expression a3 = (Expression) al.getFirst();
    while (a3 != null) {
      if (a3.ass != null)
        a3.ass.store();
      a3 = (Expression) al.getNext();
    }
    Memory.optimize(mem);
  }
  /**
   * 控制内存使用
   */
  void controlMemory(HeapBaseline mem, Association a2, Association a3, DataList a4l) throws
      IOException {
    // Same again with two extra associations; the list must hold expressions.
    if (!Memory.filled(mem))
      return;
    stm.ss.db.store();
    if (ass != null)
      ass.store();
    if (a2 != null)
      a2.store();
    if (a3 != null)
      a3.store();
    DataList al = (DataList) a4l.clone();
    Expression a4 = (Expression) al.getFirst();
    while (a4 != null) {
      if (a4.ass != null)
        a4.ass.store();
      a4 = (Expression) al.getNext();
    }
    Memory.optimize(mem);
  }
  /** 释放表达式及其下级表达式的关联 */
  void freeInnerExpression() {
    // Clears ass in this node and recursively in every child.
    ass = null;
    Expression a = (Expression) list.getFirst();
    while (a != null) {
      a.freeInnerExpression();
      a = (Expression) list.getNext();
    }
  }
  /**
   * 表达式打印
   */
  void toStringBuffer(StringBuffer b) {
    toStringBuffer(b, true);
  }
  /**
   * 表达式打印
   */
  void toStringBuffer(StringBuffer b, boolean top) {
    if (top) {
      top = false;
    }
    if (index == NONE)
      return;
    // A leaf prints its source slice. Specifications print '$', the type and the name, quoted when
    // the source ended in a quote, for example "$var x".
    if (list.isEmpty()) { //无下级表达式
      if (index <= SPECIFICATION) {
        b.append('$');
        if (type != null)
          b.append(type).append(" ");
        if (text.charAt(end - 1) != '"' && text.charAt(end - 1) != '\'') {
          if (cnc != null)
            b.append(cnc.toString());
        }
        else {
          b.append('"');
          if (cnc != null)
            b.append(cnc.toString());
          b.append('"');
        }
        return;
      }
      b.append(text.substring(begin, end));
      return;
    }
    /** 表达式拼接符号 */
    String expressionTermSequ;
    // A procedure prints as "$type name(" followed by its arguments.
    if (index == PROCEDURE) {
      b.append('$');
      if (type != null)
        b.append(type).append(" ");
      b.append(cnc.toString());
      b.append(copula.look);
      expressionTermSequ = ", ";
    }
    else if (index != BRACE && index != BRACKET && index != PARENTHESIS) {
      if (index == COMMA)
        expressionTermSequ = ", ";
      else
        expressionTermSequ = null;
    }
    else {
      b.append(copula.look); //左括号
      expressionTermSequ = ", ";
    }
    Expression expr = (Expression) list.getFirst();
    if (expr != null)
      expr.toStringBuffer(b, top);
    while (list.hasNext()) {
      expr = (Expression) list.getNext();
      // Separators: ", " for comma and bracket forms, a space in space combinations (none before
      // an ellipsis) and in parenthesis terms, " = " or " ~ " in written assignments, and
      // otherwise the operator character, so "a:b" prints back as written.
      char look = copula.look;
      if (expressionTermSequ != null)
        b.append(expressionTermSequ);
      else if (index == SPACE) {
        if (expr.index != ELLIPSIS)
          b.append(" ");
      }
      else if (index == PARENTHESIS_TERM)
        b.append(" ");
      else if (index != EQUALITY && index != INEQUALITY || (feature & DESCRIPTIVE) == 0)
        b.append(look);
      else //赋值运算
        b.append(" ").append(look).append(" ");
      expr.toStringBuffer(b, top);
    }
    // The closing bracket is chosen from the opening copula character.
    if (copula.look == '[')
      b.append("]");
    else if (copula.look == '{')
      b.append('}');
    else if (copula.look == '(')
      b.append(')');
  }
  /**
   * 表达式打印
   * @return String
   */
  public String toString() {
    // Produces the same text as toStringBuffer.
    StringBuffer b = new StringBuffer();
    toStringBuffer(b, true);
    return b.toString();
  }
  String string() {
    // Returns the raw source slice, unlike toString, which rebuilds the text from the tree.
    return text.substring(begin, end);
  }
  int position(String sequ) {
    // Searches the whole statement text from begin onward, so a match beyond this expression's end
    // can be returned.
    return text.indexOf(sequ, begin);
  }
}
