/*
 * Shows a remove-ads subscription screen and keeps the REMOVE_ADS flag in TinyDB matched to the
 * billing processor's subscription state. onCreate builds the BillingProcessor and records the
 * current state. The subscribe button starts the purchase flow, and its activity result is passed
 * back to the processor, which then calls onProductPurchased. A confirmed purchase also grants OCR
 * reward points and, once the dialog's OK is pressed, finishes with RESULT_OK and a GOT_RESULT
 * extra.
 */
package com.evlera.cameraview.demo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.evlera.cameraview.utils.SharedPreferencesHelper;
import com.notifications.firebase.utils.TinyDB;

public class SubscriptionActivity extends BaseActivity implements View.OnClickListener, BillingProcessor.IBillingHandler {

    /**
     * Created in onCreate and released in onDestroy; every subscription query and the purchase
     * flow go through it.
     */
    private BillingProcessor bp;
    private Context context;
    /**
     * Holds the REMOVE_ADS flag, which is rewritten on each subscription check.
     */
    private TinyDB tinydb;
    @Override
    protected void onCreate(@Nullable Bundle instanceState) {
        super.onCreate(instanceState);

        setContentView(R.layout.layout_ad_free);

        context=SubscriptionActivity.this;

        tinydb=new TinyDB(context);

        AppCompatTextView btn_close=findViewById(R.id.btn_close);
        Button btn_subscribe=findViewById(R.id.btn_subscribe);

        btn_close.setOnClickListener(this);
        btn_subscribe.setOnClickListener(this);

        // The license key comes from a string resource, and this activity is the handler, so
        // purchase callbacks arrive in the methods below.
        bp = new BillingProcessor(context, getResources().getString(R.string.LICENSE_KEY), this);
        bp.initialize();

        // The flag is overwritten in both branches, so a lapsed subscription resets it to false
        // each time this screen is created.
        if(bp.isSubscribed("subscription_remove_ads"))
        {
            tinydb.putBoolean("REMOVE_ADS",true);

        }else
        {
            tinydb.putBoolean("REMOVE_ADS",false);
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {

            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_subscribe:
                // Uses the same product id checked elsewhere; completion returns through
                // onActivityResult and then onProductPurchased.
                bp.subscribe(SubscriptionActivity.this, "subscription_remove_ads");
                break;
        }
    }

    @Override
    public void onProductPurchased(@NonNull String s, @Nullable TransactionDetails transactionDetails)
    {
        // Re-queries the processor rather than relying on the callback arguments; the purchased
        // product id s is not compared.
        if (String.valueOf(bp.isSubscribed("subscription_remove_ads")).equals("true"))
        {

            tinydb.putBoolean("REMOVE_ADS",true);
            // Adds 30 to the stored OCR reward points, so a stored 10 becomes 40.
            SharedPreferencesHelper.getInstance().SET_OCR_REWARDED_POINTS(context,SharedPreferencesHelper.getInstance().GET_OCR_REWARDED_POINTS(context)+30);

            Toast.makeText(context,context.getResources().getString(R.string.subscribed_successfully),Toast.LENGTH_SHORT).show();
            // The dialog, not this method, closes the screen, so the activity stays open until OK
            // is pressed.
            showPremiumDialog();

        } else
        {
            tinydb.putBoolean("REMOVE_ADS",false);
        }
    }

    private void showPremiumDialog()
    {
        AlertDialog.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        } else {
            builder = new AlertDialog.Builder(context, R.style.CustomRewardDialogStyle);
        }

        builder.setTitle(context.getResources().getString(R.string.subscribed_successfully)).setMessage(context.getResources().getString(R.string.congo_premium_cust)).setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                goBack("subscribed");
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The positive button is fetched only after show(), since the dialog's buttons are not
        // available before then.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.selectedcolor));
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    /**
     * Errors are ignored, so a failed purchase leaves the flag unchanged and the screen open.
     */
    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results the processor does not claim fall through to the default handling.
        if(!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bp is null only if onCreate never reached the line that creates it.
        if(bp!=null) {
            bp.release();
        }
    }

    /**
     * Returns result under the GOT_RESULT extra with RESULT_OK to the activity that started this
     * one for a result.
     */
    private void goBack(String result)
    {
        Intent intent=new Intent();
        intent.putExtra("GOT_RESULT",result);
        setResult(RESULT_OK,intent);
        finish();
    }

}
