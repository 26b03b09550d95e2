/*
 * Runs one in-app purchase for a caller and reports the outcome through the activity result.
 * onCreate builds the billing service and purchase observer, reads a price from the "rtype" extra,
 * maps it to a product id through the ChargeBox tables and requests that purchase. Observer
 * callbacks cancel the shared progress dialog and then either finish with RESULT_OK, returning the
 * "buf" and "rtype" extras, or call back(), which finishes with RESULT_FIRST_USER. The observer is
 * registered in onCreate and onStart and unregistered in onStop, and the billing service is
 * unbound in onDestroy.
 */
package com.rentevo.lom3.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.WindowManager;

import java.util.Locale;

public class GLOAPI extends Activity {
	 private enum Managed { MANAGED, UNMANAGED }

	    // The tag for displaying log messages
	    private static final String BILL_TAG = "Nexus2Billing";
	    /**
	     * Private preference key that becomes true after a successful transaction restore; while
	     * it is false, each supported-billing callback asks the service to restore again.
	     */
	    private static final String BILL_DB_INITIALIZED = "db_initialized";

	    /**
	     * Static, so it is shared by every instance; each billing callback checks it for null
	     * before cancelling it.
	     */
	    public static ProgressDialog dialog;
	    
	    public BillingService mBillingService;
	    public PurchaseDatabase mPurchaseDatabase;
	    public Handler mBillingHandler;
	    
		boolean B_CASH_OK=false;
		int CASH_PRICE = 0;
		 
		/**
		 * Copy of the "rtype" extra; onCreate reads it as the purchase price, and onPurchaseChange
		 * returns it unchanged.
		 */
		int rtype;
		/**
		 * Opaque "buf" extra from the caller, returned unchanged with a successful purchase.
		 */
		byte netIn[];
		int val;
		private String mPayloadContents = null;
		
	    public static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	    public static final int DIALOG_BILLING_IN_PROGRESS = 3;
	    public static final int DIALOG_CANNOT_CONNECT_ID = 1;
	    public static final int DIALOG_BILLING_COMPLETE = 4;

	    private Handler mHandler;
	    public Nexus2PurchaseObserver mNexus2PurchaseObserver;
	    
	    /** A {@link PurchaseObserver} is used to get callbacks when Android Market sends
	     * messages to this application so that we can update the UI.
	     */
	    public class Nexus2PurchaseObserver extends PurchaseObserver {

	        public Nexus2PurchaseObserver(Handler handler) {
	            super(GLOAPI.this, handler);
	        }
	        
	        /**
	         * Answers checkBillingSupported. When billing is supported, restoreDatabase may start
	         * a one-time restore; when it is not, the not-supported dialog is shown.
	         */
	        @Override
	        public void onSupported(boolean supported) {
	            System.out.println("+-------------------------------");
	            System.out.println("|onBillingSupported :: " + supported);
	            System.out.println("+-------------------------------");
	            if (supported) {
	                restoreDatabase();
	            } else {
	                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
	            }
	        }

	        /**
	         * Only the PURCHASED state finishes with RESULT_OK, carrying netIn and rtype back so
	         * the caller gets back the buffer and price it sent. Any other state leaves through
	         * back().
	         */
	        @Override
	        public void onPurchaseChange(Consts.PurchaseState purchaseState, 
	        		String itemId, int QUANTITY, long purchaseTime, String developerPayload) {
	            System.out.println("onPurchaseChange::::::::::::::::::::::::::::::::::::");
	            if (purchaseState != Consts.PurchaseState.PURCHASED) {
	            	if(dialog!=null) dialog.cancel();
	            	back();
	            	return;
	            }
	            showDialog(DIALOG_BILLING_COMPLETE);
	            if(dialog!=null) dialog.cancel();
	            Intent myIntent = new Intent();
	            myIntent.putExtra("buf", netIn); //Optional parameters
	            myIntent.putExtra("rtype", rtype); //Optional parameters
	            setResult(RESULT_OK, myIntent);
	            finish();
	            	System.out.println("CASH OK###############1111");
	        }

	      
	        /**
	         * Handles only the acknowledgement of the request. A non-OK code cancels the dialog
	         * and leaves through back(). RESULT_OK just dismisses the progress dialog and keeps
	         * the activity open until onPurchaseChange delivers the final state.
	         */
	        @Override
	        public void onRequestPurchaseCallback(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
	        	
	            System.out.println("+ \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\u03b1\ufffd-------------------------------");
	        	System.out.println("|| onRequestPurchaseResponse " + request.mProductId + ": " + responseCode);
	        	System.out.println("| mProductId " + request.mProductId);
	        	System.out.println("|| responseCode " + responseCode);
	        	System.out.println("+-------------------------------");
	        	System.out.println("onRequestPurchaseCallback:::::::::::::::::::::::::::::::::::::::::"+ responseCode);
	            if (responseCode != Consts.ResponseCode.RESULT_OK)
	            {	
	            	if(dialog!=null) dialog.cancel();
	            	back();
	            	System.out.println("ResponseCode.RESULT_USER_ERR::::::::::::::::::::::::::::::::");
	            }else{
	            	if(responseCode == Consts.ResponseCode.RESULT_OK){
	            		
	    
	    	            if(dialog!=null) dialog.cancel();
	            		 
	            		System.out.println("onRequestPurchaseCallback ::::::::::::::::::::::::::::;OK");
	            	}
	            
	            }
	        }

