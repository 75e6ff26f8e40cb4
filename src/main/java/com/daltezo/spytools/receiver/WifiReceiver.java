package com.daltezo.spytools.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.daltezo.spytools.application.SpyToolsPref;
import com.daltezo.spytools.utils.network.BaseWSControl;
import com.daltezo.spytools.utils.network.SpyCheckPurchaseWSControl;
import com.daltezo.spytools.utils.network.WebServiceCommunicatorListener;

/**
 * When the network is connected and a customer id is saved, starts a purchase check for that id.
 */
public class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context ctx, Intent intent) {
        // Only network state broadcasts carry this extra. For other broadcasts it is null and
        // nothing happens.
        NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        
        if (netInfo != null && netInfo.isConnected()) {
            long customerId = SpyToolsPref.getLongData(ctx, "customer_program_id");
            // Only a positive id starts a check. Zero or negative ids skip it.
            if (customerId > 0) {
                // Every callback is empty, so the check's result and any error are ignored here.
                SpyCheckPurchaseWSControl task = new SpyCheckPurchaseWSControl(ctx, new WebServiceCommunicatorListener() {
                    
                    @Override
                    public void onUpdateData(BaseWSControl task, BaseWSControl.WebServiceFlag flag, Object data) {
                    }
                    
                    @Override
                    public void onConnectionOpen(BaseWSControl task, BaseWSControl.WebServiceFlag flag) {
                    }
                    
                    @Override
                    public void onConnectionError(BaseWSControl task, BaseWSControl.WebServiceFlag flag, String msg) {
                    }
                    
                    @Override
                    public void onConnectionDone(BaseWSControl task, BaseWSControl.WebServiceFlag flag, Object result) {
                    }
                }, customerId);
                task.execute();
            }
            
        }
    }

}
