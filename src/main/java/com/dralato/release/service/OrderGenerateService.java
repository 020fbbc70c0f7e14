package com.dralato.release.service;

public class OrderGenerateService {
    /**
     * Handed in by the game; hears of the end of a payment.
     */
    public interface OrderGenerateListener {
        void onSuccess(String msg);

        void onFail(String msg);
    }
}
