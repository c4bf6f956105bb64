package com.zentaria.util.methods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An implementation of the Myers diff algorithm.
 */
public class DiffUtil {
	
	private static final boolean ENABLED = true;
	

	/**
	 * A range inside a text that is different from the other text being compared.
	 * The text ranges between these boundaries are not identical.
	 */
	public static class DiffRange {
		/**
		 * Ranges are half-open, [start, end). The source range is replaced by the destination
		 * range. Indices are element indexes for myersDiff and character offsets for the
		 * string-level methods.
		 */
		public int srcStart;
		public int srcEnd;
		public int dstStart;
		public int dstEnd;

		private DiffRange(int srcStart, int srcEnd, int dstStart, int dstEnd) {
			this.srcStart = srcStart;
			this.srcEnd = srcEnd;
			this.dstStart = dstStart;
			this.dstEnd = dstEnd;
		}

		/**
		 * A hunk where both sides are zero-length edits nothing, so the merging code drops it.
		 */
		private boolean isEmpty() {
			return srcStart == srcEnd && dstStart == dstEnd;
		}

		@Override
		public String toString() {
			return "(" + srcStart + ',' + srcEnd + ") <- (" + dstStart + ',' + dstEnd + ')';
		}
	}
	
	/**
	 * Returns the hunks in ascending order, or null when no edit script of at most maxEditLength
	 * steps exists. MAX never exceeds M + N, because deleting everything and inserting everything
	 * always works.
	 */
	public static <T> ArrayList<DiffRange> myersDiff(T[] src, T[] dst, int maxEditLength) {
		int M = src.length;
		int N = dst.length;
		
		// We need to keep entries at -MAX ... MAX inclusive.
	    int MAX = Math.min(maxEditLength, M + N);
	    int offset = MAX;   

	    // At least 2 entries, so v[offset + 1] exists when MAX is 0. With two empty arrays: offset
	    // 0, x = v[1] = 0, the end is reached at once, and an empty list comes back.
	    int[] v = new int[Math.max(2, 2 * MAX + 1)];
	    int[][] trace = new int[MAX + 1][];

		v[offset + 1] = 0;
		for (int D = 0; D <= MAX; D++) {
			for (int k = -D; k <= D; k+=2) {
				int x;
				// Step down from diagonal k + 1 when no diagonal k - 1 exists (k == -D), or when k
				// + 1 has reached further right.
				if (k == -D || 
						(k != D && v[offset + k - 1] < v[offset + k + 1]))
				{
					// We just stepped down in dst (the "insert" command)
					// and take the new savePoint from the greedy snake 
					// that ends above it.
					x = v[offset + k + 1];
				} else {
					// Either taking from the right is our only option,
					// or a move right is equal to or better than a move down.
					// Take the new savePoint from the greedy snake that ends right of it.
					x = v[offset + k - 1] + 1;					
				}
				int y = x - k;

				// We may still need to 'consume' some common points on the diagonal
				// in a greedy fashion: it is always as good to take a step right or down;
				// no matter if the next point is equal or not; that choice plays no role in terms
				// of score.
				while (x < M && y < N && src[x].equals(dst[y])) {
					x++;
					y++;
				}
				v[offset + k] =  x;  // Update savePoint for diagonal k.
				// The backtrack reads v before it is saved. Diagonals k ± 1 have the other parity,
				// so this round has not touched them and they still hold round D - 1 values.
				if(x >= M && y >= N) {
					// Reached the end point. Populate hunks from the trace.
					// We create a list of the new hunks here from back to front.
					// These are naively merged, later we'll merge any adjacent ones.

					int[] xs = new int[D];
					// Filled from back to front at index D - 1, so they end up in forward order. A
					// delta of 1 is an insertion of dst[y]; -1 is a deletion of src[x].
					int[] ys = new int[D];
					int[] deltas = new int [D];
					for(;D>0;--D) {
						int prevk;  // What was our previous diagonal?
						if (k == -D ||
								(k != D && v[offset + k - 1] < v[offset + k + 1])) {
							// We pushed in a point by stepping down
							prevk = k + 1;
							x = v[offset + k + 1];
							y = x - k;
							y--;
							k = prevk;
							deltas[D-1] = 1;
						} else {
							// We pushed in a point by stepping right
							prevk = k - 1;
							x = v[offset + k - 1] + 1;
							y = x - k;
							x--;
							k = prevk;
							deltas[D-1] = -1;
						}
						xs[D-1] = x;
						ys[D-1] = y;
						// Swap in the state saved after the previous round, to recover how that
						// round chose.
						v = trace [D-1];
					}
					DiffRange hunk = new DiffRange(0,0,0,0);
					ArrayList<DiffRange> hunks = new ArrayList<>();
					// An edit that starts exactly where the current hunk ends extends it. For
					// example, deleting src 2 and then src 3 gives one hunk (2,4) <- (y,y).
					for(int i=0;i<xs.length;++i) {
						if (deltas[i] > 0) {
							x = xs[i];
							y = ys[i];
							if (x == hunk.srcEnd && y == hunk.dstEnd) {
								hunk.dstEnd = y+1;
							} else {
								if(!hunk.isEmpty()) {
									hunks.add(hunk);
								}
								hunk = new DiffRange(x, x, y, y+1);
							}
						} else {
							x = xs[i];
							y = ys[i];
							if (x == hunk.srcEnd && y == hunk.dstEnd) {
								hunk.srcEnd = x+1;
							} else {
								if(!hunk.isEmpty()) {
									hunks.add(hunk);
								}
								hunk = new DiffRange(x, x + 1, y, y);
							}
						}
					}
					if(!hunk.isEmpty()) {
						hunks.add(hunk);
					}
					return hunks;
				}
			}
			// A copy is required because v keeps changing in later rounds.
			trace[D] = v.clone();
		}
		return null;
	}
	
	
	/**
	 * Produce the positions where 'source' and 'destination' differ, per-line.
	 * It runs a Myers diff on the line level and returns the positions of the differing lines.
	 * Positions are character offsets into the respective texts.
	 * @param srcStr The source text.
	 * @param dstStr The destination text.
	 * @param maxEditLength Max length of searched script; null is returned if the edit is longer than this.
	 * @param trimHunks Whether common leading and trailing characters should be trimmed from each hunk.
	 * @return Null, if the edit script takes longer than allowed. Otherwise an arraylist of
	 * the regions that need to edit in order to transform 'source' to 'destination'. 
	 * The regions are described by their start / end positions in 'source' (srcStart, srcEnd)
	 * and 'destination' (dstStart, dstEnd), which basically means that srcEnd - srcStart 
	 * characters of text in 'source' should be replaced with dstEnd - dstStart 
	 * characters from 'destination'.
	 */
	public static ArrayList<DiffRange> diffLines(String srcStr, String dstStr, int maxEditLength, boolean trimHunks) {
		// There is one more line than there are '\n' characters, so a trailing newline produces an
		// empty last line. Positions get one extra slot for the text end. For "a\nb": segments
		// "a\n" and "b", positions [0,2,3].
		int len = countLines(srcStr);
		String[] sourceSegments = new String[len];
		int [] sourcePositions = new int[len+1];
		splitLines(srcStr, sourceSegments, sourcePositions);
		len = countLines(dstStr);
		String[] destinationSegments = new String[len];
		int[] destinationPositions = new int [len+1];
		splitLines(dstStr, destinationSegments, destinationPositions);
		
		ArrayList<DiffRange> editHunks = myersDiff(sourceSegments, destinationSegments, maxEditLength);		
		if (editHunks == null) {
			return null;
		}
		
		ArrayList<DiffRange> hunks = new ArrayList<>(editHunks.size());
		for(DiffRange line : editHunks) {
			// A line index equal to the line count maps to the text length, through that extra
			// slot.
			hunks.add(new DiffRange(sourcePositions[line.srcStart], sourcePositions[line.srcEnd], destinationPositions[line.dstStart], destinationPositions[line.dstEnd]));

		}
		
		if (!trimHunks)
			return hunks;
		ArrayList<DiffRange> hunks2 = new ArrayList<>();
		for(DiffRange hunk : hunks) {
			hunks2.addAll(trimCommonAffixes(srcStr, dstStr, hunk)) ;
		}
		return hunks2;
	}
	
