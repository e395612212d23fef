/*
 * Holds one text being desensitized together with the replacement marks placed on it. Entities
 * call addMark with index ranges into text. Marks are kept sorted by start and may not overlap.
 * After each addition, segments is rebuilt to list the stretches no mark covers yet. render then
 * joins the unmarked text and the replacements in order. validStart and validEnd bound where new
 * marks may lie, and they shrink as marks land on either edge.
 */
package com.vivo.vcodeimpl.desen;

import android.text.TextUtils;

import com.vivo.vcodeimpl.log.SensitiveLogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DesenText {

    public String text;
    public List<DesenMark> marks;
    public List<String> pieces;
    public List<TextSegment> segments;


    public DesenText(String text) {
        // Null, empty or whitespace-only text is refused with an exception, which DesenManager
        // catches.
        if (text == null || TextUtils.isEmpty(text.trim())) {
            throw new NullPointerException("Content should not be null or empty!!");
        }
        this.text = text;
        this.marks = new ArrayList<>();
        this.segments = new ArrayList<>();
        // At first the whole text is one unmarked segment at offset 0.
        this.segments.add(new TextSegment(0, text));
        this.validStart = 0;
        this.validEnd = text.length() ;
    }

    /**
     * New marks must fall within validStart to validEnd; once the two become equal, addMark
     * returns immediately.
     */
    private int validStart;
    private int validEnd;


    /**
     * Walks the marks in start order. For each mark it appends the unmarked text before it and
     * then its replacement; after the last mark it appends the remaining tail. Example: text
     * "abc123def" with mark [3, 6, "***"] gives pieces "abc", "***", "def" and returns
     * "abc***def". The pieces list keeps these parts after the call.
     */
    public String render() {
        if (marks.size() == 0) {
            return text;
        }
        if (pieces == null) {
            pieces = new ArrayList<>();
        }
        pieces.clear();
        StringBuilder sb = new StringBuilder("");
        int cursor = 0;
        int num = 0;
        for(DesenMark mark : marks) {
            // Adjacent marks, where the previous end equals this start, add no piece between them.
            if (cursor < mark.start) {
                //cursor 和 mark.start之间有一段没有被标记过的文本
                String piece = text.substring(cursor, mark.start);
                pieces.add(piece);
                sb.append(piece);
            }
            pieces.add(mark.replacement);
            sb.append(mark.replacement);
            if (num == marks.size() - 1 && mark.end != text.length()) {
                //最后一个标记,且end小于text长度
                String tail = text.substring(mark.end, text.length());
                pieces.add(tail);
                sb.append(tail);
            }
            cursor = mark.end;
            num++;
        }
        StringBuilder all = new StringBuilder();
        if (pieces != null && pieces.size() != 0) {
            for (String p : pieces) {
                all.append(p);
            }
            return all.toString();
        } else {
            return text;
        }
    }

    /**
     * 给源文本的某个区域加一个标记，所加新标记的范围有限制，必须完全在某一个valid区间或不能与已有标记有交叉
     */
    public void addMark(int start, int end, String desen) {
        // Ranges are half-open [start, end) text indices. Calls that are out of range or that
        // overlap an existing mark are silently dropped, so a later entity cannot override an
        // earlier one.
        if (validStart == validEnd) {
            return;
        }
        if (start < validStart || end > validEnd) {
            return;
        }
        if (marks.size() != 0) {
            for(DesenMark mark : marks) {
                // A range is refused if its start or end lies inside an existing mark's [start,
                // end), or if it encloses that mark. With mark [3, 6), a new [6, 9) is accepted
                // but [0, 3) is refused, because covers(3) is true.
                if (mark.covers(start) || mark.covers(end) || (start <= mark.start && end >= mark.end)) {
                    return;
                }
            }
        }
        DesenMark mark = new DesenMark(start, end, desen);
        SensitiveLogUtil.logInfo(DesenManager.TAG, "add mark " + mark);
        marks.add(mark);
        // Keeping marks sorted by start is what both render and the segment rebuild below depend
        // on.
        Collections.sort(marks);
        // A mark that touches an edge of the valid region shrinks it. For example, on a text of
        // length 10, mark [0, 4) moves validStart to 4, so any later mark must start at 4 or
        // beyond.
        if (validStart == start) {
            validStart = end;
        }
        if (validEnd == end) {
            validEnd = start;
        }
        // segments is rebuilt from scratch, and it stays empty when no valid region is left.
        segments.clear();
        if (validStart == validEnd) {
            return;
        }
        // For marks [2, 4) and [6, 8) on a 10-character text, this produces segments at offsets 0,
        // 4 and 8, each two characters long.
        int cursor = 0;
        //更新区间
        for(int i = 0; i < marks.size(); i++) {
            DesenMark m = (DesenMark) marks.get(i);
            if (m.start > cursor) {
                //有一块危险区间
                TextSegment segment = new TextSegment(cursor, text.substring(cursor, m.start));
                segments.add(segment);
            }
            if (i == marks.size() - 1 && m.end < text.length()) {
                //检查到最后一个标记 并且 结尾的start小于文本长度，有可能有一段
                TextSegment segment = new TextSegment(m.end, text.substring(m.end, text.length()));
                segments.add(segment);
            }
            cursor = m.end;
        }
    }

    public List<TextSegment> getSegments() {
        return segments;
    }


    /**
     * Replacement text for the range text[start, end); marks are ordered by start alone.
     */
    public static class DesenMark implements Comparable {

        public int start;
        public int end;
        public String replacement;

        public DesenMark(int start, int end, String replacement) {
            this.start = start;
            this.end = end;
            this.replacement = replacement;
        }

        // true if index lies in [start, end)
        private boolean covers(int index) {
            return index >= start && index < end;
        }

        @Override
        public int compareTo(Object o) {
            return this.compareStart((DesenMark) o);
        }

        /**
         * 比较两个区间的start
         */
        public int compareStart(DesenMark mark) {
            // A null argument compares as equal.
            return mark == null ? 0 : this.start - mark.start;
        }

        @Override
        public String toString() {
            return "[" + start + ", " + end + ", desen = " + replacement + "]";
        }
    }

    /**
     * An unmarked stretch of the text; offset is its start index within the full text.
     */
    public static class TextSegment {

        private TextSegment(int offset, String text) {
            this.offset = offset;
            this.text = text;
        }

        public int offset;
        public String text;

        @Override
        public String toString() {
            return "[" + offset + ", " + text + "]";
        }
    }
}
