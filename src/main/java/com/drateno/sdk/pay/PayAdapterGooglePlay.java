/*
 * Connects the Google Play Billing Library to the SDK's payment adapter base and reports every
 * outcome through SDK callbacks. init builds and connects a BillingClient. pay launches a purchase
 * flow, and paymentListener then verifies, records and consumes what was bought. Verification
 * polls a server endpoint on a Timer, and the shared static flag loopOrderVerify lets only one
 * response through. Product and restore lists come from matching each config Element's
 * "fidGooglePlay" attribute to Play SKUs or purchases. Subscription records are cached in shared
 * preferences as a JSON array of {orderId, data}, which querySubscriptions checks against Play's
 * current purchases.
 */
package com.drateno.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.drateno.android.ops.net.HttpListener;
import com.drateno.android.ops.net.Yodo1HttpManage;
import com.drateno.android.ops.net.Yodo1OPSBuilder;
import com.drateno.android.ops.net.Yodo1RequestListener;
import com.drateno.android.ops.net.Yodo1SDKResponse;
import com.drateno.nohttp.NoHttp;
import com.drateno.nohttp.RequestMethod;
import com.drateno.nohttp.rest.Request;
import com.drateno.nohttp.rest.Response;
import com.drateno.sdk.adapter.callback.ChannelSDKCallback;
import com.drateno.sdk.adapter.callback.ChannelSDKRequestProductCallback;
import com.drateno.sdk.adapter.constants.SkuType;
import com.drateno.sdk.adapter.entity.ChannelPayInfo;
import com.drateno.sdk.adapter.entity.User;
import com.drateno.sdk.adapter.function.PayAdapterBase;
import com.drateno.sdk.basic.SdkConfigGoogle;
import com.drateno.sdk.kit.MD5EncodeUtil;
import com.drateno.sdk.kit.YLog;
import com.drateno.sdk.kit.Yodo1SharedPreferences;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class PayAdapterGooglePlay extends PayAdapterBase {

	/**
	 * Set by init. paymentListener uses it for verification, analytics and cache writes, so init
	 * must run before any purchase result arrives.
	 */
	private Activity activity;

	/**
	 * Built anew on each init call, which replaces any previous client. destory sets it to null
	 * only when the connection was ready. Entry points check isReady and call init when it is not.
	 */
	private BillingClient mBillingClient;

	/**
	 * Callback from the most recent pay call. paymentListener reports to whichever callback was
	 * stored last, not to the caller of a particular purchase.
	 */
	private ChannelSDKCallback callback;

	/**
	 * Pay info from the latest pay call. paymentListener reads its repeat type, price and
	 * currency, and orderVerify reads its product id, so a purchase result is read against this
	 * value.
	 */
	private ChannelPayInfo payInfo;

	/**
	 * Order id from the latest pay call. googleRequest signs it and sends it in the body of every
	 * non-subscription verification request.
	 */
	String orderId = "";
	String marketId = "";

	/**
	 * Consumption results are only logged. A failed consume is not retried here.
	 */
	private ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
		@Override
		public void onConsumeResponse(int responseCode, String purchaseToken) {
			YLog.d("Google,onConsumeResponse ： " + responseCode + "   " + purchaseToken);
		}
	};

	/**
	 * Handles every purchase result from the billing client. OK with a list verifies each
	 * purchase, sends analytics and consumes consumables. ITEM_ALREADY_OWNED reports (0, 208, "").
	 * USER_CANCELED and all other codes report (0, 0, "").
	 */
	private PurchasesUpdatedListener paymentListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(final int responseCode, @Nullable List<Purchase> purchases) {
			YLog.d("Google,Pay onPurchasesUpdated: " + responseCode);
			if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
				// For each purchase, verification and analytics both start asynchronously.
				// Consumption is queued straight after, without waiting for the verification
				// result.
				for (Purchase purchase : purchases) {

					// 查询订单状态
					orderVerify(activity, purchase, payInfo.isRepeated(), callback);

					//analytics
					validateInAppPurchase(activity, SdkConfigGoogle.GOOGLE_PUBLISH_KEY, purchase.getSignature(), purchase.getOriginalJson(),
							String.valueOf(payInfo.getProductPrice()), payInfo.getCurrency(), null);
					// Only consumable SKUs are consumed, so they can be bought again.
					// Subscriptions and other products stay owned.
					if (payInfo.isRepeated() == SkuType.Consumables.val()) {
						YLog.e("Google,可重复购买商品 消耗掉");
						mBillingClient.consumeAsync(purchase.getPurchaseToken(), consumeResponseListener);
					}
				}
			} else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
				YLog.d("Google,Pay  OWNED");
				// The callback stays null until pay has stored one, so results that arrive earlier
				// are dropped.
				if (callback != null) {
					callback.onResult(0, 208, "");
				}
			} else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
				YLog.d("Google,Pay  CANCLED");
				if (callback != null) {
					callback.onResult(0, 0, "");
				}
			} else {
				// Handle any other error codes.
				YLog.d("Google,Pay  FAILED");
				if (callback != null) {
					callback.onResult(0, 0, "");
				}
			}
		}
	};

	/**
	 * Shared-preferences key for the cached subscription array. The stored value is a JSON array
	 * string, or "" once Play reports no subscriptions.
	 */
	private final String SharedPreferencesName = "googleSubscriptionData";

	/**
	 * Connection setup. A successful setup triggers a product request. A disconnect is only
	 * logged; reconnection happens when a later entry point finds the client not ready and calls
	 * init again.
	 */
	public void init(final Activity activity) {
		this.activity = activity;

		mBillingClient = BillingClient.newBuilder(activity).setListener(paymentListener).build();
		mBillingClient.startConnection(new BillingClientStateListener() {

			@Override
			public void onBillingSetupFinished(int billingResponseCode) {
				if (billingResponseCode == BillingClient.BillingResponse.OK) {
					// The billing client is ready. You can query purchases here.
					YLog.d("Google,initPay success , The billing client is ready. You can query purchases here");
					// Reflectively asks the pay helper to request all product info once the client
					// is connected.
					requestProducts(activity);
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				YLog.d("Google,initPay failed , The billing client is ready. You can query purchases here");
			}
		});
	}

	/**
	 * Stores the order state that paymentListener needs, then launches the billing flow on the UI
	 * thread. The flow uses the SUBS type when the repeat type equals Auto_Subscription and INAPP
	 * otherwise. The purchase outcome arrives later through paymentListener, not from this method.
	 */
	@Override
	public void pay(final Activity activity, final ChannelPayInfo payInfo, Element payElement, String extraParam, User user, final ChannelSDKCallback callback) {
		this.payInfo = payInfo;
		this.callback = callback;
		marketId = payInfo.getChannelFid();
		orderId = payInfo.getOrderId();

		YLog.d("Google,Pay, marketId = " + marketId);
		try {
			if (mBillingClient != null && mBillingClient.isReady()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BillingFlowParams flowParams = null;
						if (payInfo.isRepeated() == SkuType.Auto_Subscription.val()) {
							flowParams = BillingFlowParams.newBuilder().setSku(marketId).setType(BillingClient.SkuType.SUBS).build();
						} else {
							flowParams = BillingFlowParams.newBuilder().setSku(marketId).setType(BillingClient.SkuType.INAPP).build();
						}
						// The launch code is only logged. Success, cancel or failure reaches the
						// caller through onPurchasesUpdated.
						int responseCode = mBillingClient.launchBillingFlow(activity, flowParams);
						YLog.d("Google,Pay : " + responseCode);
					}
				});
			} else {
				// Starts a new connection, but this attempt is already reported as failed with (0,
				// 0, ""), so the caller has to retry.
				init(activity);
				callback.onResult(0, 0, "");
			}
		} catch (Exception e) {
			callback.onResult(0, 0, "");
		}
	}

	/**
	 * When the client is ready, this starts MyAsyncTask and returns true, and products arrive
	 * later through the callback. When it is not ready, it reports (0, null), reconnects and
	 * returns false. An exception reports (0, null) but still returns true.
	 */
	@Override
	public boolean requestProductInfo(final Activity activity, final List<Element> elements, final ChannelSDKRequestProductCallback callback) {
		try {
			if (mBillingClient != null && mBillingClient.isReady()) {
				MyAsyncTask request = new MyAsyncTask(elements, callback);
				request.execute("");
			} else {
				callback.onResult(0, null);
				init(activity);
				return false;
			}
		} catch (Exception e) {
			callback.onResult(0, null);
		}
		return true;
	}

    /**
     * Lists active subscriptions. Cached records that match a current Play purchase by order id
     * are reused while unexpired and refreshed from the server otherwise. With no cache, records
     * are rebuilt from the server. No active subscriptions clears the cache and reports (0, null).
     */
    @Override
    public boolean querySubscriptions(final Activity activity, List<Element> elements, final ChannelSDKRequestProductCallback callback) {
		try {
			if (mBillingClient != null && mBillingClient.isReady()) {
				//
			} else {
				callback.onResult(0, null);
				init(activity);
				return false;
			}

			final List<ChannelPayInfo> products = new ArrayList<>();
			final List<String> purchaseOrderList = new ArrayList<>();
			final List<String> savedOrderList = new ArrayList<>();

			// queryPurchases is synchronous and answers from the Play Store's local purchase
			// cache.
			Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
			if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
				List<Purchase> mPurchaseList = purchasesResult.getPurchasesList();
				YLog.i("mPurchaseList.size==" + mPurchaseList.size());

				// Resetting the stored value to "" makes getSubscriptionData return null on the
				// next call.
				if (mPurchaseList.size() <= 0) {
					YLog.e("没有订阅商品信息");
					Yodo1SharedPreferences.put(activity, SharedPreferencesName, "");
					callback.onResult(0, null);
				} else {
					JSONArray saveSubscriptionData = getSubscriptionData(activity);
					if (saveSubscriptionData != null) {
						// Outer loop over cached records, inner loop over Play purchases.
						// purchaseOrderList collects each Play order id once, but only while a
						// cached record with a non-empty orderId is being checked.
						for (int i = 0; i < saveSubscriptionData.length(); i++) {
							JSONObject object = saveSubscriptionData.getJSONObject(i);
							String saveorderId = object.optString("orderId");
							// Every cached orderId is added here, empty ones included, and later
							// compared with Play's list.
							savedOrderList.add(saveorderId);
							final JSONObject data = object.optJSONObject("data");
							if (!TextUtils.isEmpty(saveorderId)) {
								for (final Purchase purchase : mPurchaseList) {
									String purchaseOrderId = purchase.getOrderId();//订单号
									if (!purchaseOrderList.contains(purchaseOrderId)) {
										purchaseOrderList.add(purchaseOrderId);
									}
									if (saveorderId.equals(purchaseOrderId)) {
										final String productId = data.optString("productId");
										long payTime = data.optLong("paytime", 0);
										long expiresTime = data.optLong("expiresTime", 0);
										boolean isAutoRenewing = purchase.isAutoRenewing();

										final ChannelPayInfo querypayInfo = new ChannelPayInfo();
										querypayInfo.setProductId(productId);
										querypayInfo.setChannelFid(purchase.getSku());
										querypayInfo.setAutoRenewing(isAutoRenewing);
										//判断商品结束时间是否到期，到期续订，没到期直接取本地
										if (expiresTime <= getTimeStamp()) {
											YLog.i("商品结束时间到期，已续订，重新获取");
											Request<String> googleRequest = googleRequest(purchase.getPackageName(), purchase.getSku(), purchase.getPurchaseToken(), SkuType.Auto_Subscription.val());
											// The refresh is asynchronous. On error_code "0" it
											// adds the product and rewrites the record for this
											// Play order id through updateSubscriptionData. An
											// HTTP failure reports (0, null) at once.
											Yodo1HttpManage.getInstance().connect(0, googleRequest, new HttpListener<String>() {
												@Override
												public void onSucceed(int what, Response<String> response) {
													Yodo1SDKResponse resp = Yodo1HttpManage.getInstance().getResponseObject(1, response);

													try {
														JSONObject object = new JSONObject(resp.getResponseString());
														String error_code = object.optString("error_code");
														if (!TextUtils.isEmpty(error_code) && error_code.equals("0")) {
															long newpayTime = object.optLong("startTimestamp", 0);//商品日期
															long newexpiresTime = object.optLong("endTimestamp", 0);
															querypayInfo.setPaytime(newpayTime);//商品日期
															querypayInfo.setexpiresTime(newexpiresTime);
															products.add(querypayInfo);

															JSONObject subscriptionObj = new JSONObject();
															subscriptionObj.put("paytime", newpayTime);
															subscriptionObj.put("expiresTime", newexpiresTime);
															subscriptionObj.put("productId", productId);
															subscriptionObj.put("channelFid", purchase.getSku());
															updateSubscriptionData(activity, subscriptionObj, purchase.getOrderId());
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onFailed(int what, Response<String> response) {
													YLog.e("获取商品订单失败，response==" + response.toString());
													callback.onResult(0, null);
												}
											}, false);
										} else {
											querypayInfo.setPaytime(payTime);
											querypayInfo.setexpiresTime(expiresTime);
											products.add(querypayInfo);
										}
									}
								}
							}
						}

						// The Handler binds to the calling thread's Looper, so this needs a thread
						// that has one; otherwise the constructor throws and the catch reports (0,
						// null). The delay is (purchases + 2) seconds, e.g. 3 purchases wait 5000
						// ms, which gives refresh requests time to add products. Nothing is
						// reported if the list is still empty.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								if (products.size() > 0) {
									callback.onResult(1, products);
								}
							}
						}, (mPurchaseList.size() + 2) * 1000);
						//以google订单号为标准，删除无效或者过期的订单信息
						List<String> removeOrderList = getDiffrent(purchaseOrderList, savedOrderList);
						for (String order : removeOrderList) {
							removeSubscriptionData(activity, order);
						}
					} else {
						// Reached when the stored value is empty or is not a valid JSON array.
						YLog.i("本地存储不存在了，重新获取");
						final List<ChannelPayInfo> allProductList = new ArrayList<>();
						// The Runnable runs after each server reply for each matched purchase, so
						// the callback can fire several times, each time with the list gathered so
						// far. If no Element matches a purchase, no request is sent and nothing is
						// reported from here.
						restoreLocalSubsInfo(allProductList, elements, mPurchaseList, new Runnable() {
							public void run() {
								if (allProductList.size() > 0) {
									YLog.e("products.size==" + allProductList.size());
									callback.onResult(1, allProductList);
								} else {
									callback.onResult(0, null);
								}
							}
						});
					}
				}
			} else {
				callback.onResult(0, null);
			}

		} catch (Exception e) {
			callback.onResult(0, null);
		}
		return true;
    }

	/**
	 * For each Element whose "fidGooglePlay" equals a purchase's SKU, this queries the
	 * subscription endpoint. A reply with error_code "0" adds a ChannelPayInfo with the server's
	 * start and end times and caches the record under the Play order id.
	 */
	private void restoreLocalSubsInfo(final List<ChannelPayInfo> allProductList, final List<Element> elements, List<Purchase> purchases, final Runnable executeWhenFinished) {
		for (int i = 0; i < elements.size(); i++) {
			final String marketId = elements.get(i).getAttribute("fidGooglePlay");
			if (!TextUtils.isEmpty(marketId)) {
				//google支付渠道
				for (final Purchase purchase : purchases) {
					if (marketId.equals(purchase.getSku())) {
						YLog.i("Google,save restoreSubsPurchases, SkuDetails: " + purchase.toString());

						final String productId = elements.get(i).getAttribute("productId");


						final ChannelPayInfo querypayInfo = new ChannelPayInfo();
						// Passing Auto_Subscription sends the request to the subscription-info URL
						// with the timestamp-signed body.
						Request<String> googleRequest = googleRequest(purchase.getPackageName(), purchase.getSku(), purchase.getPurchaseToken(), SkuType.Auto_Subscription.val());
						Yodo1HttpManage.getInstance().connect(0, googleRequest, new HttpListener<String>() {
							@Override
							public void onSucceed(int what, Response<String> response) {
								Yodo1SDKResponse resp = Yodo1HttpManage.getInstance().getResponseObject(1, response);

								try {
									JSONObject object = new JSONObject(resp.getResponseString());
									YLog.i("object==" + object.toString());
                                    String error_code = object.optString("error_code");
                                    if (!TextUtils.isEmpty(error_code) && error_code.equals("0")) {
										long newpayTime = object.optLong("startTimestamp", 0);//商品日期
										long newexpiresTime = object.optLong("endTimestamp", 0);
										querypayInfo.setProductId(productId);
										querypayInfo.setChannelFid(purchase.getSku());
										querypayInfo.setPaytime(newpayTime);//商品日期
										querypayInfo.setexpiresTime(newexpiresTime);
										querypayInfo.setAutoRenewing(purchase.isAutoRenewing());
										allProductList.add(querypayInfo);

										JSONObject subscriptionObj = new JSONObject();
										subscriptionObj.put("paytime", newpayTime);
										subscriptionObj.put("expiresTime", newexpiresTime);
										subscriptionObj.put("productId", productId);
										subscriptionObj.put("channelFid", purchase.getSku());
										// saveSubscriptionData appends only when this order id is
										// not cached yet, so repeated restores do not duplicate
										// records.
										saveSubscriptionData(activity, subscriptionObj, purchase.getOrderId());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Runs on success and failure alike, so the caller hears back once
								// per matched purchase.
								if (executeWhenFinished != null) {
									executeWhenFinished.run();
								}
							}

							@Override
							public void onFailed(int what, Response<String> response) {
								YLog.e("获取商品订单失败，response==" + response.toString());

								if (executeWhenFinished != null) {
									executeWhenFinished.run();
								}
							}
						}, false);
					}
				}
			}
		}
	}

	/**
	 * Queries SKU details for one type and adds a ChannelPayInfo for each Element whose
	 * "fidGooglePlay" matches a returned SKU. Price, currency, title and description come from
	 * Play; coin and repeat type come from the Element. executeWhenFinished runs whether or not
	 * the query succeeded, which keeps the SUBS-then-INAPP chain moving.
	 */
	private void addSkuRows(final List<ChannelPayInfo> allProductList, List<String> skuList, final List<Element> elements, String containerType, final Runnable executeWhenFinished) {
		SkuDetailsParams.Builder skuDetails = SkuDetailsParams.newBuilder();
		skuDetails.setSkusList(skuList).setType(containerType);
		mBillingClient.querySkuDetailsAsync(skuDetails.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
				if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
					for (int i = 0; i < elements.size(); i++) {
						//googleplay商品名
						String marketId = elements.get(i).getAttribute("fidGooglePlay");
						if (!TextUtils.isEmpty(marketId)) {
							for (SkuDetails details : skuDetailsList) {
								if (details != null && marketId.equals(details.getSku())) {
									YLog.d("Google,requestProductInfo, " + details);

									String productId = elements.get(i).getAttribute("productId");
									String repeatedValue = elements.get(i).getAttribute("isRepeated");

									// Coin stays 0 when the attribute is absent or is not an
									// integer.
									String coinValue = elements.get(i).getAttribute("coin");
									int coin = 0;
									if (!TextUtils.isEmpty(coinValue)) {
										try {
											coin = Integer.parseInt(coinValue);
										} catch (Exception e) {
										}
									}
									ChannelPayInfo payInfo = new ChannelPayInfo();
									payInfo.setProductId(productId);
									// The repeat type accepts "true" (1), "false" (0) or a number
									// string. An empty attribute leaves the ChannelPayInfo
									// default.
									if (!TextUtils.isEmpty(repeatedValue)) {
										if (repeatedValue.equals("true")) {
											payInfo.setIsRepeated(1);
										} else if (repeatedValue.equals("false")) {
											payInfo.setIsRepeated(0);
										} else {
											payInfo.setIsRepeated(Integer.parseInt(repeatedValue));
										}
									}
									payInfo.setChannelFid(details.getSku());

									String currency = details.getPriceCurrencyCode();//USD
									String priceDisplay = details.getPrice();//$0.10
									// The micros value is divided by one million, e.g. 990000
									// gives 0.99.
									double price = details.getPriceAmountMicros() / (1000d * 1000d);//0.10
									// For KRW the display text is rebuilt from the double, e.g.
									// 1200000000 micros becomes "KRW 1200.0" in place of Play's
									// formatted price.
									if (currency.equals("KRW")) {
										priceDisplay = "KRW " + price;
									}
									payInfo.setPriceDisplay(priceDisplay);
									payInfo.setProductPrice(price);
									payInfo.setCurrency(currency);
									payInfo.setProductName(details.getTitle());
									payInfo.setCoin(coin);
									payInfo.setProductDesc(details.getDescription());


									allProductList.add(payInfo);
								}
							}
						}
					}
				}
				if (executeWhenFinished != null) {
					executeWhenFinished.run();
				}
			}
		});
	}

	/**
	 * Splits Element SKUs into subscription and in-app lists, then chains addSkuRows for SUBS and
	 * then INAPP into one shared list. The result is reported once after both queries: (1, list)
	 * when anything matched, else (0, null). The billing queries are asynchronous, so
	 * doInBackground returns null right away and the task's own result is unused.
	 */
	public class MyAsyncTask extends AsyncTask<String, String, String> {
		List<Element> elements = new ArrayList<>();
		ChannelSDKRequestProductCallback callback;

		public MyAsyncTask(List<Element> elements, ChannelSDKRequestProductCallback callback) {
			this.elements = elements;
			this.callback = callback;
		}

		@Override
		protected String doInBackground(String... params) {
			YLog.d("elements.size()==" + elements.size());
			List<String> skuListSubs = new ArrayList<>();
			List<String> skuListInapp = new ArrayList<>();
			String marketId;
			String productType;
			for (int i = 0; i < elements.size(); i++) {
				marketId = elements.get(i).getAttribute("fidGooglePlay");
				productType = elements.get(i).getAttribute("isRepeated");
				if (!TextUtils.isEmpty(marketId)) {
					// DOM getAttribute returns "" for a missing attribute, so Elements without
					// "isRepeated" go to the in-app list.
					if (productType.equals(String.valueOf(SkuType.Auto_Subscription.val()))) {
						skuListSubs.add(marketId);
						YLog.d("Google,requestProductInfo, Auto_Subscription marketId  " + i + " = " + marketId);
					} else {
						skuListInapp.add(marketId);
						YLog.d("Google,requestProductInfo, Consumables marketId  " + i + " = " + marketId);
					}
				}
			}

			final List<ChannelPayInfo> allProductList = new ArrayList<>();

			addSkuRows(allProductList, skuListSubs, elements, BillingClient.SkuType.SUBS, new Runnable() {
				public void run() {
					addSkuRows(allProductList, skuListInapp, elements, BillingClient.SkuType.INAPP, new Runnable() {
						public void run() {
							if (allProductList.size() > 0) {
								callback.onResult(1, allProductList);
							} else {
								callback.onResult(0, null);
							}
						}
					});
				}
			});

			return null;
		}
	}


	/**
	 * Same readiness check as the other entry points. It then chains purchase-history queries for
	 * SUBS and then INAPP into one list and reports (1, list) or (0, null).
	 */
	@Override
	public boolean restorePurchases(final Activity activity, final List<Element> elements, final ChannelSDKRequestProductCallback callback) {
		try {
			if (mBillingClient != null && mBillingClient.isReady()) {
				//
			} else {
				callback.onResult(0, null);
				init(activity);
				return false;
			}

			final List<ChannelPayInfo> allProducts = new ArrayList<>();
			restorePurchasesList(allProducts, elements, BillingClient.SkuType.SUBS, new Runnable() {
				@Override
				public void run() {
					restorePurchasesList(allProducts, elements, BillingClient.SkuType.INAPP, new Runnable() {
						public void run() {
							if (allProducts.size() > 0) {
								YLog.e("allProducts.size==" + allProducts.size());
								callback.onResult(1, allProducts);
							} else {
								callback.onResult(0, null);
							}
						}
					});
				}
			});

		} catch (Exception e) {
			callback.onResult(0, null);
		}
		return true;
	}

	/**
	 * Builds ChannelPayInfo for each history purchase whose SKU matches an Element. Price,
	 * currency, name and description come from the Element's attributes, not from Play. The
	 * continuation runs only when the query returns OK with a list.
	 */
	private void restorePurchasesList(final List<ChannelPayInfo> allList, final List<Element> elements, String containerType, final Runnable executeWhenFinished) {
		mBillingClient.queryPurchaseHistoryAsync(containerType, new PurchaseHistoryResponseListener() {
			@Override
			public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {
				YLog.i("Google,restorePurchases, responseCode : " + responseCode);
				if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
					String marketId;
					for (int i = 0; i < elements.size(); i++) {
						marketId = elements.get(i).getAttribute("fidGooglePlay");
						if (!TextUtils.isEmpty(marketId)) {
							for (Purchase purchase : purchases) {
								YLog.i("Google,restorePurchases, SkuDetails: " + purchase.toString());
								if (marketId.equals(purchase.getSku())) {
									String productId = elements.get(i).getAttribute("productId");
									String price = elements.get(i).getAttribute("productPrice");
									// "productPrice" must be a numeric string. The same text is
									// used unchanged as the display price.
									double productPrice = Double.valueOf(price);
									String currency = elements.get(i).getAttribute("currency");
									String productName = elements.get(i).getAttribute("productName");
									String productDesc = elements.get(i).getAttribute("productDesc");
									String repeatedValue = elements.get(i).getAttribute("isRepeated");

									String coinValue = elements.get(i).getAttribute("coin");
									int coin = 0;
									if (!TextUtils.isEmpty(coinValue)) {
										try {
											coin = Integer.parseInt(coinValue);
										} catch (Exception e) {
										}
									}
									ChannelPayInfo payInfo = new ChannelPayInfo();
									payInfo.setProductId(productId);
									if (!TextUtils.isEmpty(repeatedValue)) {
										payInfo.setIsRepeated(Integer.parseInt(repeatedValue));
									}
									payInfo.setChannelFid(purchase.getSku());

									payInfo.setPriceDisplay(price);
									payInfo.setProductPrice(productPrice);
									payInfo.setCurrency(currency);
									payInfo.setProductName(productName);
									payInfo.setCoin(coin);
									payInfo.setProductDesc(productDesc);
									// Historical consumable purchases are consumed here so they
									// can be bought again.
									if (repeatedValue.equals(String.valueOf(SkuType.Consumables.val()))) {
										mBillingClient.consumeAsync(purchase.getPurchaseToken(), consumeResponseListener);
									}
									allList.add(payInfo);
								}
							}
						}
					}

					if (executeWhenFinished != null) {
						executeWhenFinished.run();
					}
				}
			}
		});
	}

	/**
	 * Returns the symmetric difference of the two lists. It first adds entries of the shorter list
	 * that are missing from the longer one, in order, then longer-list entries never matched, in
	 * HashMap order. When the sizes are equal, list1 counts as the longer one. Duplicates in the
	 * longer list collapse into one map key.
	 */
	private static List<String> getDiffrent(List<String> list1, List<String> list2) {
		System.nanoTime();
		List<String> diff = new ArrayList<>();
		List<String> maxList = list1;
		List<String> minList = list2;
		if (list2.size() > list1.size()) {
			maxList = list2;
			minList = list1;
		}
		Map<String, Integer> map = new HashMap<>(maxList.size());
		for (String string : maxList) {
			map.put(string, 1);
		}
		for (String string : minList) {
			if (map.get(string) != null) {
				map.put(string, 2);
				continue;
			}
			diff.add(string);
		}

		for (Map.Entry<String, Integer> entry : map.entrySet()) {
			if (entry.getValue() == 1) {
				diff.add(entry.getKey());
			}
		}
		return diff;
	}

	/**
	 * Unregisters the purchases receiver when there is one and ends a ready billing connection. A
	 * client that is not ready is kept. Exceptions are only logged.
	 */
	public void destory(Activity activity) {
		try {
			if (mBroadcastReceiver != null) {
				activity.unregisterReceiver(mBroadcastReceiver);
				mBroadcastReceiver = null;
			}
			if (mBillingClient != null && mBillingClient.isReady()) {
				mBillingClient.endConnection();
				mBillingClient = null;
			}
		} catch (Exception e) {
			YLog.i("Google, destory execption : " + e.getMessage());
		}
	}

	@Override
	public boolean needQueryOrder(Activity activity) {
		return false;
	}

	@Override
	public boolean needVerifyOrder(Activity activity) {
		return true;
	}

	/**
	 * Registered by inAppPurchasesVerify and unregistered and cleared by destory.
	 */
	IabBroadcastReceiver mBroadcastReceiver;

	/**
	 * Runs one in-app verification now, then reruns it whenever a purchases-updated broadcast
	 * arrives. It returns true right away; results reach the callback from each run.
	 */
	@Override
	public boolean inAppPurchasesVerify(final Activity activity, final List<Element> elements, final ChannelSDKRequestProductCallback callback) {
		YLog.i("Google, inAppPurchasesVerify ");

		inAppVerify(activity, elements, callback);

		mBroadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
			@Override
			public void receivedBroadcast() {
				inAppVerify(activity, elements, callback);
			}
		});

		// Each broadcast with this action reruns inAppVerify with the same elements and callback.
		IntentFilter promoFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		activity.registerReceiver(mBroadcastReceiver, promoFilter);
		return true;
	}

	/**
	 * When the client is not ready, it reconnects and reports (0, null). Otherwise it queries
	 * owned INAPP purchases on the UI thread, builds ChannelPayInfo from the attributes of
	 * matching Elements and consumes the consumable ones.
	 */
	private void inAppVerify(final Activity activity, final List<Element> elements, final ChannelSDKRequestProductCallback callback) {
		if (mBillingClient != null && mBillingClient.isReady()) {
			//
		} else {
			init(activity);
			callback.onResult(0, null);
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
				if (purchasesResult.getResponseCode() == BillingClient.BillingResponse.OK) {
					List<Purchase> mPurchaseList = purchasesResult.getPurchasesList();
					final List<ChannelPayInfo> products = new ArrayList<>();
					String marketId;
					for (int i = 0; i < elements.size(); i++) {
						marketId = elements.get(i).getAttribute("fidGooglePlay");
						if (!TextUtils.isEmpty(marketId)) {
							for (Purchase purchase : mPurchaseList) {
								YLog.d("restorePurchases : " + purchase.toString());
								if (marketId.equals(purchase.getSku())) {
									String productId = elements.get(i).getAttribute("productId");
									String price = elements.get(i).getAttribute("productPrice");
									double productPrice = Double.valueOf(price);
									String currency = elements.get(i).getAttribute("currency");
									String productName = elements.get(i).getAttribute("productName");
									String productDesc = elements.get(i).getAttribute("productDesc");
									String repeatedValue = elements.get(i).getAttribute("isRepeated");

									String coinValue = elements.get(i).getAttribute("coin");
									int coin = 0;
									if (!TextUtils.isEmpty(coinValue)) {
										try {
											coin = Integer.parseInt(coinValue);
										} catch (Exception e) {
										}
									}
									ChannelPayInfo payInfo = new ChannelPayInfo();
									payInfo.setProductId(productId);
									if (!TextUtils.isEmpty(repeatedValue)) {
										payInfo.setIsRepeated(Integer.parseInt(repeatedValue));
									}
									payInfo.setChannelFid(purchase.getSku());

									payInfo.setPriceDisplay(price);
									payInfo.setProductPrice(productPrice);
									payInfo.setCurrency(currency);
									payInfo.setProductName(productName);
									payInfo.setCoin(coin);
									payInfo.setProductDesc(productDesc);
									products.add(payInfo);
									if (repeatedValue.equals(String.valueOf(SkuType.Consumables.val()))) {
										mBillingClient.consumeAsync(purchase.getPurchaseToken(), consumeResponseListener);
									}
								}
							}
						}
					}

					// Unlike the restore paths, status 1 is reported even when nothing matched,
					// with an empty list.
					callback.onResult(1, products);
				} else {
					// Handle an error caused by a particular query.
					YLog.e("Google,Got an error response trying to query subscription purchases");
					callback.onResult(0, null);
				}
			}
		});
	}

	/**
	 * Reflectively creates the named purchase class with its no-argument constructor and calls its
	 * inAppVerify(Activity). Any failure is only printed.
	 */
	public void inAppVerify(Activity activity) {
		try {
			Class<?> clz = Class.forName("com.drateno.android.sdk.open.Yodo1Purchase");
			Method m = clz.getDeclaredMethod("inAppVerify", Activity.class);
			m.invoke(clz.newInstance(), activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Polls verification on a Timer: the first tick comes after 2000 ms, then one every 2500 ms. A
	 * tick within 30 s sends a request, so ticks at 2000 through 29500 ms give up to 12 requests.
	 * The tick at 32000 ms times out with (0, 209, "").
	 */
	private void orderVerify(Activity activity, Purchase purchase, final int skuType, final ChannelSDKCallback callback) {
		final long timeStart = System.currentTimeMillis();
		final Timer timer = new Timer();
		loopOrderVerify = true;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (System.currentTimeMillis() - timeStart > 1000 * 30) {
					YLog.w("Yodo1PayHelper, verifyOrder loop time out, stop loop ...");
					timer.cancel();
					callback.onResult(0, 209, "");
					loopOrderVerify = false;
				} else {
					// Each tick sends a new request. Only the first response that finds
					// loopOrderVerify true is handled, and it clears the flag so later responses
					// are ignored.
					orderVerify(purchase.getPackageName(), purchase.getSku(), purchase.getPurchaseToken(), skuType, new Yodo1RequestListener() {

						@Override
						public void onYodo1RequestComplete(Yodo1SDKResponse responseObject) {
							if (loopOrderVerify) {
								loopOrderVerify = false;
								YLog.d("Google,verifyOrder = " + responseObject.getResponseString());

								try {
									JSONObject obj = new JSONObject();
									obj.put("productId", purchase.getSku());
									obj.put("purchaseData", purchase.getOriginalJson());
									obj.put("signature", purchase.getSignature());
									JSONObject object = new JSONObject(responseObject.getResponseString());

									// For subscriptions, error_code "0" means success. The
									// callback gets status 1 with the SKU, purchase JSON and
									// signature, and the record is cached under the server's
									// orderId. Any other code reports (0, 203, "").
									if (skuType == SkuType.Auto_Subscription.val()) {
										String error_code = object.optString("error_code");

										if (!TextUtils.isEmpty(error_code) && error_code.equals("0")) {
											timer.cancel();
											callback.onResult(1, 0, obj.toString());
											// These times are stored as doubles;
											// querySubscriptions reads them back with optLong.
											double paytime = object.optDouble("startTimestamp");
											double expiresTime = object.optDouble("endTimestamp");
											// The product id comes from the latest pay call's
											// payInfo field, not from the purchase.
											final String productId = payInfo.getProductId();
											final String channelFid = purchase.getSku();
											String googleOrderId = object.optString("orderId");
											JSONObject subscriptionObj = new JSONObject();
											subscriptionObj.put("paytime", paytime);
											subscriptionObj.put("expiresTime", expiresTime);
											subscriptionObj.put("productId", productId);
											subscriptionObj.put("channelFid", channelFid);
											saveSubscriptionData(activity, subscriptionObj, googleOrderId);
										} else {
											YLog.d("Google,verifyOrder 订单状态超时  continue loop ");
											timer.cancel();
											callback.onResult(0, 203, "");
										}
									} else {
										// For other products, a reply with error_code "0" succeeds
										// only when status is "3" or "4". Any other status reports
										// (0, 209) with the purchase JSON.
										String status = object.optString("status");
										String error_code = object.optString("error_code");
										YLog.d("Google,verifyOrder needSyncToServer = " + status);

										if (!TextUtils.isEmpty(error_code) && error_code.equals("0")) {

											if (status.equals("3") || status.equals("4")) {
												timer.cancel();
												callback.onResult(1, 0, obj.toString());
											} else {
												timer.cancel();
												callback.onResult(0, 209, obj.toString());
											}
										} else {
											YLog.d("Google,verifyOrder 订单状态超时  continue loop ");
										}
									}
								} catch (JSONException e) {
									timer.cancel();
									callback.onResult(0, 209, "");
								}
							}
						}
					});
				}

			}
		}, 2000, 2500);
	}

	/**
	 * Sends one verification request. Both success and HTTP failure hand the response object to
	 * the listener, so the polling loop treats a failed call like a normal reply.
	 */
	private void orderVerify(String packageName, String channelProductId, String purchaseToken, int skuType, final Yodo1RequestListener listener) {
		Request<String> googleRequest = googleRequest(packageName, channelProductId, purchaseToken, skuType);
		Yodo1HttpManage.getInstance().connect(0, googleRequest, new HttpListener<String>() {
			@Override
			public void onSucceed(int what, Response<String> response) {
				Yodo1SDKResponse resp = Yodo1HttpManage.getInstance().getResponseObject(1, response);
				listener.onYodo1RequestComplete(resp);
			}

			@Override
			public void onFailed(int what, Response<String> response) {
				Yodo1SDKResponse resp = Yodo1HttpManage.getInstance().getResponseObject(1, response);
				listener.onYodo1RequestComplete(resp);
			}
		}, true);
	}

	/**
	 * Builds the verification POST. Subscriptions go to the subscription-info URL with package,
	 * token, SKU, app key, channel version "1" and a millisecond timestamp, signed as MD5 of
	 * "payment" + SKU + timestamp, e.g. MD5("paymentgold_sub1234"). Everything else goes to the
	 * order-sync URL, signed as MD5 of "payment" + orderId.
	 */
	private Request<String> googleRequest(String packageName, String channelProductId, String purchaseToken, int skuType) {

		String url = Yodo1OPSBuilder.getInstance().syncOrderInfo();
		if (skuType == SkuType.Auto_Subscription.val()) {
			url = Yodo1OPSBuilder.getInstance().querySubscriptionsInfo();
		}

		String submitStr = "";
		JSONObject bodyJson = new JSONObject();
		JSONObject dataJson = new JSONObject();
		JSONObject extraJson = new JSONObject();
		String sign = "";
		try {

			if (skuType == SkuType.Auto_Subscription.val()) {
				dataJson.put("package_name", packageName);
				dataJson.put("token", purchaseToken);
				dataJson.put("subscription_id", channelProductId);
				dataJson.put("game_appkey", Yodo1OPSBuilder.getInstance().getGameAppKey());
				dataJson.put("channel_version", "1");
				long timestamp = getTimeStamp();
				dataJson.put("timestamp", timestamp);
				sign = MD5EncodeUtil.MD5Encode("payment" + channelProductId + timestamp);

				bodyJson.put("data", dataJson);
				bodyJson.put("sign", sign);
			} else {
				// This branch uses the orderId field from the latest pay call, not a value tied to
				// the purchase passed in.
				sign = MD5EncodeUtil.MD5Encode("payment" + orderId);
				extraJson.put("packageName", packageName);
				extraJson.put("productId", channelProductId);
				extraJson.put("purchaseToken", purchaseToken);
				dataJson.put("orderid", orderId);
				dataJson.put("needSyncToServer", false);
				dataJson.put("extra", extraJson);

				bodyJson.put("data", dataJson);
				bodyJson.put("sign", sign);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


		submitStr = bodyJson.toString();
		YLog.d("Google,url : " + url);
		YLog.d("Google,submit str = " + submitStr);

		Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
		// The JSON body is sent as plain text in UTF-8.
		request.setDefineRequestBody(submitStr, "text/plain;charset=UTF-8");
		return request;
	}

	/**
	 * Appends {orderId, data} to the cached array unless that orderId is already present; an
	 * existing record is kept unchanged rather than updated. If the stored text is not valid JSON,
	 * nothing is written.
	 */
	private void saveSubscriptionData(Activity activity, JSONObject responseObject, String saveOrderId) {

		String data = Yodo1SharedPreferences.getString(activity, SharedPreferencesName);

		YLog.d("PayAdapterGooglePlay 获取本地缓存的订阅商品信息 " + data + " 要保存的信息:" + responseObject.toString());

		JSONArray array = null;
		List<String> list_OrderId = new ArrayList<>();
		try {
			if (TextUtils.isEmpty(data)) {
				array = new JSONArray();
			} else {
				array = new JSONArray(data);

				for (int i = 0; i < array.length(); i++) {

					String orderId = array.getJSONObject(i).optString("orderId");
					if (!TextUtils.isEmpty(orderId)) {
						list_OrderId.add(orderId);
					}
				}
			}
			if (!list_OrderId.contains(saveOrderId)) {
				JSONObject object = new JSONObject();
				object.put("orderId", saveOrderId);
				object.put("data", responseObject);
				array.put(object);
			}
			Yodo1SharedPreferences.put(activity, SharedPreferencesName, array.toString());

			YLog.d("PayAdapterGooglePlay 已经将订单信息存储至本地 " + array.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns null when nothing is stored or the text is not a valid JSON array, and returns the
     * parsed array otherwise.
     */
    private JSONArray getSubscriptionData(Activity activity) {
        JSONArray array = null;
        String data = Yodo1SharedPreferences.getString(activity, SharedPreferencesName);

        YLog.d("PayAdapterGooglePlay 获取本地缓存的信息 " + data);

        if (TextUtils.isEmpty(data)) {
            YLog.d("本地没有缓存的信息");
        } else {
            try {
                array = new JSONArray(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

	/**
	 * Rewrites the cache without the given orderId. Records with an empty orderId are dropped as
	 * well. Unparsable stored text is replaced by "[]". An empty stored value is left as it is.
	 */
	private void removeSubscriptionData(Activity activity, String orderId) {
		String data = Yodo1SharedPreferences.getString(activity, SharedPreferencesName);

		YLog.d("PayAdapterGooglePlay remove 获取本地缓存的订单信息 " + data);
		YLog.d("待移除的商品订单号" + orderId);

		if (TextUtils.isEmpty(data)) {
			YLog.d("本地没有缓存的漏单信息");
		} else {
			JSONArray array = new JSONArray();
			try {
				JSONArray arr = new JSONArray(data);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject object = arr.getJSONObject(i);
					String saveorderId = object.optString("orderId");
					if (!TextUtils.isEmpty(saveorderId)) {
						if (!saveorderId.equals(orderId)) {
							array.put(object);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The array is created before the try block, so this branch always writes the rebuilt
			// array.
			if (array != null) {
				Yodo1SharedPreferences.put(activity, SharedPreferencesName, array.toString());
				YLog.d("PayAdapterGooglePlay 移除订单后新的商品订阅信息为： " + array.toString());
			} else {
                YLog.d("PayAdapterGooglePlay 移除后本地没有已订阅的商品信息");
				Yodo1SharedPreferences.put(activity, SharedPreferencesName, "");
			}
		}

	}

	/**
	 * Removes any record with this orderId and appends a fresh one at the end, which replaces it.
	 * Empty-orderId records are dropped. When nothing is stored, nothing is written. If parsing
	 * fails, "[]" is written.
	 */
	private void updateSubscriptionData(Activity activity, JSONObject responseObject, String orderId) {

		String data = Yodo1SharedPreferences.getString(activity, SharedPreferencesName);

		YLog.d("PayAdapterGooglePlay update 获取本地缓存的订单信息 " + data);
		YLog.d("待更新的商品订单号" + orderId);

		if (TextUtils.isEmpty(data)) {
			YLog.d("本地没有缓存的信息");
		} else {
			JSONArray array = new JSONArray();
			try {
				JSONArray arr = new JSONArray(data);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject object = arr.getJSONObject(i);
					String saveorderId = object.optString("orderId");
					if (!TextUtils.isEmpty(saveorderId)) {
						if (!saveorderId.equals(orderId)) {
							array.put(object);
						}
					}
				}
				JSONObject updateobject = new JSONObject();
				updateobject.put("orderId", orderId);
				updateobject.put("data", responseObject);
				array.put(updateobject);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (array != null) {
				Yodo1SharedPreferences.put(activity, SharedPreferencesName, array.toString());
				YLog.d("PayAdapterGooglePlay 更新订单后新的商品订阅信息为： " + array.toString());
			}
		}

	}

	/**
	 * Static, so every instance and every running verification loop share it. orderVerify sets it
	 * to true, and the first handled response or the timeout sets it to false.
	 */
	private static boolean loopOrderVerify = false;

	/**
	 * Milliseconds since the epoch, used both for subscription expiry checks and for the signed
	 * request timestamp.
	 */
	private long getTimeStamp() {
		return System.currentTimeMillis();
	}

	/**
	 * Reflectively calls the analytics helper's validateInAppPurchase on a new instance. The price
	 * arrives as text, e.g. 0.99 becomes "0.99". Failures are only printed.
	 */
	public static void validateInAppPurchase(Context context, String publicKey, String signature, String purchaseData, String price, String currency, HashMap<String, String> additionalParameters) {
		YLog.d("Google, validateInAppPurchase analytics");
		try {
			Class<?> clz = Class.forName("com.drateno.android.sdk.helper.Yodo1AnalyticsHelper");
			Method m = clz.getMethod("validateInAppPurchase", String.class, String.class, String.class, String.class, String.class, HashMap.class);
			m.invoke(clz.newInstance(), publicKey, signature, purchaseData, price, currency, additionalParameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reflectively calls requestALLProductInfo on a new instance of the pay helper. Failures are
	 * only printed.
	 */
	public void requestProducts(Activity activity) {
		try {
			YLog.d("Google, requestProducts");
			Class<?> clz = Class.forName("com.drateno.android.sdk.helper.Yodo1PayHelper");
			Method m = clz.getMethod("requestALLProductInfo", Activity.class);
			m.invoke(clz.newInstance(), activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
