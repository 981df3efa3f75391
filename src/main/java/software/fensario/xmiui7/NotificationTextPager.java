/*
 * Splits a notification's text into single lines that fit the ticker's text switcher, for showing
 * one line at a time. start and end bound the current line within text. nextLine lays out the rest
 * from start and returns its first line, setting end after it. nextLineAfterEnd skips to the first
 * printable char after end and returns the next line that is not blank, moving start and end to
 * it. Printability is judged by the ticker's isPrintableChar; leading such chars are skipped and
 * trailing ones trimmed.
 */
package software.fensario.xmiui7;

import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;
import android.text.Layout;
import android.text.StaticLayout;

final class NotificationTextPager {
    CharSequence text;
    StatusBarNotification notification;
    int start;
    int end;
    boolean hasMore;
    Drawable icon;
    final NotificationTicker ticker;

    NotificationTextPager(NotificationTicker ticker, StatusBarNotification notification, Drawable icon, CharSequence text) {
        this.ticker = ticker;
        this.notification = notification;
        this.icon = icon;
        this.text = text;
        int start = 0;
        final int N = text.length();

        // If every char is non-printable, start ends equal to the length, and nextLine then lays
        // out an empty sequence.
        for (; start < N && !ticker.isPrintableChar(text.charAt(start)); start++) {
        }

        this.start = start;
        this.end = start;
        this.hasMore = true;
    }

    StaticLayout createLayout(CharSequence text) {
        // Available width is the switcher's width minus its horizontal padding, so lines break
        // where they fit inside the view.
        int width = ModSystemUI.textSwitcher.getWidth() - ModSystemUI.textSwitcher.getPaddingLeft() - ModSystemUI.textSwitcher.getPaddingRight();

        return new StaticLayout(text, ticker.textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
    }

    CharSequence nextLine() {
        // start equal to the length still passes; only a start past the end returns null.
        if (start > text.length()) {
            return null;
        } else {
            CharSequence sub = text.subSequence(start, text.length());
            StaticLayout layout = createLayout(sub);
            int lineCount = layout.getLineCount();
            if (lineCount <= 0) {
                throw new RuntimeException("lineCount=" + lineCount + " current=" + start + " text=" + text);
            } else {
                int lineStart = layout.getLineStart(0);
                int lineEnd = layout.getLineEnd(0);
                // lineEnd is relative to sub, so start is added to get an index into the full
                // text.
                end = start + lineEnd;
                return trimLine(sub, lineStart, lineEnd);
            }
        }
    }

    CharSequence trimLine(CharSequence sub, int lineStart, int lineEnd) {
        // Returns null when the line holds only non-printable chars, which nextLineAfterEnd uses
        // to move on to the following line.
        while (lineEnd > lineStart && !ticker.isPrintableChar(sub.charAt(lineEnd - 1))) {
            --lineEnd;
        }

        return lineEnd > lineStart ? sub.subSequence(lineStart, lineEnd) : null;
    }

    CharSequence nextLineAfterEnd() {
        hasMore = false;
        int i = end;
        final int N = text.length();

        for (; i < N && !ticker.isPrintableChar(text.charAt(i)); ++i) {
        }

        if (i < N) {
            CharSequence sub = text.subSequence(i, text.length());
            StaticLayout layout = createLayout(sub);
            int lineCount = layout.getLineCount();

            for (int j = 0; j < lineCount; j++) {
                int lineStart = layout.getLineStart(j);
                int lineEnd = layout.getLineEnd(j);
                // The last line sets end to the text length; any other line sets end to the next
                // line's start, shifted by i into full-text indices.
                if (j == lineCount - 1) {
                    end = N;
                } else {
                    end = layout.getLineStart(j + 1) + i;
                }

                CharSequence line = trimLine(sub, lineStart, lineEnd);
                if (line != null) {
                    start = i + lineStart;
                    return line;
                }
            }

            // Every remaining line was blank, so start moves to the end of the text.
            start = N;
            return null;
        } else {
            return null;
        }
    }
}
