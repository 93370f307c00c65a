/*
 * Connects the native game engine to Google Play in-app billing through IabHelper. initStoreKit
 * sets up the helper and then consumes any owned items listed in availableSku. requestPurchase
 * starts a purchase that carries a generated developer payload. When the purchase finishes, the
 * payload is checked and the item is consumed; a matching consume is then sent to a server receipt
 * check. Outcomes reach native code through bigeJNI on the GL thread, and every result is also
 * posted to a logging endpoint by addLog. Callbacks share the mutable fields _itemId, _msg,
 * _quantity and errorCode1, and they overwrite these fields on each event.
 */
package com.bz.bige.billing;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Base64;
import android.util.Log;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;
import com.bz.bige.billing.util.IabHelper;
import com.bz.bige.billing.util.IabResult;
import com.bz.bige.billing.util.Inventory;
import com.bz.bige.billing.util.Purchase;
import com.bz.bige.bzStoreKitManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class bzStoreKitManagerAndroid extends bzStoreKitManager{
	static final String TAG = "bzStoreKitManagerAndroid";

	// Add package based key
	static String base64EncodedPublicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

	
	/*
	Sets the public key used to verify purchase signatures.
	initStoreKit refuses to run while the placeholder key is still set.
	*/
    public static void setPublicyKey( String key )
    {
    	base64EncodedPublicKey = key;
    }
    
	// (arbitrary) request code for the purchase flow
	private static final int RC_REQUEST = 10001;

	// The helper object
	private IabHelper mHelper;

	/**
	 * Holds the BigeMain passed to the constructor; it is used as the context for IabHelper and as
	 * the parent of the purchase flow.
	 */
	private Activity mActivity = null;
	
	public bzStoreKitManagerAndroid(BigeMain appMain, GLSurfaceView glview) {
		super(appMain, glview);	
		mActivity=appMain;
	}	
	
	@Override
	public void initStoreKit() {
        // setPublicyKey must be called before this method; otherwise the placeholder text is still
        // present and setup throws.
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }

        // Calling initStoreKit again disposes the old helper first, so only one helper is live at
        // a time.
        if ( mHelper != null )
        {
        	mHelper.dispose();
        	mHelper = null;
        }
        
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper( mActivity, base64EncodedPublicKey);

        // debug logging off
        mHelper.enableDebugLogging(false,"bzStoreKitManagerAndroid");        

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;
                
                // Store use is enabled only after setup succeeds; isCanUseStore reports this flag.
                mIsCanUseStorekit=true;
                // INFO: Generate a payload SEED
                Random random=new SecureRandom();
                // The payload seed falls in 228..987 and request_order starts in 0..99, so both
                // parts of each payload differ from one setup to the next.
                int code=228+random.nextInt(760);
                payloadSeed=code;
                request_order=random.nextInt(100);
                // Consumes any leftover owned items, which only works if addAvailableSku has
                // already filled the list.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

	}

	// Seed mixed into the developer payload to detect spoofed purchases
	private int payloadSeed=-1;
	
	/**
	 * SKUs checked for owned-but-unconsumed purchases when the inventory query finishes.
	 */
	private List<String> availableSku = new ArrayList<String>();
	
	public void addAvailableSku( String pid )
	{
		availableSku.add(pid);
	}
	
	public void clearAvailableSku()
	{
		availableSku.clear();
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

	    	// Have we been disposed of in the meantime? If so, quit.
	    	if (mHelper == null) return;

	    	// Is it a failure?
	    	if (result.isFailure()) {
	    		complain("Failed to query inventory: " + result);
	    		return;
	    	}

	    	// Each listed SKU the inventory still owns is consumed, so the consume listener may
	    	// run several times after setup.
	    	for ( String sid:availableSku )
	    	{
		    	Purchase consumePurchase = inventory.getPurchase(sid);
		    	
		    	if (consumePurchase != null) {
		    		mHelper.consumeAsync(inventory.getPurchase(sid), mConsumeFinishedListener);
		    	}	    		
	    	}
	    }
	};	

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        // The purchase flow always sets the quantity to 1; _itemId falls back to the requested
	        // _sku when no Purchase object comes back.
	        _quantity = 1;

	        String billingDate="";
	        // No purchase data: fall back to the requested sku
	        if ( purchase == null  )
	        {
	        	_itemId= _sku;
	        }
	        else
	        {
				_itemId = purchase.getSku();
				billingDate=""+purchase.getPurchaseTime();
	        }

	        // A store failure and a payload mismatch are both reported to native code as a
	        // purchase error and logged; only a verified purchase goes on to be consumed.
	        if (result.isFailure() ) {
	        	if ( result.getResponse() == 7 ) // IABHELPER_ITEM_ALREADY_OWNED
	        	{
	        	}
	        	
	        	complain("Error purchasing: " + result);
	        	_msg = "r:"+result.getMessage();
	        	errorCode1 = result.getResponse();
        		
				mGLview.queueEvent( new Runnable(){

					@Override
					public void run() {
						// The runnable reads _itemId, _msg and errorCode1 when it runs on the GL
						// thread, not when it is queued.
						bigeJNI.nativeOnPurchaseError( _itemId, _quantity, _msg,"",errorCode1,0);
					}
        		});
				
				addLog( _itemId, _msg, errorCode1, false,billingDate);
	            return;
	        }
	        else if ( verifyDeveloperPayload(purchase) == false )
	        {
	        	_msg="r:"+ result.getMessage();
	        	errorCode1=result.getResponse();
	        	
				mGLview.queueEvent( new Runnable(){

					@Override
					public void run() {
						bigeJNI.nativeOnPurchaseError( _itemId, _quantity, _msg, "",errorCode1,0);
					}
        		});	        	

				addLog( _itemId, _msg, errorCode1, false,billingDate);
	        	return;	        
	        }
	        
	        // Consuming is the next step; success is reported from the consume listener after the
	        // receipt check, not from this listener.
	        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	        
	    }
	};
	
	/**
	 * These fields are shared by all listeners and queued runnables, and each new callback
	 * overwrites them.
	 */
	String _msg;
	String _itemId;
	int _quantity;
	int errorCode1;
	private Purchase _purchase;
	private String _sku;
	private String _billingDate="";
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(Purchase purchase, IabResult result) {
	    	_quantity=1;
	    	_billingDate="";
	    	// A consume with no purchase is reported as item "error", with code -99 when the
	    	// result is also null.
	    	if ( purchase == null )
	    	{
	    		_itemId="error";
	    		
	    		if ( result == null )
	    		{
	    			errorCode1=-99;
	    			_msg="r:null";
	    		}
	    		else
	    		{
		        	errorCode1=result.getResponse();
		        	_msg="r:"+result.getMessage();
	    		}
	    		
				mGLview.queueEvent( new Runnable(){

					@Override
					public void run() {
						bigeJNI.nativeOnPurchaseError( _itemId, _quantity, _msg, "",errorCode1,0);
					}
        		});	        	

				addLog( _itemId, _msg, errorCode1, false,_billingDate);
	    		return;
	    	}
	    	
			_billingDate=""+purchase.getPurchaseTime();
			_itemId = purchase.getSku();
			_msg="r:"+result.getMessage();
        	errorCode1=result.getResponse();
        	_purchase = purchase;
        	
	        // Only a successful consume of the SKU most recently requested through requestPurchase
	        // goes to the server check. Consumes from the startup inventory sweep, or of another
	        // SKU, are reported as errors.
	        if (result.isSuccess() && _itemId.equals(_sku) )
	        {
	        	checkValidateReceiptAndPurchase(purchase);
	        	
	        }
	        else
	        {
				mGLview.queueEvent( new Runnable(){

					@Override
					public void run() {
						bigeJNI.nativeOnPurchaseError( _itemId, _quantity, _msg, "",errorCode1,0);
					}
        		});	        	

				addLog( _itemId, _msg, errorCode1, false,_billingDate);
	        }
	        
	        
	    }
	};
	
	private void complain(String message) {
	    Log.e(TAG, "Error: " + message);
	}
	
	
	private boolean mIsCanUseStorekit=false;
	
	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {
		// After dispose, mHelper is null, so the pending listeners and onActivityResult return
		// early.
		if (mHelper != null) mHelper.dispose();
	    mHelper = null;			
	}

	@Override
	public boolean isCanUseStore( ) {
		return mIsCanUseStorekit;
	}

	/**
	 * Counter mixed into each payload; requestPurchase increments it before building the payload.
	 */
	int request_order=0;
	private String getPayload( String sid)
	{
		// Example: sid "gem", request_order 5 and payloadSeed 300 give 300^0xB3 = 415, so the
		// payload is "_gem_5415". The two numbers are joined with no separator.
		String tmp="_"+sid+"_"+request_order+(payloadSeed ^ 0xB3);
		
		return tmp;
	}
	
	@Override
	public boolean requestPurchase( String sid ) {
		request_order++;
		// Wraps the counter back to 0 once it passes 9999999.
		if ( request_order> 9999999 )
		{
			request_order=0;
		}
		
		_sku=sid;
		String payload = getPayload(sid);
		// Uses mHelper without a null check, so initStoreKit must have run and onDestroy must not
		// have.
		mHelper.launchPurchaseFlow(mActivity, _sku, RC_REQUEST,
		        mPurchaseFinishedListener, payload);			
	
		return true;
	}


	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true only when the helper recognized and handled this activity result.
		if (mHelper == null) return false;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)){
		  return false;
		}
		else{
			return true;
		}
	}
	
	private boolean verifyDeveloperPayload(Purchase p)
	{
		boolean bRet=false;
		
		if ( p != null )
		{
			String payload=p.getDeveloperPayload();
			String psid=p.getSku();
			
			// The expected payload is rebuilt from the current request_order and seed. It matches
			// only if no other purchase request or re-setup happened since this purchase started.
			String require_payload = getPayload(psid);
			
			if ( require_payload.equals(payload) )
			{
				bRet=true;
			}
			else
			{
				// Mismatches are logged with code -98, and the received payload is included in the
				// message.
				addLog(psid,"payload fail"+payload,-98,false,""+p.getPurchaseTime());
			}
			
		}
		return bRet;
	}
	
	StringBuffer sb_receipt=null;
	int code_receipt=-1;
    private boolean checkValidateReceiptAndPurchase( Purchase p )
    {
    	sb_receipt=new StringBuffer();
    	
    	
    	sb_receipt.append("receipt=");
    	// The receipt JSON and the signature are each Base64-encoded into a form-style POST body,
    	// followed by a random challenge code in 0..998.
    	sb_receipt.append( Base64.encodeToString(p.getOriginalJson().getBytes(),Base64.DEFAULT) );
    	sb_receipt.append("&sig=");
    	sb_receipt.append( Base64.encodeToString(p.getSignature().getBytes(),Base64.DEFAULT) );
    	
    	Random random=new SecureRandom();
    	code_receipt=random.nextInt(999);
    	
    	sb_receipt.append("&c=");
    	sb_receipt.append(code_receipt);
    	
    	
		mGLview.queueEvent( new Runnable(){

			@Override
			public void run() {
		    	// The POST runs inside the queued runnable, so it executes on the GL thread rather
		    	// than the caller's thread.
		    	String ret=mAppMain.getOesRoot().connectHttpServerAndReceiveStringViaPost( "http://billing.example/mm/ios_receipt/gp_dcs_check.php",sb_receipt.toString() , true);
				
		    	boolean isSuc=false;
		    	boolean codefail=false;
		    	
		    	int index=0;
		    	StringTokenizer st=new StringTokenizer(ret,":");
		    	
		    	// A reply with fewer than two ':'-separated tokens can still pass if its first
		    	// token is "ok", because isSuc is set again in the loop below.
		    	if ( st.countTokens() < 2 )
		    	{
		    		isSuc=false;
		    	}
		    	
		    	// Expected response: "ok:<code>", where <code> is derived from code_receipt
		    	String msg="";
		    	while ( st.hasMoreTokens() )
		    	{
		    		msg=st.nextToken();
		    		if ( index == 0 )
		    		{
		    			if( msg.equals("ok"))
		    			{
		    				isSuc=true;
		    			}
		    			else
		    			{
		    				isSuc=false;
		    			}
		    		}
		    		else if ( index == 1 )
		    		{
		    			try
		    			{
			    			int tmp=Integer.valueOf(msg);
			    			// Example: code_receipt 10 gives 10^0x7B = 113, then (213*113)^0x49 =
			    			// 24140, then +237 = 24377, so the server must answer "ok:24377".
			    			int tmp2=((code_receipt)^(0x7B));
			    			tmp2=(213*tmp2)^0x49;
			    			tmp2=237+tmp2;
			    			
			    			if ( tmp != tmp2 )
			    			{
			    				isSuc=false;
			    				codefail=true;
			    			}
		    			}
		    			catch ( Exception e)
		    			{
		    				// A second token that is not a number fails the check without setting
		    				// codefail.
		    				isSuc=false;
		    			}
		    		}
		    		
		    		index++;
		    	}
		    	
		    	// Success and failure are both logged; a failure reaches native code with code
		    	// -1818 but is logged with -1000.
		    	if ( isSuc )
		    	{
		    		bigeJNI.nativeOnPurchaseStateChange(0,_itemId,_quantity);
		    		addLog(_itemId,_msg,0,true,_billingDate);
		    	}
		    	else
		    	{
		    		_msg="fail receipt codefail="+codefail;
		    		
		    		bigeJNI.nativeOnPurchaseError( _itemId, _quantity, _msg, "",-1818,0);
		    		addLog(_itemId,_msg,-1000,false,_billingDate);
		    	}
			}
		});
    	
		
		return true;
    }
    
    
    private List<String> receipt_msg = new ArrayList<String>();
    
    /**
     * Builds one form-encoded log record with the country code, UUID, a random code, the SKU, the
     * message (or "success"), the date and the error code.
     */
    private void addLog( String pid,final String msg,final  int error_code,final boolean isSuccess,String billingDate)
    {
    	String countryCode=mAppMain.getOesRoot().getCountryCode();
    	
    	StringBuffer sb=new StringBuffer();
    	sb.append("sb=");
    	sb.append("false");
    	sb.append("&lang=");
    	sb.append(countryCode);
    	sb.append("&receipt=");
        sb.append("");
    	sb.append("&uuid=");
    	sb.append(mAppMain.getOesRoot().getUUID());
    	
    	Random random=new Random();
    	int code=random.nextInt(999);
    	
    	sb.append("&c=");
    	sb.append(code);
    	sb.append("&pid=");
    	sb.append(pid);
    	
    	sb.append("&msg=");
    	if ( isSuccess)
    	{
    		sb.append("success");
    	}
    	else
    	{
    		sb.append(msg);
    	}
    	
    	// Add date
    	sb.append("&date=");
    	sb.append(billingDate);
    	
		// Add error code
		sb.append("&ecode=");
		sb.append(error_code);
		
		// Records are queued in receipt_msg; each queued runnable posts every pending record and
		// then empties the list.
		receipt_msg.add(sb.toString());
		mGLview.queueEvent( new Runnable(){

			@Override
			public void run() {
				// This loop runs on the GL thread while addLog may be adding to the same ArrayList
				// from billing callbacks.
				for ( String msg:receipt_msg )
				{
			    	mAppMain.getOesRoot().connectHttpServerAndReceiveStringViaPost( "http://billing.example/mm/ios_receipt/gp_check.php",msg , false);				
				}
				
				receipt_msg.clear();
			}
   		});
    }
	
	


}
