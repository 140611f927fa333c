package com.ixrivia.libredrive.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (API version 3) through the store's billing service: setup, the owned purchases
 * and the purchase flow. A purchase counts once the store reports it; PremiumActivity then checks
 * its developer payload. No public key is configured (the caller passes a placeholder), so
 * signatures are not checked.
 */
public final class BillingHelper {

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context context;
    private IInAppBillingService service;
    private ServiceConnection connection;
    private int requestCode;
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
    }

    /**
     * Binds the store's billing service and checks that it supports in-app items. Without the
     * service the listener gets 3:Billing Unavailable.
     */
    public final void startSetup(final SetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new IabResult(IabResult.BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    int response = service.isBillingSupported(API_VERSION,
                            context.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onSetupFinished(new IabResult(response, response == IabResult.OK
                            ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new IabResult(IabResult.REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onSetupFinished(new IabResult(IabResult.BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public final IInAppBillingService getService() {
        return service;
    }

    /**
     * Reads the owned items on a background thread and hands the inventory to the listener on the
     * main thread. The inventory holds purchases only: nothing reads item details, so
     * querySkuDetails and moreSkus are not used.
     */
    public final void queryInventoryAsync(boolean querySkuDetails, List moreSkus,
                                          final InventoryQueryListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                final IabResult result = queryPurchases(inventory);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInventoryFinished(result, inventory);
                    }
                });
            }
        }, "BillingInventory").start();
    }

    private IabResult queryPurchases(Inventory inventory) {
        IInAppBillingService billing = service;
        if (billing == null) {
            return new IabResult(IabResult.BILLING_UNAVAILABLE, "Billing service unavailable.");
        }
        String continuationToken = null;
        try {
            do {
                Bundle owned = billing.getPurchases(API_VERSION, context.getPackageName(),
                        ITEM_TYPE_INAPP, continuationToken);
                int response = responseCode(owned);
                if (response != IabResult.OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (dataList == null) {
                    return new IabResult(IabResult.BAD_RESPONSE, "Bad response: purchase lists missing.");
                }
                for (String data : dataList) {
                    inventory.addPurchase(new Purchase(data));
                }
                continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (continuationToken != null && !continuationToken.isEmpty());
        } catch (RemoteException e) {
            return new IabResult(IabResult.REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IabResult.BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return new IabResult(IabResult.OK, "Inventory refresh successful.");
    }

    /**
     * Asks the store for the buy intent of the sku and starts it; the outcome comes through
     * handleActivityResult.
     */
    public final void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                         PurchaseFinishedListener listener, String payload) {
        if (service == null) {
            listener.onPurchaseFinished(new IabResult(IabResult.BILLING_UNAVAILABLE,
                    "Billing service unavailable."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(),
                    sku, ITEM_TYPE_INAPP, payload);
            int response = responseCode(buyIntentBundle);
            if (response != IabResult.OK) {
                listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onPurchaseFinished(new IabResult(IabResult.SEND_INTENT_FAILED,
                    "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onPurchaseFinished(new IabResult(IabResult.REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * @return false if the result belongs to another request, true once it is handled
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;

        if (data == null) {
            listener.onPurchaseFinished(new IabResult(IabResult.BAD_RESPONSE,
                    "Null data in IAB result"), null);
            return true;
        }
        int response = responseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

        if (resultCode == Activity.RESULT_OK && response == IabResult.OK) {
            if (purchaseData == null) {
                listener.onPurchaseFinished(new IabResult(IabResult.UNKNOWN_ERROR,
                        "IAB returned null purchaseData"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(purchaseData);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new IabResult(IabResult.BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
                return true;
            }
            listener.onPurchaseFinished(new IabResult(IabResult.OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new IabResult(IabResult.USER_CANCELLED,
                    "User canceled."), null);
        } else {
            listener.onPurchaseFinished(new IabResult(IabResult.UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    public final void dispose() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        purchaseListener = null;
    }

    /**
     * A missing RESPONSE_CODE means OK; the store sends it as an int or a long.
     */
    private static int responseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return IabResult.OK;
        }
        if (code instanceof Number) {
            return ((Number) code).intValue();
        }
        return IabResult.UNKNOWN_ERROR;
    }
}
