// Stand-in for the billing library's BillingProcessor. Nothing is paid: a purchase or subscription
// reports onBillingError. Only tests may set `paid` (by reflection); then the product is bought.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * No Play purchase screen is shown here: the license key and activity are ignored, and each
 * outcome is posted straight to the handler on the main thread.
 */
public class BillingProcessor {

    public static final int PURCHASE_FLOW_REQUEST_CODE = 32459;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static boolean paid = false;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler m_handler;
    private final Handler m_mainHandler = new Handler(Looper.getMainLooper());

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        m_handler = handler;
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                m_handler.onBillingInitialized();
            }
        });
    }

    public boolean purchase(Activity activity, String productId) {
        return buy(productId);
    }

    public boolean subscribe(Activity activity, String productId) {
        return buy(productId);
    }

    private boolean buy(final String productId) {
        m_mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (paid)
                    m_handler.onProductPurchased(productId, new TransactionDetails(productId));
                else
                    m_handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
            }
        });
        return true;
    }

    /**
     * Unlike the library, this ignores the result code and data; only a matching request code
     * makes it answer true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == PURCHASE_FLOW_REQUEST_CODE;
    }
}
