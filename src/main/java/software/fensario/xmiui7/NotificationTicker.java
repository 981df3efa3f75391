/*
 * Queues notification ticker texts and plays them line by line through ModSystemUI's icon and text
 * switchers. enqueueNotification drops an exact repeat of the queue head, replaces queued entries
 * with the same id and package, and appends a new pager. When the queue was empty, it shows the
 * first line without animation, calls tickerStarting and schedules TickerUpdater. TickerUpdater
 * advances every tickerSegmentDelay until the queue drains and then calls tickerDone. Subclasses
 * supply the start, done and halting visuals, and the constructor needs iconSwitcher and
 * textSwitcher to exist already.
 */
package software.fensario.xmiui7;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.text.TextPaint;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.ArrayList;

abstract class NotificationTicker {
    /**
     * Bound to the constructing thread's Looper, so the ticker must be built on a Looper thread,
     * and every advance runs there.
     */
    private Handler handler = new Handler();
    ArrayList<NotificationTextPager> tickerQueue = new ArrayList<>();
    private Runnable advanceRunnable;
    TextPaint  textPaint;

    public NotificationTicker(Context context,
                              View currentNotificationLayoutView) {
        advanceRunnable = new TickerUpdater(this);
        ModSystemUI.context = context;
        ModSystemUI.iconSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, ModSystemUI.pushUpInAnimId));
        ModSystemUI.iconSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, ModSystemUI.pushUpOutAnimId));
        ModSystemUI.textSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, ModSystemUI.pushUpInAnimId));
        ModSystemUI.textSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, ModSystemUI.pushUpOutAnimId));
        textPaint = ((TextView)ModSystemUI.textSwitcher.getChildAt(0)).getPaint();
    }

    /**
     * True only when the lengths match and every char matches. For example, "abc" against "abd"
     * breaks at index 2, so i ends at 2, not 3, and the result is false.
     */
    private boolean sameText(CharSequence text, CharSequence other)
    {
        boolean flag = false;
        if(text.length() == other.length()) {
            int len = text.length();
            int i;
            for(i=0; i<len; i++) {
                if(text.charAt(i) != other.charAt(i)){
                    break;
                }
            }
            if(i == len){
                flag = true;
            }

        }
        return flag;
    }

    final void scheduleNext()
    {
        handler.postDelayed(advanceRunnable, ModSystemUI.tickerSegmentDelay);
    }

    public abstract void tickerStarting();

    public void enqueueNotification(StatusBarNotification statusBarNotification) {
        int queueSize = tickerQueue.size();
        if(queueSize > 0) {
            // Compares against the head at index 0. Same package, icon, iconLevel and ticker text
            // means the new notification is ignored.
            NotificationTextPager last = tickerQueue.get(0);
            if(statusBarNotification.getPackageName().equals(last.notification.getPackageName())) {
                if(statusBarNotification.getNotification().icon == last.notification.getNotification().icon) {
                    if(statusBarNotification.getNotification().iconLevel == last.notification.getNotification().iconLevel) {
                        if(sameText(last.notification.getNotification().tickerText, statusBarNotification.getNotification().tickerText)){
                            return;
                        }
                    }
                }
            }
        }
        Notification notification = statusBarNotification.getNotification();
        Drawable icon = null;
        try {
            // The icon comes from the posting package's resources. If that package is not found,
            // the stack trace is printed and the pager keeps a null icon.
            icon = ModSystemUI.context.getPackageManager().getResourcesForApplication(statusBarNotification.getPackageName()).getDrawable(notification.icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CharSequence tickerText = statusBarNotification.getNotification().tickerText;
        NotificationTextPager pagers = new NotificationTextPager(this, statusBarNotification, icon, tickerText);
        // Stepping i back after a removal keeps the scan from skipping the element that shifts
        // into index i. The head currently on screen can be removed too.
        for(int i=0; i<tickerQueue.size(); i++) {
            NotificationTextPager pager = tickerQueue.get(i);
            if(statusBarNotification.getId() == pager.notification.getId() && statusBarNotification.getPackageName().equals(pager.notification.getPackageName())) {
                tickerQueue.remove(i);
                i--;
            }
        }
        tickerQueue.add(pagers);
        // Uses the size from before the removals, so the ticker starts only when it was idle. For
        // example, a one-entry queue whose only entry is replaced still has size 1 afterwards, and
        // the already scheduled updater carries on.
        if(queueSize == 0 && tickerQueue.size() > 0) {
            NotificationTextPager pager = tickerQueue.get(0);
            // TickerUpdater sets the icon only while hasMore is true, so clearing it here avoids
            // setting the icon just shown a second time.
            pager.hasMore = false;
            // Turning off first-view animation and resetting both switchers makes the first icon
            // and line appear without the push-up animation. tickerStarting then animates the
            // containers instead.
            ModSystemUI.iconSwitcher.setAnimateFirstView(false);
            ModSystemUI.iconSwitcher.reset();
            ModSystemUI.iconSwitcher.setImageDrawable(pager.icon);
            ModSystemUI.textSwitcher.setAnimateFirstView(false);
            ModSystemUI.textSwitcher.reset();
            ModSystemUI.textSwitcher.setText(pager.nextLine());
            tickerStarting();
            scheduleNext();
        }
    }

    /**
     * Rejects control, format, unassigned, line separator, paragraph separator and space separator
     * types. A plain space therefore returns false, while letters and punctuation return true.
     */
    public boolean isPrintableChar(char c) {
        boolean flag = false;
        int type = Character.getType(c);
        if(type != Character.CONTROL && type != Character.FORMAT && type != Character.UNASSIGNED && type != Character.LINE_SEPARATOR && type != Character.PARAGRAPH_SEPARATOR && type != Character.SPACE_SEPARATOR){
            flag = true;
        }
        return flag;
    }

    public abstract void tickerDone();

    public abstract void tickerHalting();

    /**
     * Replaces the head's displayed line without animation through setCurrentText, and does
     * nothing while the queue is empty.
     */
    public void refreshText() {
        if(tickerQueue.size() > 0) {
            NotificationTextPager pager = tickerQueue.get(0);
            CharSequence nextLineAfterEnd = pager.nextLineAfterEnd();
            ModSystemUI.textSwitcher.setCurrentText(nextLineAfterEnd);
        }
    }
}
