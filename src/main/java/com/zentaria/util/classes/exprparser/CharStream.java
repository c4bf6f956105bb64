/*
 * Reads characters from a Reader into a circular buffer and records each character's line and
 * column in two parallel arrays. A lexer marks a token start with beginToken, reads on with
 * readChar, steps back with backup and takes the text with getImage. Slots before tokenBegin may
 * be overwritten when reading wraps to the array start, but the open token is kept. When the token
 * would otherwise be overrun, all three arrays grow in steps of 2048. Line and column counting
 * handles CR, LF and CRLF line ends and tab stops.
 */
package com.zentaria.util.classes.exprparser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * A buffered character stream that records the line and column of each
 * character it reads.
 */
public class CharStream
{
	static public final boolean DEBUG_STREAM = false;

	/**
	 * Current length of buffer, bufferLines and bufferColumns.
	 */
	int bufferSize;
	/**
	 * Upper bound for the next read into buffer. After wrapping it is lowered to tokenBegin so a
	 * refill cannot overwrite the open token.
	 */
	int readLimit;
	/**
	 * Buffer index of the current token's first character. It is -1 while beginToken reads that
	 * character.
	 */
	int tokenBegin;

	/**
	 * Index of the last character returned, or -1 before the first read.
	 */
	public int bufferPos = -1;
	protected int[] bufferLines;
	protected int[] bufferColumns;
    protected int column = 0;
    protected int line = 1;

    protected boolean prevCharIsCR = false;
    protected boolean prevCharIsLF = false;
    
    protected Reader inputReader;
    protected char[] buffer;
    
    /**
     * One past the last filled slot; a read needs a refill once bufferPos reaches it.
     */
    protected int available = 0;
    /**
     * Number of characters stepped back by backup that readChar will return again without
     * re-reading them.
     */
    protected int backupCount = 0;
    
    protected int tabSize = 8;
 
    protected void setTabSize(int i) { tabSize = i; }
    
    /**
     * The argument is ignored.
     */
    protected int getTabSize(int i) { return tabSize; }
   
    
    /**
     * Grows all three arrays by 2048 and moves the open token to index 0. With wrapAround the
     * token runs from tokenBegin to the array end and then from 0 up to bufferPos, so both pieces
     * are copied in order. Example: with bufferSize 4096, tokenBegin 4000 and bufferPos 50, 96
     * slots and then 50 slots are copied, and bufferPos and available both become 146.
     */
    protected void expandBuff(boolean wrapAround)
    {
       char[] newBuffer = new char[bufferSize + 2048];
       int[] newLineColumnsBuffer = new int[bufferSize + 2048];
       int[] newLinesBuffer = new int[bufferSize + 2048];

       try
       {
          if (wrapAround)
          {
             System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
             System.arraycopy(buffer, 0, newBuffer, bufferSize - tokenBegin, bufferPos);
             buffer = newBuffer;

             System.arraycopy(bufferLines, tokenBegin, newLinesBuffer, 0, bufferSize - tokenBegin);
             System.arraycopy(bufferLines, 0, newLinesBuffer, bufferSize - tokenBegin, bufferPos);
             bufferLines = newLinesBuffer;

             System.arraycopy(bufferColumns, tokenBegin, newLineColumnsBuffer, 0, bufferSize - tokenBegin);
             System.arraycopy(bufferColumns, 0, newLineColumnsBuffer, bufferSize - tokenBegin, bufferPos);
             bufferColumns = newLineColumnsBuffer;

             available = (bufferPos += (bufferSize - tokenBegin));
          }
          else
          {
             System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
             buffer = newBuffer;

             System.arraycopy(bufferLines, tokenBegin, newLinesBuffer, 0, bufferSize - tokenBegin);
             bufferLines = newLinesBuffer;

             System.arraycopy(bufferColumns, tokenBegin, newLineColumnsBuffer, 0, bufferSize - tokenBegin);
             bufferColumns = newLineColumnsBuffer;

             available = (bufferPos -= tokenBegin);
          }
       }
       catch (Throwable t)
       {
          throw new Error(t.getMessage());
       }

       // After either copy the token starts at 0, and reads may use the whole enlarged array.
       bufferSize += 2048;
       readLimit = bufferSize;
       tokenBegin = 0;
    }

