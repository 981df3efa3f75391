/*
 * Builds the status-bar network speed label from the device-wide TrafficStats byte counters. Each
 * call compares the current totals with those saved by the previous call, so the speed is the
 * average since that call. It then saves the new totals and time in static fields shared by every
 * caller. The direction picks download only (1), upload only (2) or both on two lines (any other
 * positive value). The arrow after each number is shrunk and lowered with a RelativeSizeSpan and a
 * BaselineShiftSpan.
 */
package software.fensario.xmiui7;

import android.net.TrafficStats;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import java.text.DecimalFormat;

public class NetSpeedText {
    static long lastRxBytes;
    static long lastTxBytes;
    static long lastSampleTime;
    static String speedText;
    static float uploadSpeed;
    static float downloadSpeed;
    static DecimalFormat format;

    static {
        format = new DecimalFormat("##0.00");
        lastSampleTime = 0L;
    }

    /**
     * For a direction of 0 or below, no speed is computed, but the saved counters and time are
     * still refreshed and the previous speedText is returned again.
     */
    public static Spannable buildSpeedSpan(int direction) {
        int spanA = -1;
        int spanB = -1;
        // On the first call, lastSampleTime and the saved counters are 0, so the first speed
        // averages the counter totals over the whole elapsedRealtime.
        long timeDiff = SystemClock.elapsedRealtime() - NetSpeedText.lastSampleTime;

        // Within the same millisecond the last speeds stay.
        if (direction > 0 && timeDiff > 0) {
            // Bytes per second come from the byte delta times 1000 over elapsed ms, e.g. 51200
            // bytes in 500 ms gives 102400 B/s. The long division happens before the float
            // assignment.
            NetSpeedText.uploadSpeed = ((TrafficStats.getTotalTxBytes() - NetSpeedText.lastTxBytes) * 1000L) / timeDiff;
            NetSpeedText.downloadSpeed = ((TrafficStats.getTotalRxBytes() - NetSpeedText.lastRxBytes) * 1000L) / timeDiff;
            StringBuilder sb = new StringBuilder(128);

            if (direction == 1) {
                sb.append(formatSpeed(NetSpeedText.downloadSpeed));
                // spanA marks the space before the arrow; the spans below cover that space and the
                // arrow, two chars.
                spanA = sb.length();
                if (NetSpeedText.downloadSpeed != 0.0F) {
                    sb.append(" ▼");
                } else {
                    sb.append(" ▽");
                }
            } else if (direction == 2) {
                sb.append(formatSpeed(NetSpeedText.uploadSpeed));
                spanA = sb.length();
                if (NetSpeedText.uploadSpeed != 0.0F) {
                    sb.append(" ▲");
                } else {
                    sb.append(" △");
                }
            } else {
                sb.append(formatSpeed(NetSpeedText.uploadSpeed));
                spanA = sb.length();
                if (NetSpeedText.uploadSpeed != 0.0F) {
                    sb.append(" ▲\n");
                } else {
                    sb.append(" △\n");
                }
                sb.append(formatSpeed(NetSpeedText.downloadSpeed));
                spanB = sb.length();
                if (NetSpeedText.downloadSpeed != 0.0F) {
                    sb.append(" ▼");
                } else {
                    sb.append(" ▽");
                }
            }

            NetSpeedText.speedText = sb.toString();
        }

        NetSpeedText.lastSampleTime = SystemClock.elapsedRealtime();
        NetSpeedText.lastTxBytes = TrafficStats.getTotalTxBytes();
        NetSpeedText.lastRxBytes = TrafficStats.getTotalRxBytes();

        Spannable spannedSpeed = new SpannableString(NetSpeedText.speedText);
        // The index stays -1 unless text was built in this call. formatSpeed never returns less
        // than 5 chars, so a built index is always positive.
        if (spanA > 0) {
            // EXCLUSIVE_INCLUSIVE lets a span grow over text inserted at its end but not at its
            // start.
            spannedSpeed.setSpan(new RelativeSizeSpan(0.8F), spanA, spanA + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannedSpeed.setSpan(new BaselineShiftSpan(0.1F), spanA, spanA + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (spanB > 0) {
            spannedSpeed.setSpan(new RelativeSizeSpan(0.8F), spanB, spanB + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannedSpeed.setSpan(new BaselineShiftSpan(0.1F), spanB, spanB + 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return spannedSpeed;
    }

    private static String formatSpeed(float value) {
        // The thresholds are 1024 and 1048576 (1024 squared). For example, 500 gives "500.00 B/s"
        // and 1536 gives "1.50 K/s".
        if (value == 0.0F) {
            return "0 B/s";
        } else if (value < 1024.0F) {
            return NetSpeedText.format.format(value) + " B/s";
        } else {
            return value < 1048576.0F ? NetSpeedText.format.format(value / 1024.0F) + " K/s" : NetSpeedText.format.format(value / 1048576.0F) + " M/s";
        }
    }
}
