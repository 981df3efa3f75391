package software.fensario.xmiui7;

/**
 * Shows the head's next line and reschedules. Finished pagers are removed and the loop tries the
 * next one. Once the queue is empty, tickerDone runs and nothing is rescheduled.
 */
class TickerUpdater implements Runnable {
    final NotificationTicker ticker;

    TickerUpdater(NotificationTicker t) {
        ticker = t;
    }

    @Override
    public void run() {
        while(ticker.tickerQueue.size() > 0) {
            NotificationTextPager pager = ticker.tickerQueue.get(0);
            if(pager.hasMore)
                ModSystemUI.iconSwitcher.setImageDrawable(pager.icon);
            CharSequence nextLineAfterEnd = pager.nextLineAfterEnd();
            if(nextLineAfterEnd != null) {
                ModSystemUI.textSwitcher.setText(nextLineAfterEnd);
                ticker.scheduleNext();
                break;
            } else {
                ticker.tickerQueue.remove(0);
            }
        }
        if(ticker.tickerQueue.size() == 0) {
            ticker.tickerDone();
        }
    }
}