	/**
	 * Called when bufferPos reaches available. If the data has reached readLimit, it first decides
	 * where the next read may go: wrap to the start, extend the limit, or grow the arrays.
	 */
	protected void fillBuff() throws IOException
	{
		if (available == readLimit)
		{
			if (readLimit == bufferSize)
			{
				// More than 2048 slots lie before the token start, so reading wraps to index 0 and
				// may fill only up to the token. When no token is open (tokenBegin < 0) it wraps
				// freely; otherwise the arrays grow in place.
				if (tokenBegin > 2048)
				{
					bufferPos = available = 0;
					readLimit = tokenBegin;
				}
				else if (tokenBegin < 0)
					bufferPos = available = 0;
				else
					expandBuff(false);
			}

			else if (readLimit > tokenBegin)
			{
				// The token now starts below readLimit, so the slots from readLimit to the array
				// end hold only older text and may be refilled.
				readLimit = bufferSize;
			}

			else if ((tokenBegin - readLimit) < 2048)
 				expandBuff(true);
			else
				readLimit = tokenBegin;
		}

		int i;
		try
		{
			// Reads into the free space between available and readLimit. End of input closes the
			// reader and is reported as an IOException.
			if ((i = inputReader.read(buffer, available, readLimit - available)) == -1)
			{
				inputReader.close();
				throw new IOException();
			}

			available += i;
		}
		
		catch (IOException e)
		{
			// On any failure, including end of input, bufferPos returns to the last character
			// returned; backup(0) turns -1 into bufferSize - 1. If beginToken was reading,
			// tokenBegin is set to that position so the token bounds stay valid.
			--bufferPos;
			backup(0);
			
			if (tokenBegin == -1)
				tokenBegin = bufferPos;
			
			throw e;
		}
	}

    public char beginToken() throws IOException
    {
       // With tokenBegin at -1, fillBuff sees no open token and may wrap without keeping anything.
       // Afterwards tokenBegin points at the character just read.
       tokenBegin = -1;
       char c = readChar();
       tokenBegin = bufferPos;

       return c;
    }

    /**
     * A line break takes effect on the next character. A CR or LF sets a flag, and the following
     * character moves to a new line at column 1; CR followed by LF counts as one break. A tab
     * moves to the next multiple of tabSize: with tabSize 8, a tab read after column 2 is recorded
     * at column 8.
     */
    protected void updateLineColumn(char c)
    {
       column++;

       if (prevCharIsLF)
       {
          prevCharIsLF = false;
          // Sets column to 1 and adds that 1 to line.
          line += (column = 1);
       }
       else if (prevCharIsCR)
       {
          prevCharIsCR = false;
          if (c == '\n')
          {
             prevCharIsLF = true;
          }
          else
             line += (column = 1);
       }

       switch (c)
       {
          case '\r':
             prevCharIsCR = true;
             break;
          case '\n':
             prevCharIsLF = true;
             break;
          case '\t':
             column--;
             column += (tabSize - (column % tabSize));
             break;
          default:
             break;
       }

       bufferLines[bufferPos] = line;
       bufferColumns[bufferPos] = column;
    }

   /** Read a character. */
	public char readChar() throws IOException
   {
      // Backed-up characters are replayed straight from the buffer, wrapping at the array end.
      // Their lines and columns were recorded on the first read, so updateLineColumn is not called
      // again.
      if (backupCount > 0)
      {
         backupCount--;
         bufferPos++;
         if (bufferPos == bufferSize) bufferPos = 0;
         return buffer[bufferPos];
      }

      bufferPos++;
      // Past the filled data a refill is needed, which may reset bufferPos to 0 or grow the
      // arrays.
      if (bufferPos >= available) fillBuff();

      char c = buffer[bufferPos];
      updateLineColumn(c);
      return c;
   }

   /**
    * @deprecated 
    * @see #getEndColumn
    */
   @Deprecated

   public int getColumn()
   {
      return bufferColumns[bufferPos];
   }

   /**
    * @deprecated 
    * @see #getEndLine
    */
   @Deprecated

   public int getLine()
   {
      return bufferLines[bufferPos];
   }

   /** Get end column. */
   public int getEndColumn()
   {
      return bufferColumns[bufferPos];
   }

   /** Get end line. */
   public int getEndLine()
   {
      return bufferLines[bufferPos];
   }

