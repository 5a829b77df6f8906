/*
 * Gives a filtered view of a wrapped Cursor. Each constructor scans every underlying row once and
 * stores the rows that match in index, so filtered position p reads underlying row index[p]. A row
 * matches either by a case-insensitive substring test on text columns or by an inclusive numeric
 * range on one column. Every move method goes through moveToPosition, which maps the position and
 * keeps pos within -1..count, so getCount and getPosition describe only the filtered rows.
 */
package com.belvotro.MedRecords.utilities;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FilterCursorWrapper extends CursorWrapper {

    private int[] index;
    private int count = 0;
    /**
     * Current filtered position: -1 before the first row, count after the last. While the
     * constructor runs, it is also the next free slot in index.
     */
    private int pos = 0;
    private int[] columns;
    private int column;
    private String filter;

    /**
     * filter must not be null, because it is lower-cased at once. An empty filter keeps every row
     * in order. Example: filter "An" keeps a row whose column holds "Hanna".
     */
    public FilterCursorWrapper(Cursor cursor, String filter, int[] columns) {
        super(cursor);
        this.filter = filter.toLowerCase();
        this.columns = columns;

        if (!this.filter.isEmpty()) {
            count = super.getCount();
            index = new int[count];

            for (int i = 0; i < count; i++) {
                super.moveToPosition(i);

                boolean found = false;
                // The loop stops at the first column that matches, so a row is stored only once.
                for (int col = 0; col < this.columns.length && found == false; col++) {
                    if (this.getString(columns[col]) != null && this.getString(columns[col]) != "")
                        if (this.getString(columns[col]).toLowerCase().contains(this.filter)) {
                            index[pos++] = i;
                            found = true;
                        }
                }
            }
            count = pos;
            pos = -1;
            // This puts the wrapped cursor on its own first row, not on index[0], while pos stays
            // -1.
            super.moveToFirst();
        } else {
            count = super.getCount();
            index = new int[count];
            for (int i = 0; i < count; i++) index[i] = i;
            pos = -1;
        }
    }

    public FilterCursorWrapper(Cursor cursor, String filter, int column) {
        super(cursor);
        this.filter = filter.toLowerCase();
        this.column = column;

        if (!this.filter.isEmpty()) {
            count = super.getCount();
            index = new int[count];

            for (int i = 0; i < count; i++) {
                super.moveToPosition(i);
                if (this.getString(column) != null && this.getString(column) != "")
                    if (this.getString(column).toLowerCase().contains(this.filter)) {
                        index[pos++] = i;
                    }
            }
            count = pos;
            pos = -1;
            super.moveToFirst();
        } else {
            count = super.getCount();
            index = new int[count];
            for (int i = 0; i < count; i++) index[i] = i;
            pos = -1;
        }
    }

    /**
     * Keeps rows whose long value lies between filter[0] and filter[1], both ends included, so
     * filter needs at least two values. With {10, 20}, a row holding 20 is kept and one holding 21
     * is dropped.
     */
    public FilterCursorWrapper(Cursor cursor, long[] filter, int column) {
        super(cursor);
        this.columns = new int[1];
        this.columns[0] = column;

        count = super.getCount();
        index = new int[count];

        for (int i = 0; i < count; i++) {
            super.moveToPosition(i);
            if (this.getLong(column) >= filter[0] && this.getLong(column) <= filter[1]) {
                index[pos++] = i;
            }
        }

        count = pos;
        pos = -1;
        super.moveToFirst();
    }

    public boolean move(int offset) {
        return this.moveToPosition(pos + offset);
    }

    public boolean moveToNext() {
        return this.moveToPosition(pos + 1);
    }

    public boolean moveToPrevious() {
        return this.moveToPosition(pos - 1);
    }

    public boolean moveToFirst() {
        return this.moveToPosition(0);
    }

    public boolean moveToLast() {
        return this.moveToPosition(count - 1);
    }

    /**
     * A request out of range leaves the wrapped cursor where it is, sets pos to -1 or count, and
     * returns false.
     */
    public boolean moveToPosition(int position) {
        if (position < count && position >= 0) {
            pos = position;
            return super.moveToPosition(index[position]);
        }
        pos = position < 0 ? -1 : count;
        return false;
    }

    /**
     * An empty view counts as after-last even at pos -1.
     */
    public boolean isAfterLast() {
        return count == 0 || pos == count;
    }

    public int getCount() {
        return count;
    }

    public int getPosition() {
        return pos;
    }
}
