/*
 * Makes one payment attempt off the UI thread for the selected item. On success it counts the
 * message toward the item's required total, applies the purchase when complete, and saves; on
 * failure it raises the failure view.
 */
package game;

import unnamed.PlayerUnit;

final class SmsSendThread extends Thread {
    public final void run() {
        SmsPaymentMenu.setSending(true);

        if (SmsPaymentMenu.isPaid(SmsPaymentMenu.selected)) {
            SmsPaymentMenu.setSending(false);
            SmsPaymentMenu.getProgress()[SmsPaymentMenu.selected]++;

            if (SmsPaymentMenu.getProgress()[SmsPaymentMenu.selected] ==
                    SmsPaymentMenu.counts[SmsPaymentMenu.selected][0]) {
                SmsPaymentMenu.markSuccess(true);

                if (SmsPaymentMenu.selected == 3) {
                    SmsPaymentMenu.unlocked[SmsPaymentMenu.selected] = true;
                }

                // Once complete, progress is reset to 0 unless the item is unlocked, so it can be
                // bought again.
                if (!SmsPaymentMenu.unlocked[SmsPaymentMenu.selected]) {
                    SmsPaymentMenu.getProgress()[SmsPaymentMenu.selected] = 0;
                }
            }

            if (SmsPaymentMenu.isSuccess()) {
                SmsPaymentMenu.onCommand(0);
            }

            if (SmsPaymentMenu.selected == 2) {
                SmsPaymentMenu.finished[PlayerUnit.stage] = true;
            }

            SmsPaymentMenu.saveState();
        } else {
            SmsPaymentMenu.setSending(false);
            SmsPaymentMenu.markFailure(true);

            System.out.println("*******************");
            System.out.println("发送失败");
            System.out.println("*******************");
        }
    }
}