   /** Get current token begin column. */
   public int getBeginColumn()
   {
      // These index by tokenBegin, so they describe the token opened by the most recent
      // beginToken.
      return bufferColumns[tokenBegin];
   }

   /** Get current token begin line. */
   public int getBeginLine()
   {
      return bufferLines[tokenBegin];
   }

   /** Backup a number of characters. */
   public void backup(int amount)
   {
      // Moves bufferPos back, wrapping below 0 to the array end; readChar then returns the
      // stepped-over characters again.
      backupCount += amount;
      if((bufferPos -= amount) < 0)
        bufferPos += bufferSize;
   }

 
   /** Constructor. */
   public CharStream(Reader dstream, int startline, int startcolumn, int bufferSize)
   {
      this.inputReader = dstream;
      line = startline;
      // One less than startcolumn because updateLineColumn increments before recording, so the
      // first character gets startcolumn.
      column = startcolumn - 1;

      this.bufferSize = bufferSize;
      this.readLimit = bufferSize;
      buffer = new char[bufferSize];
      bufferLines = new int[bufferSize];
      bufferColumns = new int[bufferSize];
   }

   /** Constructor. */
   public CharStream(Reader dstream, int startline, int startcolumn)
   {
      this(dstream, startline, startcolumn, 4096);
   }

   /** Constructor. */
   public CharStream(Reader dstream)
   {
      this(dstream, 1, 1, 4096);
   }

   /** Reinitialise. */
   public void reInit(Reader inputReader, int startline, int startcolumn, int bufferSize)
   {
      this.inputReader = inputReader;
      
      line = startline;
      column = startcolumn - 1;

      // Arrays are reallocated only when the requested size differs from the current length.
      // Otherwise the old contents are simply overwritten as reading starts over from position -1.
      if (buffer == null || bufferSize != buffer.length)
      {
         this.bufferSize = bufferSize;
         this.readLimit = bufferSize;
         buffer = new char[bufferSize];
         bufferLines = new int[bufferSize];
         bufferColumns = new int[bufferSize];
      }
      
      prevCharIsLF = prevCharIsCR = false;
      tokenBegin = backupCount = 0;
      available = 0;
      bufferPos = -1;
   }

   /** Reinitialise. */
   public void reInit(Reader dstream, int startline, int startcolumn)
   {
      reInit(dstream, startline, startcolumn, 4096);
   }

   /** Reinitialise. */
   public void reInit(Reader dstream)
   {
      reInit(dstream, 1, 1, 4096);
   }

   /** Constructor. */
   public CharStream(InputStream dstream, String encoding, int startline, 
	   int startcolumn, int bufferSize) throws UnsupportedEncodingException
   {
	   // A null encoding uses the platform default charset of InputStreamReader.
	   this(encoding == null ? new InputStreamReader(dstream) : new InputStreamReader(dstream, encoding), startline, startcolumn, bufferSize);
   }

   /** Constructor. */
   public CharStream(InputStream dstream,  int startline, int startcolumn, int bufferSize)
   {
	      this(new InputStreamReader(dstream), startline, startcolumn, bufferSize);
   }

   /** Constructor. */
   public CharStream(InputStream dstream, String encoding, int startline, int startcolumn) throws UnsupportedEncodingException
   {
	   this(dstream, encoding, startline, startcolumn, 4096);
   }

   /** Constructor. */
   public CharStream(InputStream dstream, int startline, int startcolumn)
   {
	   this(dstream, startline, startcolumn, 4096);
   }

   /** Constructor. */
   public CharStream(InputStream dstream, String encoding) throws UnsupportedEncodingException
   {
	   this(dstream, encoding, 1, 1, 4096);
   }

   /** Constructor. */
   public CharStream(InputStream dstream)
   {
	   this(dstream, 1, 1, 4096);
   }

   /** Reinitialise. */
   public void reInit(InputStream dstream, String encoding, int startline, 
	   int startcolumn, int bufferSize) throws UnsupportedEncodingException
   {
      reInit(encoding == null ? new InputStreamReader(dstream) : new InputStreamReader(dstream, encoding), startline, startcolumn, bufferSize);
   }
   
   /** Reinitialise. */
   public void reInit(InputStream dstream, int startline, int startcolumn, int bufferSize)
   {
	   reInit(new InputStreamReader(dstream), startline, startcolumn, bufferSize);
   }
   