	/**
	 * Splits each line into segments, keyed by "line:text". A segment in src and one in dst with
	 * the same key become an unchanged pair. Everything between pairs is reported as an insertion,
	 * a deletion, or a character diff. Returns null, not an empty list, when there is no
	 * difference.
	 */
	public static List<DiffRange> diffSegments (String src, String dst, int [] srcSegmentStarts, int [] dstSegmentStarts, int [] srcSegmentSpans, int [] dstSegmentSpans) {
		ArrayList<DiffRange> hunks = new ArrayList<>();
		List<String> A = new ArrayList<>();
		List<String> B = new ArrayList<>();
		List<Integer> linesA = new ArrayList<>();
		List<Integer> linesB = new ArrayList<>();
		
		int aPos = 0;
		int aS = 0;
		int bPos = 0;
		int bS = 0;
		int lineCount = Math.max(srcSegmentSpans.length, dstSegmentSpans.length);
		
		Map<String, Integer> uniqueA = new LinkedHashMap<String, Integer>();
		Map<String, Integer> uniqueB = new LinkedHashMap<String, Integer>();
		
		for (int vL=0; vL<lineCount; ++vL) {
			int lA = vL<srcSegmentSpans.length ? vL : -1;
			int lB = vL<dstSegmentSpans.length ? vL : -1;
			int lEnd = Math.max(lA<0 ? -1 : srcSegmentSpans[lA], lB<0 ? -1 : dstSegmentSpans[vL]);
			
			for (int k=0; k<lEnd; ++k) {
				int iA = (lA>=0 && k<srcSegmentSpans[lA]) ? k : -1;
				int iB = (lB>=0 && k<dstSegmentSpans[lB]) ? k : -1;
				boolean nextA = aS>=srcSegmentStarts.length;
				boolean nextB = bS>=dstSegmentStarts.length;
				String a, b;
				if (iA < 0) {
					// A segment runs through its recorded start index inclusive (+1). Once the
					// recorded starts are used up, it runs to the end of the text.
					b = nextB ? dst.substring(bPos) : dst.substring(bPos, dstSegmentStarts[bS++]+1);
					uniqueB.put(lB + ":" + b, B.size());
					B.add(b);
					linesB.add(lB);
					bPos += b.length();
				} else if (iB < 0) {
					a = nextA ? src.substring(aPos) : src.substring(aPos, srcSegmentStarts[aS++]+1);
					uniqueA.put(lA + ":" + a, A.size());
					A.add(a);
					linesA.add(lA);
					aPos += a.length();
				} else {
					b = nextB ? dst.substring(bPos) : dst.substring(bPos, dstSegmentStarts[bS++]+1);
					a = nextA ? src.substring(aPos) : src.substring(aPos, srcSegmentStarts[aS++]+1);
					uniqueA.put(lA + ":" + a, A.size());
					A.add(a);
					linesA.add(lA);
					uniqueB.put(lB + ":" + b, B.size());
					B.add(b);
					linesB.add(lB);
					aPos += a.length();
					bPos += b.length();
				}
			}
		}
		List<int[]> equals = new ArrayList<int[]>();
		Iterator<Map.Entry<String, Integer>> it = uniqueA.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Integer> ae = it.next();
			// Removing the matched entries means each key pairs at most once.
			Integer bI = uniqueB.remove(ae.getKey());
			if (bI != null) {
				int aI = ae.getValue();
				equals.add(new int[]{aI, bI});
				it.remove();
			}
		}
		int pos_A = 0;
		int pos_B = 0;
		int eI = 0;
		int[] equal = equals.isEmpty() ? null : equals.get(eI);
		for (int i=0, j=0; i<A.size() || j<B.size(); ) {
			String a = null; {
				boolean nextA = i<A.size();
				if (nextA) {
					a = A.get(i);
				}
			}
			String b = null; {
				boolean nextB = j<B.size();
				if (nextB) {
					b = B.get(j);
				}
			}
			
			while (equal != null && (equal[0]<i || equal[1]<j)) {
				equal = ++eI < equals.size() ? equals.get(eI) : null;
			}
			
			if (equal != null) {
				if (a == null || b == null) {
					// Reached when one side is exhausted while a paired segment is still pending.
					throw new IllegalStateException(String.format("i=%d, j=%d, src=%s, dst=%s", i, j, a != null ? a : "<null>", b != null ? b : "<null>"));
				}
				if (equal[0] == i && equal[1] == j) {
					equal = ++eI < equals.size() ? equals.get(eI) : null;
				} else if (equal[0] == i) { 
					a = null;
				} else if (equal[1] == j) {
					b = null;
				}
			}
			
			if (b == null) {
				// Offsets add up segment lengths, which assumes the segments cover each text
				// contiguously from 0.
				hunks.add(new DiffRange(pos_A, pos_A+a.length(), pos_B, pos_B));
				pos_A += a.length();
				++i;
			} else if (a == null) {
				hunks.add(new DiffRange(pos_A, pos_A, pos_B, pos_B+b.length()));
				pos_B += b.length();
				++j;
			} else {
				ArrayList<DiffRange> patch = diffStrings(a, b);
				if (patch != null) {
					for (DiffRange p : patch) {
						hunks.add(new DiffRange(pos_A+p.srcStart, pos_A+p.srcEnd, pos_B+p.dstStart, pos_B+p.dstEnd));
					}
				}
				pos_A += a.length();
				pos_B += b.length();
				++i;
				++j;
			}
		}
		if (hunks.isEmpty()) {
			return null;
		}
		return hunks;
	}
	
	private static int countLines (String src) {
		int n = 1;
		for (int i=0, sz=src.length(); i<sz; ++i) {
			if (src.charAt(i) == '\n') {
				++n;
			}
		}
		return n;
	}
	
	private static void splitLines (String src, String[] splits, int[] positions) {
		int left = 0;
		int j = 0;
		for (int i=0, sz=src.length(); i<sz; ++i) {
			if (src.charAt(i) == '\n') {
				splits[j] = src.substring(left, i+1);
				positions[j] = left;
				left = i+1;
				++j;
			}
		}
		splits[j] = src.substring(left);
		positions[j] = left;
		positions[j+1] = src.length();
	}
	
	/**
	 * Changes the given hunk in place. The prefix is trimmed before the suffix. For "abc\n" vs
	 * "abd\n", (0,4) <- (0,4) becomes (2,3) <- (2,3).
	 */
	private static ArrayList<DiffRange> trimCommonAffixes(String src, String dst, DiffRange hunk) {
		ArrayList<DiffRange> hunks = new ArrayList<DiffRange>();
		
		while (hunk.srcStart < hunk.srcEnd && hunk.dstStart < hunk.dstEnd && src.charAt(hunk.srcStart) == dst.charAt(hunk.dstStart)) {
			hunk.srcStart++;
			hunk.dstStart++;
		}
		while (hunk.srcStart < hunk.srcEnd && hunk.dstStart < hunk.dstEnd && src.charAt(hunk.srcEnd-1) == dst.charAt(hunk.dstEnd-1)) {
			hunk.srcEnd--;
			hunk.dstEnd--;
		}
		hunks.add(hunk);
		return hunks;
	}
	
	
	private static enum EditOp {
		NONE,
		DELETE,
		INSERT,
		REPLACE,
	}
	
	
	public static ArrayList<DiffRange> diffStrings(String source, String destination) {
		ArrayList<DiffRange> hunks = new ArrayList<>();
		if(destination.equals(source)) {
			return hunks;
		}
		// Add a separate hunk for the case when only one of the texts has a newline
		int newlineLength = "\n".length();
		// A trailing newline is left out of the character diff and reported as a hunk of its own.
		// It is added first, so the final reverse puts it last.
		boolean srcNewline = source.endsWith("\n");
		boolean dstNewline = destination.endsWith("\n");
		String src = !srcNewline ? source : source.substring(0,source.length()-newlineLength);
		String dst = !dstNewline ? destination : destination.substring(0,destination.length()-newlineLength);
		if (!dstNewline && srcNewline) {
			hunks.add(new DiffRange(src.length(), src.length() + newlineLength, dst.length(), dst.length()));
		}
		if (dstNewline && !srcNewline) {
			hunks.add(new DiffRange(src.length(), src.length(), dst.length(), dst.length() + newlineLength));
		}
		int[][] matrix = levenshteinMatrix(src,dst);
		
		List<Integer> indicesA = new ArrayList<Integer>();
		List<Integer> indicesB = new ArrayList<Integer>();
		EditOp lastCase = EditOp.NONE;
		// Walks back from the bottom-right cell. Matching characters take priority. Consecutive
		// steps of the same kind are gathered, and a hunk is emitted when the kind changes.
		for (int i = src.length(), j = dst.length(); i > 0 || j > 0;) {
			EditOp currentCase = null;
			if (i > 0 && j > 0 && src.charAt(i - 1) == dst.charAt(j - 1)) {
				currentCase = EditOp.NONE;
			} else if (i > 0 && matrix[i][j] == matrix[i - 1][j] + 1) {
				currentCase = EditOp.DELETE;
			} else if (j > 0 && matrix[i][j] == matrix[i][j - 1] + 1) {
				currentCase = EditOp.INSERT;
			} else {
				currentCase = EditOp.REPLACE;
			}
            if (currentCase != lastCase && lastCase != EditOp.NONE) {
            	hunks.add(buildHunk(lastCase,indicesA,indicesB,src.length(),dst.length()));
                indicesA.clear();
                indicesB.clear();
            }
            switch (currentCase) {
	            case NONE:
	                i -= 1; j -= 1;
	                break;
	            case DELETE:
	            	indicesA.add(i-1);
	                indicesB.add(j);
	                i -= 1;
	                break;
	            case INSERT:
	            	indicesA.add(i);
	                indicesB.add(j-1);
	                j -= 1;
	                break;
	            case REPLACE:
	            	indicesA.add(i-1);
					indicesB.add(j-1);
	                i -= 1;
	                j -= 1;
            }
            lastCase = currentCase;
		}
		if(lastCase != EditOp.NONE) {
			hunks.add(buildHunk(lastCase,indicesA,indicesB,src.length(),dst.length()));
		}
		Collections.reverse(hunks);
		return hunks;
	}
	
	/**
	 * matrix[i][j] is the edit distance between the first i characters of s0 and the first j
	 * characters of s1. For "ab" vs "b", matrix[2][1] is 1.
	 */
	private static int[][] levenshteinMatrix(String s0, String s1) {
		int len0 = s0.length();
		int len1 = s1.length();
		 
		// initialize with zeros
		int[][] matrix = new int[len0+1][len1+1];
		 
		for (int i = 0; i < len0+1; i++) {
			for (int j = 0; j < len1+1; j++) {
				if (i == 0) {
					matrix[i][j] = j;
					continue;
				}
				if (j == 0) {
					matrix[i][j] = i;
					continue;
				}
				 
				int insertCost = matrix[i - 1][j] + 1;
				int deleteCost = matrix[i][j - 1] + 1;
				int editCost = matrix[i - 1][j - 1] + (s0.charAt(i - 1) != s1.charAt(j - 1) ? 1 : 0);
				 
				matrix[i][j] = Math.min(insertCost, Math.min(deleteCost, editCost));
			}
		}
		return matrix;
	}
	
	/**
	 * The indices arrive in descending order, so the last one is the start and the first one is
	 * the end. A DELETE produces an empty destination range, and an INSERT an empty source range.
	 */
	private static DiffRange buildHunk(EditOp op, List<Integer> indicesA, List<Integer> indicesB, int lenA, int lenB) {
		int aStart = indicesA.get(indicesA.size() - 1);
		int aEnd = indicesA.get(0);
		int bStart = indicesB.get(indicesB.size() - 1);
		int bEnd = indicesB.get(0);
		// Add 1 because we're dealing with insertion offsets instead of indices
		aEnd += 1;
		bEnd += 1;
		
		switch(op) {
			case DELETE:
				bEnd = bStart;
				break;
	
			case INSERT:
				aEnd = aStart;
				break;
				
			default: // REPLACE
		}
		
		return new DiffRange(aStart, aEnd, bStart, bEnd);
	}

}