	        @Override
	        public void onRestoreTransactionsCallback(BillingService.RestoreTransactions response, Consts.ResponseCode responseCode) {
	        	System.out.println("onRestoreTransactionsCallback::::::::::::::::::::::::::::::::::::");
	            if (responseCode == Consts.ResponseCode.RESULT_OK) {

	                System.out.println("+-------------------------------");
	            	System.out.println("|completed RestoreTransactions request\t\t ");
	            	System.out.println("+-------------------------------");
	                // Update the shared preferences so that we don't perform 
	                // a RestoreTransactions again.
	                SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	                SharedPreferences.Editor edit = prefs.edit();
	                edit.putBoolean(BILL_DB_INITIALIZED, true);
	                edit.commit();
	            } else {
			    	// BILL_DB_INITIALIZED stays false on this path, so the next supported-billing
			    	// callback requests the restore again.
			    	System.out.println("+-------------------------------");
	            	System.out.println("|RestoreTransactions error: " + responseCode);
	            	System.out.println("+-------------------------------");   
	                Log.d(BILL_TAG, "RestoreTransactions error: " + responseCode);
	            }
	        }
	    }

	    
	    
	    /**
	     * Builds one line with the product name in bold, followed by the activity text, and hands
	     * it to prependLogEntry.
	     */
	    private void logProductActivity(String product, String activity) {
	    	System.out.println("logProductActivity::::::::::::::::::::::::::::::::::::");
	    	SpannableStringBuilder sb = new SpannableStringBuilder();
	        sb.append(Html.fromHtml("<b>" + product + "</b>: "));
	        sb.append(activity);
	        prependLogEntry(sb);
	    }

	    /**
	     * Builds dialogs on behalf of showDialog. The not-supported and cannot-connect ids get a
	     * warning dialog from createDialog. Any other id, including DIALOG_BILLING_IN_PROGRESS and
	     * DIALOG_BILLING_COMPLETE, yields null.
	     */
	    @Override
	    protected Dialog onCreateDialog(int id) {
	    	System.out.println("onCreateDialog id::::::::::::::::::::;;" + id);
	        Dialog dialog;
	        switch(id) {
	            case DIALOG_BILLING_NOT_SUPPORTED_ID:
	                dialog = createDialog(R.string.billing_not_supported_title,
	                        R.string.billing_not_supported_message);
	                break;
	            case DIALOG_CANNOT_CONNECT_ID:
	                dialog = createDialog(R.string.cannot_connect_title,
	                        R.string.cannot_connect_message);
	                break;
	            default:
	                dialog = null;
	                break;
	        }
	        return dialog;
	    }

	    
	    /**
	     * Fills in the default locale, lowercased. For example, "help/%lang%_%region%" under an
	     * English-US locale becomes "help/en_us". Strings without either token are returned
	     * untouched.
	     */
	    private String replaceLanguageAndRegion(String str) {
	        // Substitute language and or region if present in string
	        if (str.contains("%lang%") || str.contains("%region%")) {
	            Locale locale = Locale.getDefault();
	            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
	            str = str.replace("%region%", locale.getCountry().toLowerCase());
	        }
	        return str;
	    }

