/*
 * Holds one purchase: its product, transaction and order ids, receipt and a numeric timestamp. All
 * are set once in the constructor and read through getters.
 */
package com.lanmenix.RSEngine;

public class InAppPurchaseTransaction 
{
   private String mProductId;
   private String mTransactionId;
   private String mTransactionReceipt;
   private String mOrderId;
   private long mTransactionDatetime;
   
   public InAppPurchaseTransaction(String productId, String transactionId, String transactionReceipt, String orderId, long transactionDatetime)
   {
	   mProductId = productId;
	   mTransactionId = transactionId;
	   mTransactionReceipt = transactionReceipt;
	   mOrderId = orderId;
	   mTransactionDatetime = transactionDatetime;
   }
   
   public String getOrderId() 
   {
	   return mOrderId;
   }
   
   public String getProductId() 
   {
       return mProductId;
   }

   public String getTransactionId() 
   {
       return mTransactionId;
   }

   public String getTransactionReceipt() 
   {
       return mTransactionReceipt;
   }
   
   public String getTransactionDatetime()
   {
	   // Returns the stored long as its decimal string, so 1500 gives "1500". The unit is whatever
	   // the caller stored.
	   return "" + mTransactionDatetime;
   }
}
