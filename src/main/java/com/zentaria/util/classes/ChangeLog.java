package com.zentaria.util.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * This class tracks changes in a character sequence and can map ranges between
 * the indices of the old and the new sequence.
 */
public class ChangeLog {
	private static class Change {
		final int position;
		final int removedCount;
		final int addedCount;

		Change(int position, int removedCount, int addedCount) {
			this.position = position;
			this.removedCount = removedCount;
			this.addedCount = addedCount;
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("pos: ");
			sb.append(position);
			if (removedCount > 0) {
				sb.append(" nRemoved: ");
				sb.append(removedCount);
			}
			if (addedCount > 0) {
				sb.append(" nAdded: ");
				sb.append(addedCount);
			}
			return sb.toString();
		}

	}

	private final List<Change> changes = new ArrayList<>();

	public void addChange(int position, int removedCount, int addedCount) {
		changes.add(new Change(position, removedCount, addedCount));
	}

	public void appendAll(ChangeLog changeLog) {
		for (Change change : changeLog.changes) {
			addChange(change.position, change.removedCount, change.addedCount);
		}
	}

	public IntPair mapRange(final int oldPos, final int oldLength) {
		int mappedPos = oldPos;
		int mappedLength = oldLength;
		for (int i = changes.size() - 1; i >= 0; i--) {
			Change change = changes.get(i);
			int delta = change.addedCount - change.removedCount;
			int newPos;
			if (mappedPos <= change.position) {
				newPos = mappedPos;
			} else if (mappedPos >= change.position + change.addedCount) {
				newPos = mappedPos - delta;
			} else {
				// ------------*InsPosition{----- <- the changed area
				// ------------[*mappedPos------ <- the moved range
				newPos = change.position;
			}
			int oldLast = mappedPos + mappedLength;
			int newLast;
			if (oldLast <= change.position) {
				newLast = oldLast;
			} else if (oldLast >= change.position + change.addedCount) {
				newLast = oldLast - delta;
			} else {
				// ------------*InsPosition{----- <- the changed area
				// --------[*mappedPos]---------- <- the moved range
				// then cut the range
				newLast = change.position + change.removedCount;
			}
			mappedPos = newPos;
			mappedLength = newLast - newPos;
		}
		return new IntPair(mappedPos, mappedLength);
	}

	public int mapPosition(final int oldPos) {
		int mappedPos = oldPos;
		for (Change change : changes) {
			if (mappedPos >= change.position) {
				if (mappedPos < change.position + change.removedCount) {
					// We have now already erased it
					if (change.addedCount < change.removedCount) {
						// We have erased some text around the position.
						mappedPos = Math.min(mappedPos, change.position + change.addedCount);
					}
				} else {
					mappedPos = mappedPos - change.removedCount + change.addedCount;
				}
			}
		}
		return mappedPos;
	}

}