   /** Reinitialise. */
   public void reInit(InputStream dstream, String encoding) throws UnsupportedEncodingException
   {
      reInit(dstream, encoding, 1, 1, 4096);
   }
 
   /** Reinitialise. */
   public void reInit(InputStream dstream)
   {
	   reInit(dstream, 1, 1, 4096);
   }
   /** Reinitialise. */
   public void reInit(InputStream dstream, String encoding, int startline, int startcolumn) throws UnsupportedEncodingException
   {
	   reInit(dstream, encoding, startline, startcolumn, 4096);
   }
   /** Reinitialise. */
   public void reInit(InputStream dstream, int startline, int startcolumn)
   {
	   reInit(dstream, startline, startcolumn, 4096);
   }
   /** Get token literal value. */
   public String getImage()
   {
	   // If the token wraps past the array end, its text is the tail from tokenBegin plus the head
	   // up to bufferPos. Example: bufferSize 4096, tokenBegin 4090 and bufferPos 3 give 6 + 4 =
	   // 10 characters.
	   if (bufferPos >= tokenBegin)
		   return new String(buffer, tokenBegin, bufferPos - tokenBegin + 1);
	   
	   return  new String(buffer, tokenBegin, bufferSize - tokenBegin) + 
			   new String(buffer, 0, bufferPos + 1);
   }

   /** Get the suffix. */
   public char[] getSuffix(int len)
   {
	   char[] ret = new char[len];

	   // Returns the last len characters read, ending at bufferPos. When fewer than len lie at or
	   // before bufferPos, the rest comes from the array end. Example: bufferPos 2 and len 5 take
	   // 2 characters starting at bufferSize - 2, then indices 0 to 2.
	   if ((bufferPos + 1) >= len)
		   System.arraycopy(buffer, bufferPos - len + 1, ret, 0, len);
	   else
	   {
		   System.arraycopy(buffer, bufferSize - (len - bufferPos - 1), ret, 0, len - bufferPos - 1);
		   System.arraycopy(buffer, 0, ret, len - bufferPos - 1, bufferPos + 1);
	   }

	   return ret;
   }

   /** Set buffers back to null when finished. */
   public void done()
   {
	   // Reads then fail with NullPointerException until reInit, which reallocates because buffer
	   // is null.
	   buffer = null;
	   bufferLines = null;
	   bufferColumns = null;
   }

   /**
    * Method to adjust line and column numbers for the start of a token.
    */
   public void adjustBeginLineColumns(int newLine, int newCol)
   {
	   // Renumbers the positions of the current token, counting backed-up characters still
	   // pending, so that it starts at newLine and newCol. len covers tokenBegin to bufferPos plus
	   // backupCount, across the wrap when the token wraps.
	   int start = tokenBegin;
	   int len;

	   if (bufferPos >= tokenBegin)
		   len = bufferPos - tokenBegin + backupCount + 1;
	   else
		   len = bufferSize - tokenBegin + bufferPos + 1 + backupCount;

	   int i = 0; 
	   int j = 0;
	   int k = 0; 
	   int nextColDiff = 0;
	   int columnDiff = 0;

	   // While neighbouring characters share a line, that first line keeps its column gaps but
	   // shifted to start at newCol. Example: columns 5, 6 and 9 with newCol 1 become 1, 2 and 5.
	   while (i < len &&
			   bufferLines[j = start % bufferSize] == 
			   bufferLines[k = ++start % bufferSize])
	   {
		   bufferLines[j] = newLine;
		   nextColDiff = columnDiff + 
				   bufferColumns[k] - 
				   bufferColumns[j];
		   bufferColumns[j] = newCol + columnDiff;
		   columnDiff = nextColDiff;
		   ++i;
	   }

	   // At the first line change, the last character of the first line is finished. Each later
	   // character gets newLine plus the number of line changes before it; their columns are left
	   // unchanged.
	   if (i < len)
	   {
		   bufferLines[j] = newLine++;
		   bufferColumns[j] = newCol + columnDiff;

		   while (i++ < len)
		   {
			   if (bufferLines[j = start % bufferSize] != bufferLines[++start % bufferSize])
				   bufferLines[j] = newLine++;
			   else
				   bufferLines[j] = newLine;
		   }
	   }

	   // The running line and column continue from the last renumbered position.
	   line = bufferLines[j];
	   column = bufferColumns[j];
   }
}
