/*
 * Splits the characters of a CharStream into Token objects, one per getNextToken call. Brackets
 * and operators are decided by a switch on the first character, and the relational and logical
 * operators read one more character to look for a second symbol. Everything else runs a small
 * nondeterministic automaton that keeps the longest match and, at equal length, the lowest kind
 * number. Characters read past the match are returned with backup, and when no kind accepts the
 * text a TokenMgrError is thrown. The automaton's state stack, seen marks and match results live
 * in instance fields that every call reuses.
 */
package com.zentaria.util.classes.exprparser;

import java.io.IOException;
import java.io.PrintStream;

public class ExprTokenManager
        implements ExprTokenConstants {

  /**
   * One mark per automaton state: addState pushes a state only when its mark differs from the
   * current generation, so a state is scanned at most once per character.
   */
  private final int[] seenGeneration = new int[30];

  /**
   * Two halves of 30 slots: the states scanned for the current character sit in one half while the
   * states for the next character are pushed into the other, and the halves swap after each
   * character.
   */
  private final int[] stateStack     = new int[30 * 2];

  private final StringBuilder strBuf = new StringBuilder();
  private StringBuilder image        = strBuf;

  public ExprTokenManager(CharStream stream) {
    this.charStream = stream;
  }

  /**
   * Also resets the counters and marks and validates the lexical state, so any state other than 0
   * makes construction throw.
   */
  public ExprTokenManager(CharStream stream, int lState) {
    reInit(stream);
    switchLexState(lState);
  }

  /**
   * Prepares the manager for a new stream; the marks are reset too, so none left from the previous
   * input can suppress a state.
   */
  public void reInit(CharStream stream) {
    stackTop = 0;
    matchedLength = 0;
    lexState = defaultLexState;
    this.charStream = stream;
    resetGeneration();
  }

  /**
   * Puts every mark below the counter, and the counter only grows until the next reset, so no mark
   * can equal a live generation.
   */
  private void resetGeneration() {
    generation = Integer.MIN_VALUE + 1;
    for (int i = 30; i-- > 0;) {
      seenGeneration[i] = Integer.MIN_VALUE;
    }
  }

  public void reInit(CharStream stream, int lState) {
    reInit(stream);
    switchLexState(lState);
  }

  /**
   * Only state 0, DEFAULT, exists; any other value throws a TokenMgrError with code 2 and leaves
   * lexState unchanged.
   */
  public void switchLexState(int lState) {
    if ((lState >= 1) || (lState < 0)) {
      throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lState + ". State unchanged.",
              2);
    } else {
      lexState = lState;
    }
  }

  // Builds a token from the current match.
  protected Token makeToken() {
    String curTokenImage;
    // Kinds with a fixed spelling in tokenImages use it; kinds whose entry is null (1, 2 and 27 to
    // 31) take the matched text from the stream.
    if (tokenImages[matchedKind] == null) {
      curTokenImage = charStream.getImage();
    } else {
      curTokenImage = tokenImages[matchedKind];
    }
    final int beginLine = charStream.getBeginLine();
    final int beginColumn = charStream.getBeginColumn();
    final int endLine = charStream.getEndLine();
    final int endColumn = charStream.getEndColumn();
    final Token token = Token.newToken(matchedKind);
    token.kind = matchedKind;
    token.image = curTokenImage;

    token.beginLine = beginLine;
    token.endLine = endLine;
    token.beginColumn = beginColumn;
    token.endColumn = endColumn;

    return token;
  }

  // Lexer state names.
  public static final String[] lexStateNames = {
    "DEFAULT",
  };

  // Lex State array.
  public static final int[] lexStateIndex = new int[] {
    -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
    -1, -1, -1, -1, -1, -1, -1, -1,
  };

  int         lexState        = 0;

  /**
   * Always returns -1, used as a start state that no automaton case handles.
   */
  private final int noMatch(int startState, long next) {
    return -1;
  }

  /**
   * Seeds the automaton with state -1, so runStateMachine makes one pass without reading further
   * and returns startState + 2; for the two-character operators that is 2, the characters already
   * read.
   */
  private final int resumeAt(int startState, long next) {
    return runStateMachine(noMatch(startState, next), startState + 1);
  }

  int              defaultLexState = 0;
  int              stackTop;
  int              generation;
  /**
   * matchedKind Integer.MAX_VALUE means nothing accepted yet; matchedLength is the zero-based
   * offset of the match's last character, so the token has matchedLength + 1 characters.
   */
  int              matchedLength;
  int              matchedKind;
  protected int curChar;

  /**
   * Tables for characters from 128 up: each holds four 64-bit words covering the 256 low-byte
   * values of one high byte, read at word (low byte >> 6) and bit (low byte & 63).
   */
  static final long[] firstSetA = {
    0x0L, 0x0L, 0x21000000000000L, 0x20L,
  };

  static final long[] firstSetB = {
    0x0L, 0x0L, 0x20000000000L, 0x0L,
  };

  static final long[] firstSetC   = {
    0x4000000000L, 0x0L, 0x0L, 0x0L,
  };

  static final long[] firstSetD   = {
    0x80L, 0x0L, 0x0L, 0x0L,
  };

  /**
   * Read differently: outside Latin-1, inNegatedSet uses word (high byte >> 6) and bit (high byte
   * & 63), so one bit decides a whole block of 256 characters.
   */
  static final long[] negatedSet  = {
    0xfffffffffffffffeL, 0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffffffffffffffL,
  };

  static final long[] fullSet     = {
    0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL,
  };

  // Fixed images of the token kinds; null where the image is taken from the input.
  public static final String[] tokenImages = {
    "", null, null, "(", ")", "[", "]", "{", "}", "||", "&&", "<", "<=", ">", ">=", "==", "!=", "!", "+",
    "-", "*", "/", "^", "\u1d40", "\u00d7", "\u00b7", ":", null, null, null, null, null,
  };

  static final long[] skipSet     = {
    0xefffffffL,
  };

  static final long[] tokenSetA   = new long[1];

  static final long[] tokenSetB   = new long[1];

  static final long[] tokenSetC   = new long[1];

  /**
   * Reads exactly one token: fixed operators first, then the automaton; returns a kind 0 token
   * when beginToken fails and throws when no kind accepts.
   */
  public Token getNextToken() {
    int curPos = 0;

    try {
      curChar = charStream.beginToken();
    } catch (final Exception e) {
      // Kind 0 takes its fixed image "" from tokenImages.
      matchedKind = 0;
      matchedLength = -1;
      return makeToken();
    }

    // No-match sentinel; matchOperator overwrites it for '<', '>' and '!' before looking ahead.
    matchedKind = Integer.MAX_VALUE;
    matchedLength = 0;

    // startedAt is the count of characters read, including lookahead past the match.
    final int startedAt = matchOperator();

    if (matchedKind != Integer.MAX_VALUE) {
      // Returns surplus characters: for "12+" the automaton reads '1', '2', '+', last accepts at
      // '2' (matchedLength 1) and returns 3, so one character is backed up and the next call
      // starts at '+'.
      if (matchedLength + 1 < startedAt) {
        charStream.backup(startedAt - matchedLength - 1);
      }
      return makeToken();
    }

    // No token matched: report a lexical error.
    int error_line = charStream.getEndLine();
    int error_column = charStream.getEndColumn();
    String error_after = null;
    boolean EOFSeen = false;

    try {
      // An IOException from this probe means the failure lies at the end of the input.
      charStream.readChar();
      charStream.backup(1);
    } catch (final IOException e1) {
      EOFSeen = true;
      // error_after is empty when at most one character was read, otherwise the stream's image. At
      // end of input the position moves past the last character: column 0 of the next line after a
      // line break, else one column right.
      error_after = startedAt <= 1 ? "" : charStream.getImage();
      if ((curChar == '\n') || (curChar == '\r')) {
        error_line++;
        error_column = 0;
      } else {
        error_column++;
      }
    }

    if (!EOFSeen) {
      charStream.backup(1);
      error_after = startedAt <= 1 ? "" : charStream.getImage();
    }
    throw new TokenMgrError(EOFSeen, lexState, error_line, error_column, error_after, curChar, 0);
  }

  /**
   * No kind gets special handling here or in updateTokenLength and endToken; each switch holds
   * only a default branch.
   */
  void beginToken(Token token) {
    switch (matchedKind) {
      default:
        break;
    }
  }

  void updateTokenLength() {
    // matchedLength + 1 is the character count of the current match.
    tokenLengthSum += (tokenLength = matchedLength + 1);
    switch (matchedKind) {
      default:
        break;
    }
  }

  void endToken(Token token) {
    switch (matchedKind) {
      default:
        break;
    }
  }

  private void addState(int next) {
    // The seen-check stops one state being pushed twice when several states lead to it on the same
    // character.
    if (seenGeneration[next] != generation) {
      stateStack[stackTop++] = next;
      seenGeneration[next] = generation;
    }
  }

  /**
   * Successor lists read by index range: addStateRange(0, 6) adds states 24, 25, 15, 27, 28, 19
   * and 22, the continuations after a digit.
   */
  static final int[] nextStateTable = {
    24, 25, 15, 27, 28, 19, 22, 11, 12, 0, 6, 8, 9, 18, 19, 22, 24, 25, 15, 27, 28, 19, 22, 29, 19, 22,
      16, 17, 20, 21, };

  /**
   * Inclusive range with at least one entry; unlike addStateRange it skips the seen-check, so a
   * state can be pushed more than once.
   */
  private void pushStateRange(int startState, int endState) {
    do {
      stateStack[stackTop++] = nextStateTable[startState];
    } while (startState++ != endState);
  }

  private void addStatePair(int pair1, int pair2) {
    addState(pair1);
    addState(pair2);
  }

  private void addStateRange(int startState, int endState) {
    do {
      addState(nextStateTable[startState]);
    } while (startState++ != endState);
  }

  /**
   * Completes a two-character operator: each bit of matchPattern is 1 shifted by the kind to
   * accept, such as 4096 = 1 << 12 for "<=". Returns 2 on a match, 1 at end of input, otherwise 2
   * via resumeAt; without a match matchedKind keeps what matchOperator preset.
   */
  private int readAndMatch(long matchPattern) {
    try {
      curChar = charStream.readChar();
    } catch (final IOException e) {
      noMatch(0, matchPattern);
      return 1;
    }

    switch (curChar) {
      case '|':
        if ((matchPattern & 512L) != 0L) {
          return setMatch(1, 9);
        }
        break;
      case '&':
        if ((matchPattern & 1024L) != 0L) {
          return setMatch(1, 10);
        }
        break;
      case '=':
        // '=' ends four operators; the single bit passed in picks which one it completes.
        if ((matchPattern & 4096L) != 0L) {
          return setMatch(1, 12);
        } else if ((matchPattern & 16384L) != 0L) {
          return setMatch(1, 14);
        } else if ((matchPattern & 32768L) != 0L) {
          return setMatch(1, 15);
        } else if ((matchPattern & 65536L) != 0L) {
          return setMatch(1, 16);
        }
        break;
      default:
        break;
    }
    return resumeAt(0, matchPattern);
  }

  /**
   * endAt is the zero-based offset of the match's last character; the returned count of characters
   * read lets getNextToken compute the backup.
   */
  private int setMatch(int endAt, int newKind) {
    matchedKind = newKind;
    matchedLength = endAt;
    return endAt + 1;
  }

  private int matchOperator() {
    switch (curChar) {
      case '(':
        // Single-character tokens are decided at once with matchedLength 0.
        return setMatch(0, 3);
      case ')':
        return setMatch(0, 4);
      case '[':
        return setMatch(0, 5);
      case ']':
        return setMatch(0, 6);
      case '{':
        return setMatch(0, 7);
      case '}':
        return setMatch(0, 8);
      case '|':
        // '|', '&' and '=' preset no kind, so without their second character getNextToken throws.
        return readAndMatch(512L);
      case '&':
        return readAndMatch(1024L);
      case '<':
        // '<' alone is a token, so kind 11 is set before looking ahead: "<5" keeps 11 and backs up
        // the '5', while "<=" becomes kind 12.
        matchedKind = 11;
        return readAndMatch(4096L);
      case '>':
        matchedKind = 13;
        return readAndMatch(16384L);
      case '=':
        return readAndMatch(32768L);
      case '!':
        matchedKind = 17;
        return readAndMatch(65536L);
      case '+':
        return setMatch(0, 18);
      case '-':
        return setMatch(0, 19);
      case '*':
        return setMatch(0, 20);
      case '/':
        return setMatch(0, 21);
      case '^':
        return setMatch(0, 22);
      // Operator characters above ASCII, given by code point; each matches the fixed image at the
      // same index of tokenImages.
      case 7488:
        return setMatch(0, 23);
      case 215:
        return setMatch(0, 24);
      case 183:
        return setMatch(0, 25);
      case ':':
        return setMatch(0, 26);
      default:
        break;
    }
    // Digits, letters, whitespace, quotes, '%', '.' and ',' go to the automaton from state 2, with
    // the first character at offset 0.
    return runStateMachine(2, 0);
  }

  // Runs the state automaton; the state stack holds two halves of 30 entries, swapped per character.
  private int runStateMachine(int startState, int lastAcceptedOffset) {
    // startsAt is the lower end of the half being scanned; the half being filled grows from
    // stackTop.
    int startsAt = 0;
    stackTop = 30;
    // The scan runs downward from offset to startsAt, so offset 1 with the start state in slot 0
    // scans only that state.
    int offset = 1;
    stateStack[0] = startState;
    // Best kind at the current offset; each accepting case lowers it only to a smaller kind, so
    // ties go to the lowest number.
    int lastAcceptedKind = Integer.MAX_VALUE;

    while (true) {

      // Start a new generation of seen marks, resetting them when the counter overflows.
      if (++generation == Integer.MAX_VALUE) {
        // Marks are cleared before the counter could wrap, since a wrapped value could equal a
        // stale mark and drop a state.
        resetGeneration();
      }

      // Characters below 64 are tested against a single 64-bit mask at bit curChar.
      if (curChar < 64) {

        final long curSet = 1L << curChar;
        do {
          switch (stateStack[--offset]) {
            case 20:
              if ((0x280000000000L & curSet) != 0L) {
                addState(21);
              }
              break;
            case 0:
              if (curChar == ',') {
                if (lastAcceptedKind > 2) {
                  lastAcceptedKind = 2;
                }
                addState(1);
              }
              break;
            case 2:
              // Tab, line feed, carriage return and space: whitespace alone is kind 1, and states
              // 11, 12 and 0 continue it as more whitespace or as whitespace before a comma, which
              // makes kind 2.
              if ((0x100002600L & curSet) != 0L) {
                if (lastAcceptedKind > 1) {
                  lastAcceptedKind = 1;
                }
                addStateRange(7, 9);
              } else if ((0x3ff000000000000L & curSet) != 0L) {
                if (lastAcceptedKind > 29) {
                  lastAcceptedKind = 29;
                }
                addStateRange(0, 6);
              } else if (curChar == 39) {
                addStateRange(10, 12);
              } else if (curChar == 37) {
                if (lastAcceptedKind > 27) {
                  lastAcceptedKind = 27;
                }
              } else if (curChar == 46) {
                // A leading '.' needs a following digit: ".5" becomes kind 29, while '.' alone
                // reaches no accepting case.
                addStatePair(14, 18);
              } else if (curChar == 44) {
                if (lastAcceptedKind > 2) {
                  lastAcceptedKind = 2;
                }
                addState(1);
              }
              break;
            case 1:
              if ((0x100002600L & curSet) != 0L) {
                if (lastAcceptedKind > 2) {
                  lastAcceptedKind = 2;
                }
                addState(1);
              }
              break;
            case 14:
              if ((0x3ff000000000000L & curSet) != 0L) {
                if (lastAcceptedKind > 29) {
                  lastAcceptedKind = 29;
                }
                addStatePair(14, 15);
              }
              break;
            case 5:
            case 7:
              if (curChar == 39) {
                addStateRange(10, 12);
              }
              break;
            case 9:
              // A quote closes the string as kind 31. In 'it''s' the quote after it also lets
              // state 8 push 7, so a second quote reopens the text and the longest match is the
              // whole input as one kind 31 token.
              if (curChar == 39) {
                if (lastAcceptedKind > 31) {
                  lastAcceptedKind = 31;
                }
              }
              break;
            case 24:
              if ((0x3ff000000000000L & curSet) != 0L) {
                if (lastAcceptedKind > 29) {
                  lastAcceptedKind = 29;
                }
                addStateRange(16, 18);
              }
              break;
            case 21:
              if ((0x3ff000000000000L & curSet) != 0L) {
                addStatePair(21, 22);
              }
              break;
            case 8:
              if (curChar == 39) {
                stateStack[stackTop++] = 7;
              }
              break;
            case 23:
              if ((0x3ff000000000000L & curSet) != 0L) {
                if (lastAcceptedKind > 29) {
                  lastAcceptedKind = 29;
                }
                addStateRange(0, 6);
              }
              break;
            case 12:
              if ((0x100002600L & curSet) != 0L) {
                addStatePair(12, 0);
              }
              break;
            case 11:
              if ((0x100002600L & curSet) != 0L) {
                if (lastAcceptedKind > 1) {
                  lastAcceptedKind = 1;
                }
                addState(11);
              }
              break;
            case 27:
              if ((0x3ff000000000000L & curSet) != 0L) {
                addStateRange(19, 22);
              }
              break;
            case 13:
              if (curChar == 46) {
                addStatePair(14, 18);
              }
              break;
            case 26:
              if ((0x3ff000000000000L & curSet) != 0L) {
                if (lastAcceptedKind > 29) {
                  lastAcceptedKind = 29;
                }
                addStatePair(26, 15);
              }
              break;
            case 16:
              if ((0x280000000000L & curSet) != 0L) {
                addState(17);
              }
              break;
            case 29:
              if ((0x3ff000000000000L & curSet) != 0L) {
                addStateRange(23, 25);
              }
              break;
            case 3:
              if ((0x3ff400000000000L & curSet) != 0L) {
                if (lastAcceptedKind > 27) {
                  lastAcceptedKind = 27;
                }
                // State 3 re-pushes itself without the seen-check; below 64 its mask takes '.' and
                // digits inside a name begun by a letter.
                stateStack[stackTop++] = 3;
              }
              break;
            case 18:
              if ((0x3ff000000000000L & curSet) != 0L) {
                addStateRange(13, 15);
              }
              break;
            case 28:
              if (curChar == 46) {
                addStateRange(23, 25);
              }
              break;
            case 10:
              if ((0x100002600L & curSet) != 0L) {
                if (lastAcceptedKind > 1) {
                  lastAcceptedKind = 1;
                }
                addStateRange(7, 9);
              }
              break;
            case 4:
              if (curChar == 37) {
                if (lastAcceptedKind > 27) {
                  lastAcceptedKind = 27;
                }
              }
              break;
            case 6:
              // Any character except the quote stays inside the string.
              if ((~0x8000000000L & curSet) != 0L) {
                addStateRange(10, 12);
              }
              break;
            case 25:
              if (curChar != 46) {
                break;
              }
              if (lastAcceptedKind > 29) {
                lastAcceptedKind = 29;
              }
              addStatePair(26, 15);
              break;
            case 17:
              if ((0x3ff000000000000L & curSet) != 0L) {
                if (lastAcceptedKind > 29) {
                  lastAcceptedKind = 29;
                }
                addState(17);
              }
              break;
            default:
              break;
          }
        } while (offset != startsAt);

      } else if (curChar < 128) {

        // Characters 64 to 127 use bit (curChar & 63) of a mask.
        final long curSet = 1L << (curChar & 077);
        do {
          switch (stateStack[--offset]) {
            case 2:
              // A letter starts a kind 27 token that state 3 continues.
              if ((0x7fffffe07fffffeL & curSet) == 0L) break;
              if (lastAcceptedKind > 27) {
                lastAcceptedKind = 27;
              }
              addState(3);
              break;
            case 3:
              // Continuing also takes '_' besides the letters.
              if ((0x7fffffe87fffffeL & curSet) == 0L) break;
              if (lastAcceptedKind > 27) {
                lastAcceptedKind = 27;
              }
              addState(3);
              break;
            case 6:
              pushStateRange(10, 12);
              break;
            case 15:
              // An exponent letter leads to states 16 and 17, an optional sign and digits; "2e" at
              // end of input stays kind 29 with the 'e' backed up.
              if ((0x3000000030L & curSet) != 0L) {
                pushStateRange(26, 27);
              }
              break;
            case 19:
              if ((0x3000000030L & curSet) != 0L) {
                pushStateRange(28, 29);
              }
              break;
            case 22:
              // A trailing 'i' or 'j' after digits makes the token kind 30.
              if ((0x60000000000L & curSet) != 0L) {
                if (lastAcceptedKind > 30) {
                  lastAcceptedKind = 30;
                }
              }
              break;
            default:
              break;
          }
        } while (offset != startsAt);

      } else {

        // Characters from 128 up are split into high and low bytes for the table lookups; only
        // states 2, 3 and 6 accept them.
        final int hiByte = curChar >> 8;
        final int hiByteIndex = hiByte >> 6;
        final long hiBitMask = 1L << (hiByte & 077);

        final int lowByteIndex = (curChar & 0xff) >> 6;
        final long lowBitMask = 1L << (curChar & 077);

        do {
          switch (stateStack[--offset]) {
            case 2:
              if (!inFirstSetA(hiByte, hiByteIndex, lowByteIndex, hiBitMask, lowBitMask)) {
                break;
              }
              if (lastAcceptedKind > 27) {
                lastAcceptedKind = 27;
              }
              addState(3);
              break;
            case 6:
              if (!inNegatedSet(hiByte, hiByteIndex, lowByteIndex, hiBitMask, lowBitMask)) break;
              pushStateRange(10, 12);
              break;
            case 3:
              if (!inFirstSetB(hiByte, hiByteIndex, lowByteIndex, hiBitMask, lowBitMask)) break;
              if (lastAcceptedKind > 27) {
                lastAcceptedKind = 27;
              }
              addState(3);
              break;
            default:
              break;
          }
        } while (offset != startsAt);

      }
      // Commits the best kind at this offset; later offsets overwrite it, so the longest accepted
      // prefix wins.
      if (lastAcceptedKind != Integer.MAX_VALUE) {
        matchedKind = lastAcceptedKind;
        matchedLength = lastAcceptedOffset;
        lastAcceptedKind = Integer.MAX_VALUE;
      }
      ++lastAcceptedOffset;
      // Swaps halves: the half just filled becomes the one to scan; when nothing was added its
      // range is empty and the count of characters read is returned.
      if ((offset = stackTop) == (startsAt = 30 - (stackTop = startsAt))) {
        return lastAcceptedOffset;
      }
      try {
        curChar = charStream.readChar();
      } catch (final IOException e) {
        // End of input ends the scan with whatever matched so far.
        return lastAcceptedOffset;
      }
    }
  }

  /**
   * Start of a name above 127: the table is picked by the high byte, and a high byte without a
   * table rejects the character.
   */
  private static final boolean inFirstSetA(int hiByte, int idx, int subIdx, long hiBitMask, long lowBitMask) {
    switch (hiByte) {
      case 0:
        return ((firstSetA[subIdx] & lowBitMask) != 0);
      case 3:
        return ((firstSetB[subIdx] & lowBitMask) != 0);
      case 33:
        return ((firstSetC[subIdx] & lowBitMask) != 0);
      case 34:
        return ((firstSetD[subIdx] & lowBitMask) != 0);
      default:
        return false;
    }
  }

  /**
   * Continuing such a name allows only high bytes 3 and 33, a subset of those that can start it.
   */
  private static final boolean inFirstSetB(int hiByte, int idx, int subIdx, long hiBitMask, long lowBitMask) {
    switch (hiByte) {
      case 3:
        return ((firstSetB[subIdx] & lowBitMask) != 0);
      case 33:
        return ((firstSetC[subIdx] & lowBitMask) != 0);
      default:
        return false;
    }
  }

  /**
   * Inside a quoted string: Latin-1 characters use fullSet by low byte, any other character uses
   * negatedSet by high byte.
   */
  private static final boolean inNegatedSet(int hiByte, int idx, int subIdx, long hiBitMask, long lowBitMask) {
    switch (hiByte) {
      case 0:
        return ((fullSet[subIdx] & lowBitMask) != 0);
      default:
        if ((negatedSet[idx] & hiBitMask) != 0) {
          return true;
        }
        return false;
    }
  }

  /**
   * Running total kept by updateTokenLength.
   */
  private int tokenLengthSum;
  private int tokenLength;
  protected CharStream charStream;

  /**
   * Replaces the stream held in out, which starts as System.out.
   */
  public void setOut(PrintStream out) {
    this.out = out;
  }

  public PrintStream out = System.out;
}
