/*
 * Closes the progress dialog shown by a ShowCPDialogRunnable; it must run after that runnable, or
 * getDialog is still null.
 */
package com.solberia.websiteshortcut.view;

class CloseCPDialogRunnable implements Runnable {
    private final ShowCPDialogRunnable showRunnable;

    CloseCPDialogRunnable(ShowCPDialogRunnable showRunnable) {
        this.showRunnable = showRunnable;
    }

    @Override
    public void run() {
        showRunnable.getDialog().hide();
        showRunnable.getDialog().dismiss();
    }
}
