/*
 * Wraps Google Play Billing for one-time products sold from a Unity game and sends the outcomes
 * back to Unity through UnitySendMessage. InitIAP must run first: it builds the billing client and
 * connects, and after a successful setup it fetches SkuDetails for the given product ids into
 * vecSkuDetails. Pay later searches that list to launch a purchase. Finished purchases come from
 * the purchase listener or from QueryPurchases and go to ConsumePurchase. ConsumePurchase holds
 * each one in vecWaitConsumePurchase until the consume callback matches its token and reports its
 * sku and order id to Unity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class GoogleIAP {
    /**
     * Single shared instance, created when the class loads.
     */
    public static  GoogleIAP Instance = new GoogleIAP();
    /**
     * Unity activity, filled lazily by getActivity and read only by the country lookup.
     */
    private Activity _unityActivity;
    /**
     * Product id from the most recent Pay call, sent as the parameter of the cancel and failure
     * messages to Unity.
     */
    private String _stuid = "";
    /**
     * Context given to InitIAP. Pay casts it to Activity to launch the billing flow, so it must be
     * an Activity.
     */
    Context parent;
    BillingClient billingClient;
    /**
     * Product details from the last SKU query. The query callback replaces the whole list and may
     * set it to null, which is why Pay checks for null.
     */
    List<SkuDetails> vecSkuDetails = new LinkedList<>();
    /**
     * Purchases whose consume request is still in flight, kept so the consume callback can map the
     * returned token back to a sku and order id.
     */
    List<Purchase> vecWaitConsumePurchase = new LinkedList<>();

    /**
     * Gates the diagnostic prints only; the purchase and consume success lines print whatever its
     * value.
     */
    boolean m_bIsDebug = false;

    public static void TestFun()
    {
        System.out.println("GoogleIAP::TestFun()");
    }
       /**
        * Stores the context and debug flag, builds a client with pending purchases enabled and the
        * listener below, then starts the connection. The SKU query runs only once setup reports
        * OK. Until it answers, vecSkuDetails is empty, so Pay finds no match and returns.
        */
       public void InitIAP(Context ctx, final String[] sku,boolean m_bIsDebug)
       {
           parent = ctx;
           this.m_bIsDebug = m_bIsDebug;
           final PurchasesUpdatedListener purchasesUpdatedListener =
                   new PurchasesUpdatedListener()
           {
               @Override
               public void onPurchasesUpdated(BillingResult billingResult,List<Purchase> purchases)
               {
                   if(GoogleIAP.this.m_bIsDebug)
                       System.out.println("GoogleIAP::onPurchasesUpdated(): 购买返回结果:"+ billingResult.getResponseCode());//响应代码 0=成功
                   // On OK, each purchase in PURCHASED state is consumed and its sku is reported
                   // at once. Unity therefore gets JavaCallPaySuccess now and
                   // JavaCallConsumePurchase later, when the consume succeeds. Purchases in other
                   // states, such as pending, are skipped here; QueryPurchases consumes them once
                   // they reach PURCHASED.
                   if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
                   {
                       for (Purchase purchase : purchases)
                       {
                           if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                               continue;
                           ConsumePurchase(purchase);
                           System.out.println("GoogleIAP::JavaCallPaySuccess(): 购买返回结果:" + purchase.toString());
                           CallUnity("GoogleIAP","JavaCallPaySuccess",purchase.getSku());
                       }
                   }
                   else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)//1=用户取消内购
                   {
                     if(GoogleIAP.this.m_bIsDebug)
                       System.out.println("GoogleIAP::onPurchasesUpdated(): 用户取消内购");
                     if(_stuid!="")
                         CallUnity("GoogleIAP","JavaCallPayCanceled",_stuid);
                   }
                   else
                   {
                    if(GoogleIAP.this.m_bIsDebug)
                       System.out.println("GoogleIAP::onPurchasesUpdated(): 内购发生错误code="+ billingResult.getResponseCode());
                    if(_stuid!="")
                        CallUnity("GoogleIAP","JavaCallPayFailed",_stuid);
                   }
               }
           };

           billingClient = BillingClient.newBuilder(ctx)
                   .setListener(purchasesUpdatedListener)
                   .enablePendingPurchases()
                   .build();

           BillingClientStateListener listener = new BillingClientStateListener()
           {
               @Override
               public void onBillingSetupFinished(BillingResult billingResult)
               {
                   if(GoogleIAP.this.m_bIsDebug)
                     System.out.println("GoogleIAP::onBillingSetupFinished(): code:"+ billingResult.getResponseCode()+" msg:"+billingResult.getDebugMessage());
                   // Only a successful setup triggers the query. After a failed setup or a
                   // disconnect, vecSkuDetails keeps its old contents, and the disconnect handler
                   // only prints.
                   if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK)
                   {
                       // Wraps the sku array captured from InitIAP and asks only for INAPP
                       // products.
                       List<String> SkuList = Arrays.asList(sku);
                       SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();//查询Sku
                       builder.setSkusList(SkuList).setType(BillingClient.SkuType.INAPP);
                       SkuDetailsParams qparams= builder.build();

                       SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener()
                       {
                           @Override
                           public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> vecSkuDetails) {
                               // Stores the callback's list before the result code is checked, so
                               // a failed query can leave the list null or empty; Pay then returns
                               // without launching.
                               GoogleIAP.this.vecSkuDetails = vecSkuDetails;
                               if(GoogleIAP.this.m_bIsDebug)
                                 System.out.println("GoogleIAP::onSkuDetailsResponse(): code:"+ billingResult.getResponseCode()+" msg:"+ billingResult.getDebugMessage());
                               if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && vecSkuDetails != null)
                               {
                                   for (SkuDetails skuDetails : vecSkuDetails)
                                   {
                                     if(GoogleIAP.this.m_bIsDebug)
                                       System.out.println("GoogleIAP::onSkuDetailsResponse():  originalJson:" + skuDetails.getOriginalJson());
                                   }
                               }
                           }
                       };
                       GoogleIAP.this.billingClient.querySkuDetailsAsync(qparams,skuDetailsResponseListener);
                   }
               }

               @Override
               public void onBillingServiceDisconnected()
               {
                 if(GoogleIAP.this.m_bIsDebug)
                   System.out.println("GoogleIAP::onBillingServiceDisconnected()");
               }
           };
           billingClient.startConnection(listener);
       }

       /**
        * Acknowledges a purchased item that is not yet acknowledged, without consuming it, so the
        * user keeps owning it. Pending purchases get no action, and the acknowledgement result is
        * only printed.
        */
       void handlePurchase(Purchase purchase)//实现非消耗品购买确认
       {
           if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
           {
               if (!purchase.isAcknowledged())
               {
                   AcknowledgePurchaseParams acknowledgePurchaseParams =
                           AcknowledgePurchaseParams.newBuilder()
                                   .setPurchaseToken(purchase.getPurchaseToken())
                                   .build();
                   AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =
                           new AcknowledgePurchaseResponseListener()
                   {
                       @Override
                       public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                       {
                           if(m_bIsDebug)
                             System.out.println("GoogleIAP::onAcknowledgePurchaseResponse(): code:"+ billingResult.getResponseCode()+" msg:"+billingResult.getDebugMessage());
                       }
                   };
                   billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
               }
           }
           else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
           {
            // Here you can confirm to the user that they've started the pending
            // purchase, and to complete it, they should follow instructions that
            // are given to them. You can also choose to remind the user in the
            // future to complete the purchase if you detect that it is still
            // pending.

           }
       }
       /**
        * Records the product id, finds its SkuDetails by exact sku match and opens the Play
        * purchase screen on the parent activity; the outcome arrives later in onPurchasesUpdated.
        * If no details match, it returns silently and Unity gets no message. That happens when the
        * query has not finished, has failed, or the id was not in the InitIAP list.
        */
       void Pay(String stuid)
       {
           if(m_bIsDebug)
             System.out.println("GoogleIAP::Pay(): "+stuid);
           _stuid = stuid;
           if(vecSkuDetails==null)
             return;
           SkuDetails skuDetails = null;
           for (int i=0; i<vecSkuDetails.size(); i++)
           {
               if(vecSkuDetails.get(i).getSku().equals(stuid) == true)
               {
                   skuDetails = vecSkuDetails.get(i);
                   break;
               }
           }
           if(skuDetails==null)
            return;
           BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                   .setSkuDetails(skuDetails)
                   .build();
           BillingResult result= GoogleIAP.this.billingClient.launchBillingFlow((Activity) parent,flowParams);
           if(m_bIsDebug)
             System.out.println("GoogleIAP::Pay(): code:"+ result.getResponseCode()+" msg:"+result.getDebugMessage());
       }
       /**
        * Reads the purchases the client already knows for INAPP products, with no callback, and
        * consumes every PURCHASED one. Items bought while the listener was not active are
        * therefore still delivered through JavaCallConsumePurchase. billingClient is set only by
        * InitIAP, so InitIAP must run first.
        */
       void QueryPurchases()//主动查询补发
       {
           Purchase.PurchasesResult purchasesResult =GoogleIAP.this.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
           if(m_bIsDebug)
             System.out.println("GoogleIAP::QueryPurchases(): purchasesCode:"+ purchasesResult.getResponseCode()+" code:"+ purchasesResult.getBillingResult().getResponseCode()+" msg:"+purchasesResult.getBillingResult().getDebugMessage());
           if(purchasesResult.getPurchasesList()!=null)
           {
               for (Purchase purchase : purchasesResult.getPurchasesList())
               {
                   if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                       continue;
                   ConsumePurchase(purchase);
               }
           }
       }
       /**
        * Adds the purchase to the waiting list before starting the async consume, so the callback
        * can find it by token. On OK, the matching entry is sent to Unity as sku_orderId and
        * removed. For example, sku coins_100 with order A1 gives coins_100_A1. On any other result
        * the entry stays in the list and Unity gets no message.
        */
       void ConsumePurchase(final Purchase purchase)//补发
       {
           ConsumeParams consumeParams =
                   ConsumeParams.newBuilder()
                           .setPurchaseToken(purchase.getPurchaseToken())
                           .build();
           vecWaitConsumePurchase.add(purchase);
           ConsumeResponseListener listener = new ConsumeResponseListener()
           {
               @Override
               public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
               {
                   if(m_bIsDebug)
                     System.out.println("GoogleIAP::onConsumeResponse(): code:"+ billingResult.getResponseCode()+" msg:"+ billingResult.getDebugMessage());
                   if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                   {
                     System.out.println("GoogleIAP::onConsumeResponse(): 发货:"+ purchaseToken);
                     int waitIndex;
                     // Linear search by token; the loop stops with waitIndex at the first match.
                     for (waitIndex = 0; waitIndex < vecWaitConsumePurchase.size(); waitIndex++)
                     {
                         if(vecWaitConsumePurchase.get(waitIndex).getPurchaseToken().equals(purchaseToken))
                             break;
                     }
                       CallUnity("GoogleIAP","JavaCallConsumePurchase",vecWaitConsumePurchase.get(waitIndex).getSku()+"_"+vecWaitConsumePurchase.get(waitIndex).getOrderId());
                       vecWaitConsumePurchase.remove(waitIndex);//删除发货信息
                   }
               }
           };
           billingClient.consumeAsync(consumeParams, listener);
       }

       /**
        * Finds UnityPlayer.UnitySendMessage by reflection and calls it with the target object, the
        * method name and one string argument. Reflection failures are printed and swallowed, so a
        * missing Unity runtime only produces log lines.
        */
       void CallUnity(String objectName, String callFuncName, String param)
       {
           Class playerClass = null;
           Method sendMethod = null;
           try
           {
               playerClass = Class.forName("com.unity3d.player.UnityPlayer");
               sendMethod = playerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
               // Passing the class as the receiver works because invoking a static method ignores
               // the target object.
               sendMethod.invoke(playerClass, objectName, callFuncName, param);
           } catch (IllegalAccessException e)
           {
             System.out.println("GoogleIAP::CallUnity(): illegal method not found");
           } catch (InvocationTargetException e)
           {
             System.out.println("GoogleIAP::CallUnity(): invoke method not found");
           } catch (NoSuchMethodException e)
           {
             System.out.println("GoogleIAP::CallUnity(): unitysendmessage method not found");
           } catch (ClassNotFoundException e)
           {
             System.out.println("GoogleIAP::CallUnity(): unityplayer class not found");
           }
       }
    /**
     * Returns the country of the activity's locale, with "CN" as the fallback when the Unity
     * activity cannot be found or the locale is null. AndroidUtil's version returns a marker
     * string in that case instead.
     */
    public String getCountryCode() {
        // The first getActivity call fills the cache, and the second null check catches a lookup
        // that failed.
        if (_unityActivity == null) {
            getActivity();
        }
        if (_unityActivity == null) {
            return "CN";
        }

        Locale locale = getActivity().getResources().getConfiguration().locale;
        if (locale != null)
            return locale.getCountry();
        return "CN";
    }

    /**
     * Reads UnityPlayer's static currentActivity field once by reflection and caches it. Lookup
     * errors are swallowed and leave the cache null, so a later call tries again.
     */
    private Activity getActivity() {
        if (_unityActivity == null) {
            try {
                Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
                _unityActivity = (Activity) classtype.getDeclaredField("currentActivity")
                        .get(classtype);
            } catch (ClassNotFoundException ex) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            }
        }
        return _unityActivity;
    }
}