	    /**
	     * Non-cancelable warning dialog. OK dismisses it with no extra action, and the learn-more
	     * button opens the locale-adjusted help URL in a viewer activity.
	     */
	    private Dialog createDialog(int titleId, int messageId) {
	    	System.out.println("titleId id::::::::::::::::::::;;" + titleId);
	        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));        
	        Log.i(BILL_TAG, helpUrl);
	        final Uri helpUri = Uri.parse(helpUrl);   
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(titleId)
	               .setIcon(android.R.drawable.stat_sys_warning)
	               .setMessage(messageId)
	               .setCancelable(false)
	               .setPositiveButton(android.R.string.ok, null)
	               .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                    Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
	                    startActivity(intent);
	                }
	            });
	        return builder.create();
	    }

	    /**
	     * Called when this activity becomes visible.
	     */
	    @Override
	    public void onStart() {
	    	System.out.println("onStart---------------GLOAPI");
	        super.onStart();
	        // Pairs with the unregister in onStop; onCreate has already registered the observer
	        // once before it checks billing support.
	        ResponseHandler.register(mNexus2PurchaseObserver);
	    }

	    /**
	     * Called when this activity is no longer visible.
	     */
	    @Override
	    protected void onStop() {
	    	System.out.println("onStop-------------GLOAPI");
	        super.onStop();
	        ResponseHandler.unregister(mNexus2PurchaseObserver);
	    }

	    /**
	     * Called when the activity is destroyed.
	     */
	    @Override
	    protected void onDestroy() {
	    	System.out.println("onDestroy-------------GLOAPI");
	        super.onDestroy();
	        // Releases the billing service connection that onCreate created.
	        mBillingService.unbind();
	    }

	    
	    public void back()
	    {
	    	System.out.println("back------------- GLOAPI");
	    	// RESULT_FIRST_USER marks a cancelled or failed purchase, distinct from both the
	    	// RESULT_OK set on success and the default RESULT_CANCELED. It is reached from the
	    	// failure callbacks, the back key, and a non-positive price.
	    	setResult(RESULT_FIRST_USER);
			finish();
      }

	    private void prependLogEntry(CharSequence cs) {
	    	System.out.println("prependLogEntry::::::::::::::::::::::::::::::::::::");
	    	SpannableStringBuilder contents = new SpannableStringBuilder(cs);
	        contents.append('\n');
	    }
	    
	    /**
	     * Starts restoreTransactions only when the preference flag is still unset;
	     * onRestoreTransactionsCallback sets the flag after a successful restore.
	     */
	    private void restoreDatabase() {
	    	System.out.println("restoreDatabase::::::::::::::::::::::::::::::::::::");
	        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	        boolean initialized = prefs.getBoolean(BILL_DB_INITIALIZED, false);
	        if (!initialized) {
	            mBillingService.restoreTransactions();
	        }
	    }
	    
	    public void onCreate(Bundle savedInstanceState) {
	        
	    	super.onCreate(savedInstanceState);
	        setContentView(R.layout.wait);
			System.out.println("############# GLOAPI ################");	    	
			B_CASH_OK=false;
			// Keeps the screen on while the purchase is pending on the wait layout.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    	
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// Zero animations, so the switch into this waiting screen is not animated.
			overridePendingTransition(0, 0);
			
	    	mBillingHandler = new Handler();
	        mNexus2PurchaseObserver = new Nexus2PurchaseObserver(mBillingHandler);
	      
	    	// Create the Billing Service and check for Android Market support
	        mBillingService = new BillingService();
	        mBillingService.setContext(this);
	        
	        // Registered before the support check, so the observer is already listed when the
	        // reply arrives.
	        ResponseHandler.register(mNexus2PurchaseObserver);
	        // If the check cannot be sent, the cannot-connect dialog appears, but the method still
	        // goes on to request the purchase.
	        if (!mBillingService.checkBillingSupported()) {
	        	System.out.println("checkBillingSupported NOT!!!!");
	            showDialog(DIALOG_CANNOT_CONNECT_ID);
	        }
			netIn = getIntent().getByteArrayExtra("buf");
			rtype = getIntent().getIntExtra("rtype", 0);
    		CASH_PRICE = rtype;
			// Linear search of Price2 for the requested price. For example, if Price2[2] equals
			// rtype, idx is 2 and PID2[2] is purchased. A price of zero or less skips the purchase
			// and finishes through back().
			if(CASH_PRICE > 0){
				// Find the product whose price matches the requested amount
				int idx = 0;
				for(int i=0; i < ChargeBox.Price2.length;i++){
					if(ChargeBox.Price2[i] == CASH_PRICE) {
						idx = i;break;
					}
				}
				
				System.out.println("SkeletonLauncher.GAME_TYPE:::::::0");
				System.out.println("GLO_PID -> "+ChargeBox.PID2[idx]);
				requestPurchaceIAP(ChargeBox.PID2[idx]);
			}
			else
				back();
	    }
	    
	    /**
	     * Sends the purchase with a null developer payload; if the service refuses the request,
	     * the not-supported dialog is shown.
	     */
	    public void requestPurchaceIAP(String pID)
		{
	    	System.out.println("pID::::::::::::::::::::::::"+pID);
			if (!mBillingService.requestPurchase(pID, null)) {
				System.out.println("DIALOG_BILLING_NOT_SUPPORTED_ID::::::::::::::::::::::::2");
		           showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		        }
		}

	    @Override
	    public void onBackPressed()
	    {
	        // Routes the back key through back(), so leaving early reports RESULT_FIRST_USER.
	        System.out.println("onBackPressed---------------GLOAPI");
	    	back();
	    }
	
}
