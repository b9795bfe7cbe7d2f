/*
 * Fetches server responses over HTTP, either directly or through a named cache, and turns their
 * JSON into entity objects or lists with Gson. Each parse method follows the same path: get the
 * body through one of the connectionFor wrappers, read a status code, optionally record a count,
 * then deserialize one named array or object. Exceptions do not reach callers: the wrappers return
 * null when a request throws, and each parser logs or prints the exception and returns its default
 * value. Most parsers skip the request and return that default when IS_ONLINE is false. Count,
 * paging and collection-id values from responses are kept in static fields, so a getter reflects
 * whichever parser last wrote that field and should be read right after the matching parse call.
 */
package com.daldavo.client.android.https;

import static com.daldavo.client.android.config.SjbConstants.IS_ONLINE;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;
import com.daldavo.client.android.entity.Brand;
import com.daldavo.client.android.entity.Comment;
import com.daldavo.client.android.entity.Dapei;
import com.daldavo.client.android.entity.DapeiItem;
import com.daldavo.client.android.entity.Item;
import com.daldavo.client.android.entity.Item1;
import com.daldavo.client.android.entity.ItemsGetFromDapei;
import com.daldavo.client.android.entity.Movable;
import com.daldavo.client.android.entity.Notification;
import com.daldavo.client.android.entity.PairsItems;
import com.daldavo.client.android.entity.Recommend;
import com.daldavo.client.android.entity.Sku;
import com.daldavo.client.android.entity.Storing;
import com.daldavo.client.android.entity.Theme;
import com.daldavo.client.android.entity.Theme1;
import com.daldavo.client.android.entity.User;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 接口返回JSON解析处理
 */
public class HttpJSONParse {

	/**
	 * Count from the last list response that recorded one. Which JSON key fills it (total,
	 * total_count or total_found) depends on the method and its come argument. A method or come
	 * value that skips the assignment leaves the previous value in place.
	 */
	private static int totalCount = 0;
	/**
	 * Taken from updated_count. When the key is absent, the getLoving1 and getDapeiList overloads
	 * reset this to 0, while getLoving and getDapei with come 1 keep the earlier value.
	 */
	private static int updatedCount = 0;
	/**
	 * Written only by getShop when come is 3 and total is 0, from all_count. Every other call
	 * keeps the prior value, and getShop's fallback branch still tests it.
	 */
	private static int resultallCount = 0;
	/**
	 * Holds result.more_pages from getMinePublishDapei, stored before that method checks the ok
	 * status.
	 */
	private static int morePages = 0;
	/**
	 * Collection id from the last getMineDapeiDetail whose status was ok. It is null until such a
	 * call happens and is left unchanged when a later call fails before reaching cid.
	 */
	private static String cId = null;

	public static int getResultallCount() {
		return resultallCount;
	}

	public static int getTotalCount() {
		return totalCount;
	}

	public static int getUpdatedCount() {
		return updatedCount;
	}

	/* 返回的信息为一般的string */
	public static String connectionForResult(String url) {
		// Plain GET through CNHttpHelper. Any exception is logged and the result stays null, so
		// every parser must cope with a null body, which makes its JSONObject construction throw
		// into its own catch.
		String result = null;
		try {
			result = CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		return result;
	}

	/* 返回的信息为为缓存 */
	public static String connectionForResult(String url, String name) {
		// Same as the plain GET but routed through CacheHttpHelper under the key name; yields null
		// when the call throws.
		String result = null;
		try {
			result = CacheHttpHelper.getHttp(url, name);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		return result;
	}

	/* 返回的信息为为缓存 */
	public static String connectionForResult(String url, String name,
			int stay_time) {
		// Cached GET that also passes stay_time on to CacheHttpHelper; like the other wrappers it
		// yields null on failure.
		String result = null;
		try {
			result = CacheHttpHelper.getHttp(url, name, stay_time);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		return result;

	}

	public static String connectionForPostResult(String url, String jr) {
		// POST of the body jr through CNHttpHelper; null when the request throws.
		String result = null;
		try {
			result = CNHttpHelper.postHttp(url, jr);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		return result;
	}

	public static String connectionForDeleteResult(String url) {
		// DELETE through CNHttpHelper; null when the request throws.
		String result = null;
		try {
			result = CNHttpHelper.deleteHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		return result;
	}

	public static String connectionForPutResult(String url, String jr) {
		// PUT of the body jr through CNHttpHelper; null when the request throws.
		String result = null;
		try {
			result = CNHttpHelper.put(url, jr);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		return result;
	}

	public static String connectionSinaForResult(String url) {
		// Runs the same CNHttpHelper GET as the one-argument connectionForResult.
		String result = null;
		try {
			result = CNHttpHelper.getHttp(url);
		} catch (Exception e) {
			LogUtils.e(e.getMessage(), e);
		}

		return result;
	}

	public static ArrayList<DapeiItem> getMyDapeiCollection(String url) {
		// Reads a status/ok envelope rather than a top-level result code: success is ok == 1, and
		// the list sits under result.items. Example:
		// {"status":{"ok":1},"result":{"total_count":2,"items":[a,b]}} sets totalCount to 2 and
		// returns two DapeiItem objects; with total_count 0 the list stays empty.
		ArrayList<DapeiItem> mDapeiItem = new ArrayList<DapeiItem>();
		if (IS_ONLINE) {
			String result = HttpJSONParse.connectionForResult(url);
			try {
				int resultInt = new JSONObject(result).getJSONObject("status")
						.getInt("ok");
				// totalCount is written before the ok check, so a response with a failing status
				// still updates it. A missing total_count throws and leaves the list empty.
				totalCount = new JSONObject(result).getJSONObject("result")
						.getInt("total_count");
				if (resultInt == 1 && totalCount != 0) {

					// The anonymous TypeToken subclass keeps the ArrayList element type at
					// runtime, so Gson builds DapeiItem objects rather than generic maps.
					Type listType = new TypeToken<ArrayList<DapeiItem>>() {
					}.getType();
					Gson gson = new Gson();
					mDapeiItem = gson.fromJson(
							new JSONObject(result).getJSONObject("result")
									.getJSONArray("items").toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mDapeiItem;

	}

	public static ArrayList<PairsItems> getMinePublishDapei(String url) {
		// Uses the same ok envelope as getMyDapeiCollection but has no count gate, so an ok
		// response with an empty items array simply yields an empty list.
		ArrayList<PairsItems> mItems = new ArrayList<PairsItems>();
		if (IS_ONLINE) {
			String result = HttpJSONParse.connectionForResult(url);
			try {

				int resultInt = new JSONObject(result).getJSONObject("status")
						.getInt("ok");
				// more_pages is stored before the status check, so it changes even when ok is not
				// 1 or when parsing items later throws.
				setMorePages(new JSONObject(result).getJSONObject("result")
						.getInt("more_pages"));
				if (resultInt == 1) {

					Type listType = new TypeToken<ArrayList<PairsItems>>() {
					}.getType();
					Gson gson = new Gson();
					mItems = gson.fromJson(
							new JSONObject(result).getJSONObject("result")
									.getJSONArray("items").toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mItems;

	}

	public static ArrayList<ItemsGetFromDapei> getMineDapeiDetail(String url) {
		// The envelope is status.ok, as above, but the data sits under a top-level collection
		// object instead of result.
		ArrayList<ItemsGetFromDapei> mItems = new ArrayList<ItemsGetFromDapei>();
		if (IS_ONLINE) {
			String result = HttpJSONParse.connectionForResult(url);
			try {
				int resultInt = new JSONObject(result).getJSONObject("status")
						.getInt("ok");
				if (resultInt == 1) {

					Type listType = new TypeToken<ArrayList<ItemsGetFromDapei>>() {
					}.getType();
					Gson gson = new Gson();
					// cid is read before items, so a response lacking items still updates cId
					// while the returned list stays empty.
					cId = new JSONObject(result).getJSONObject("collection")
							.getString("cid");

					mItems = gson.fromJson(
							new JSONObject(result).getJSONObject("collection")
									.getJSONArray("items").toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mItems;

	}

	public static String getCId() {
		return cId;
	}

	public static Storing getOneShop(String url) {
		// Uses a top-level result code where 0 means success, unlike the ok == 1 envelope above.
		// Returns a blank Storing, not null, when offline or on any failure.
		Storing mStoring = new Storing();
		if (IS_ONLINE) {

			String result = HttpJSONParse.connectionForResult(url);

			try {
				int resultInt = new JSONObject(result).getInt("result");
				if (resultInt == 0) {

					Gson gson = new Gson();
					mStoring = gson.fromJson(
							new JSONObject(result).getJSONObject("shop")
									.toString(), Storing.class);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mStoring;
	}

	public static ArrayList<Storing> getShop(String url, int come) {
		ArrayList<Storing> mStoring = new ArrayList<Storing>();
		if (IS_ONLINE) {

			String result = HttpJSONParse.connectionForResult(url);

			try {
				int resultInt = new JSONObject(result).getInt("result");
				// come picks the count key: 1 reads total_found, 2 reads total_count, and 3 or 4
				// read total. Any other value leaves totalCount from the previous call.
				if (come == 1) {
					totalCount = new JSONObject(result).getInt("total_found");
				} else if (come == 2) {
					totalCount = new JSONObject(result).getInt("total_count");
				} else if (come == 3) {
					totalCount = new JSONObject(result).getInt("total");
					// all_count is read only in this case, come 3 with total 0.
					if (totalCount == 0) {
						resultallCount = new JSONObject(result)
								.getInt("all_count");
					}
				} else if (come == 4) {
					totalCount = new JSONObject(result).getInt("total");
				}
				// Example: come 3 with {"result":0,"total":0,"all_count":5,"shops":[...]} gives
				// totalCount 0 and resultallCount 5, so the second branch parses shops. With come
				// 4 and total 0, the second branch depends on whatever resultallCount an earlier
				// call left.
				if (resultInt == 0 && totalCount != 0) {

					Type listType = new TypeToken<ArrayList<Storing>>() {
					}.getType();
					Gson gson = new Gson();
					mStoring = gson.fromJson(
							new JSONObject(result).getJSONArray("shops")
									.toString(), listType);
				} else if (resultInt == 0 && resultallCount != 0) {
					Type listType = new TypeToken<ArrayList<Storing>>() {
					}.getType();
					Gson gson = new Gson();
					mStoring = gson.fromJson(
							new JSONObject(result).getJSONArray("shops")
									.toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mStoring;
	}

	public static Item getOneItem(String url) {
		// Returns a blank Item unless result is 0 and the item object parses.
		Item mItem = new Item();
		if (IS_ONLINE) {

			String result = HttpJSONParse.connectionForResult(url);

			try {
				int resultInt = new JSONObject(result).getInt("result");
				if (resultInt == 0) {

					Gson gson = new Gson();
					mItem = gson.fromJson(
							new JSONObject(result).getJSONObject("item")
									.toString(), Item.class);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mItem;
	}

	public static ArrayList<Item> getLoving(String url, int come) {
		// come selects the count key: 1 reads total_found, 2 reads total, and 3 reads total_count.
		// Any other value leaves totalCount unchanged.
		ArrayList<Item> mLoving = new ArrayList<Item>();
		if (IS_ONLINE) {

			String result = HttpJSONParse.connectionForResult(url);

			try {
				int resultInt = new JSONObject(result).getInt("result");
				if (come == 1) {
					totalCount = new JSONObject(result).getInt("total_found");
					try {
						// updated_count is optional here. A missing key is logged and updatedCount
						// keeps its earlier value rather than being reset.
						updatedCount = new JSONObject(result)
								.getInt("updated_count");
					} catch (Exception e) {
						LogUtils.e(e.getMessage(), e);
					}
				} else if (come == 2) {
					totalCount = new JSONObject(result).getInt("total");
				} else if (come == 3) {
					totalCount = new JSONObject(result).getInt("total_count");
				}
				// The items array is parsed whenever result is 0, even when the recorded count is
				// 0.
				if (resultInt == 0) {

					Type listType = new TypeToken<ArrayList<Item>>() {
					}.getType();
					Gson gson = new Gson();
					mLoving = gson.fromJson(new JSONObject(result)
							.getJSONArray("items").toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mLoving;

	}

	public static ArrayList<Item> getUserBaby(String url) {
		// Has no IS_ONLINE check, so the request is always attempted; a null body ends in the
		// catch with an empty list. No count is recorded.
		ArrayList<Item> mLoving = new ArrayList<Item>();
		String result = HttpJSONParse.connectionForResult(url);

		try {
			int resultInt = new JSONObject(result).getInt("result");

			if (resultInt == 0) {

				Type listType = new TypeToken<ArrayList<Item>>() {
				}.getType();
				Gson gson = new Gson();
				mLoving = gson.fromJson(new JSONObject(result)
						.getJSONArray("items").toString(), listType);
			}

		} catch (Exception e) {

			LogUtils.e(e.getMessage(), e);
		}
		return mLoving;

	}

	public static ArrayList<Item1> getLoving1(String url) {
		// Items come from the dapeis array, and no count is recorded.
		ArrayList<Item1> mDapei = new ArrayList<Item1>();
		if (IS_ONLINE) {

			String result = HttpJSONParse.connectionForResult(url);

			try {
				int resultInt = new JSONObject(result).getInt("result");
				if (resultInt == 0) {

					Type listType = new TypeToken<ArrayList<Item1>>() {
					}.getType();
					Gson gson = new Gson();
					mDapei = gson.fromJson(new JSONObject(result)
							.getJSONArray("dapeis").toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mDapei;

	}

	public static ArrayList<Item1> getLoving1(String url, String name) {
		ArrayList<Item1> mDapei = new ArrayList<Item1>();

		// No IS_ONLINE check; the body comes from CacheHttpHelper under name.
		String result = HttpJSONParse.connectionForResult(url, name);

		try {
			int resultInt = new JSONObject(result).getInt("result");
			try {
				// A missing updated_count resets updatedCount to 0 instead of keeping the old
				// value. The outer parse continues because this inner try absorbs the exception.
				updatedCount = new JSONObject(result).getInt("updated_count");
			} catch (Exception e) {
				updatedCount = 0;
				LogUtils.e(e.getMessage(), e);
			}
			if (resultInt == 0) {

				Type listType = new TypeToken<ArrayList<Item1>>() {
				}.getType();
				Gson gson = new Gson();
				mDapei = gson.fromJson(new JSONObject(result)
						.getJSONArray("dapeis").toString(), listType);
			}

		} catch (Exception e) {

			LogUtils.e(e.getMessage(), e);
		}

		return mDapei;

	}

	public static ArrayList<Item1> getLoving1(String url, String name,
			int stay_time) {
		ArrayList<Item1> mDapei = new ArrayList<Item1>();
		// Same as the two-argument overload, with stay_time passed through to the cached GET.
		String result = HttpJSONParse.connectionForResult(url, name, stay_time);
		try {
			int resultInt = new JSONObject(result).getInt("result");
			try {
				// The 0 fallback applies here as well, so callers never see a stale updatedCount
				// after this call succeeds in reading result.
				updatedCount = new JSONObject(result).getInt("updated_count");
			} catch (Exception e) {
				updatedCount = 0;
				LogUtils.e(e.getMessage(), e);
			}
			if (resultInt == 0) {

				Type listType = new TypeToken<ArrayList<Item1>>() {
				}.getType();
				Gson gson = new Gson();
				mDapei = gson.fromJson(new JSONObject(result)
						.getJSONArray("dapeis").toString(), listType);
			}

		} catch (Exception e) {

			LogUtils.e(e.getMessage(), e);
		}
		return mDapei;

	}

	public static ArrayList<Movable> getDiscount(String url, int come) {
		// come selects the count key: 1 reads total_found, 2 reads total_count, and 3 reads total.
		// discounts is parsed only when result is 0 and that count is nonzero.
		ArrayList<Movable> discountList = new ArrayList<Movable>();
		if (IS_ONLINE) {

			String result = HttpJSONParse.connectionForResult(url);

			try {
				int resultInt = new JSONObject(result).getInt("result");
				if (come == 1) {
					totalCount = new JSONObject(result).getInt("total_found");
				} else if (come == 2) {
					totalCount = new JSONObject(result).getInt("total_count");
				} else if (come == 3) {
					totalCount = new JSONObject(result).getInt("total");
				}
				if (resultInt == 0 && totalCount != 0) {

					Type listType = new TypeToken<ArrayList<Movable>>() {
					}.getType();
					Gson gson = new Gson();
					discountList = gson.fromJson(
							new JSONObject(result).getJSONArray("discounts")
									.toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}

		return discountList;
	}

	public static ArrayList<String> getRecommend(String url) {
		// The Recommend objects are parsed only to collect their names; callers receive the names
		// alone.
		ArrayList<Recommend> mRecommend = new ArrayList<Recommend>();
		ArrayList<String> mName = new ArrayList<String>();
		if (IS_ONLINE) {
			String result = HttpJSONParse.connectionForResult(url);
			try {
				int resultInt = new JSONObject(result).getInt("result");

				if (resultInt == 0) {

					Type listType = new TypeToken<ArrayList<Recommend>>() {
					}.getType();
					Gson gson = new Gson();
					mRecommend = gson.fromJson(
							new JSONObject(result).getJSONArray("recommends")
									.toString(), listType);
					for (Recommend recommend : mRecommend) {
						mName.add(recommend.getName());
					}
					// This early return gives the same list the final return would. An exception
					// before it leaves the name list empty, or partly filled if getName throws
					// partway through.
					return mName;
				}
			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mName;

	}

	public static ArrayList<Brand> getBrands(String url, int come) {
		ArrayList<Brand> mBrand = new ArrayList<Brand>();
		if (IS_ONLINE) {

			String result = HttpJSONParse.connectionForResult(url);

			try {

				// There is no result-code check; only the count decides whether brands is parsed.
				// With come other than 1 or 2, the gate uses totalCount from an earlier call.
				if (come == 1) {
					totalCount = new JSONObject(result).getInt("total");
				} else if (come == 2) {
					totalCount = new JSONObject(result).getInt("total_count");
				}

				if (totalCount != 0) {

					Type listType = new TypeToken<ArrayList<Brand>>() {
					}.getType();
					Gson gson = new Gson();
					mBrand = gson.fromJson(
							new JSONObject(result).getJSONArray("brands")
									.toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mBrand;
	}

	public static ArrayList<Brand> getBrands(String url) {
		ArrayList<Brand> mBrand = new ArrayList<Brand>();
		if (IS_ONLINE) {

			String result = HttpJSONParse.connectionForResult(url);

			try {

				// Parses brands with no result code or count check. A missing array throws and the
				// empty list is returned.
				Type listType = new TypeToken<ArrayList<Brand>>() {
				}.getType();
				Gson gson = new Gson();
				mBrand = gson.fromJson(
						new JSONObject(result).getJSONArray("brands")
								.toString(), listType);

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mBrand;
	}

	public static Brand getBrand(String url) {
		// Returns a blank Brand unless result is 0 and the brand object parses.
		Brand mBrand = new Brand();
		if (IS_ONLINE) {

			String result = HttpJSONParse.connectionForResult(url);

			try {
				int resultInt = new JSONObject(result).getInt("result");

				if (resultInt == 0) {
					Gson gson = new Gson();
					mBrand = gson.fromJson(new JSONObject(result)
							.getJSONObject("brand").toString(), Brand.class);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mBrand;
	}

	public static int getBrandCount(String url) {
		// Returns 0 when offline, when the body is null, or when total is absent, so 0 does not
		// separate an empty result from a failure. totalCount is not touched.
		int brandCount = 0;
		if (IS_ONLINE) {

			String result = HttpJSONParse.connectionForResult(url);

			try {

				brandCount = new JSONObject(result).getInt("total");

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return brandCount;
	}

	public static ArrayList<Sku> getSku(String url) {
		ArrayList<Sku> mSku = new ArrayList<Sku>();
		if (IS_ONLINE) {

			String result = HttpJSONParse.connectionForResult(url);

			try {
				int resultInt = new JSONObject(result).getInt("result");
				// Both result 0 and a nonzero total are required before skus is read. Example:
				// total 0 with result 0 leaves the list empty while still setting totalCount to 0.
				totalCount = new JSONObject(result).getInt("total");
				if (resultInt == 0 && totalCount != 0) {

					Type listType = new TypeToken<ArrayList<Sku>>() {
					}.getType();
					Gson gson = new Gson();
					mSku = gson.fromJson(
							new JSONObject(result).getJSONArray("skus")
									.toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mSku;
	}

	public static ArrayList<Item> getItems(String url) {
		ArrayList<Item> mItem = new ArrayList<Item>();
		if (IS_ONLINE) {

			String result = HttpJSONParse.connectionForResult(url);

			try {
				int resultInt = new JSONObject(result).getInt("result");
				// Same gate as getSku, using the items array and the total key.
				totalCount = new JSONObject(result).getInt("total");
				if (resultInt == 0 && totalCount != 0) {

					Type listType = new TypeToken<ArrayList<Item>>() {
					}.getType();
					Gson gson = new Gson();
					mItem = gson.fromJson(
							new JSONObject(result).getJSONArray("items")
									.toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mItem;
	}

	public static Dapei getOneDapei(String url, String type) {
		// type names the top-level key that holds the Dapei object. Failures print a stack trace
		// instead of going through LogUtils and yield a blank Dapei.
		Dapei mDapei = new Dapei();
		if (IS_ONLINE) {
			String result = HttpJSONParse.connectionForResult(url);
			try {
				int resultInt = new JSONObject(result).getInt("result");
				if (resultInt == 0) {
					Gson gson = new Gson();
					mDapei = gson.fromJson(new JSONObject(result)
							.getJSONObject(type).toString(), Dapei.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return mDapei;
	}

	public static Dapei getOneDapei(String url) {
		// Fixed-key form reading the dapei object; returns a blank Dapei on failure.
		Dapei mDapei = new Dapei();
		if (IS_ONLINE) {

			String result = HttpJSONParse.connectionForResult(url);

			try {
				int resultInt = new JSONObject(result).getInt("result");

				if (resultInt == 0) {
					Gson gson = new Gson();
					mDapei = gson.fromJson(
							new JSONObject(result).getJSONObject("dapei")
									.toString(), Dapei.class);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mDapei;
	}

	public static Item1 getOneItem1(String url) {
		// Starts from null, not a blank object, so callers get null when offline, on failure, or
		// when result is not 0. The object is read from collection.
		Item1 mDapei = null;
		if (IS_ONLINE) {

			String result = HttpJSONParse.connectionForResult(url);

			try {
				int resultInt = new JSONObject(result).getInt("result");

				if (resultInt == 0) {
					Gson gson = new Gson();
					mDapei = gson.fromJson(
							new JSONObject(result).getJSONObject("collection")
									.toString(), Item1.class);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mDapei;
	}

	public static Dapei getDapei(String result) {
		// Takes an already fetched body rather than a URL, yet still returns the blank Dapei
		// without parsing when IS_ONLINE is false.
		Dapei mDapei = new Dapei();
		if (IS_ONLINE) {

			try {
				int resultInt = new JSONObject(result).getInt("result");

				if (resultInt == 0) {
					Gson gson = new Gson();
					mDapei = gson.fromJson(
							new JSONObject(result).getJSONObject("dapei")
									.toString(), Dapei.class);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mDapei;
	}

	public static ArrayList<Dapei> getDapei(String url, int come) {
		ArrayList<Dapei> mDapei = new ArrayList<Dapei>();
		if (IS_ONLINE) {

			String result = HttpJSONParse.connectionForResult(url);

			try {
				int resultInt = new JSONObject(result).getInt("result");
				// come 1 reads total_count plus an optional updated_count, which is kept unchanged
				// if absent. come 2 reads total_found, and other values leave totalCount as it
				// was.
				if (come == 1) {
					totalCount = new JSONObject(result).getInt("total_count");
					try {
						updatedCount = new JSONObject(result)
								.getInt("updated_count");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (come == 2) {
					totalCount = new JSONObject(result).getInt("total_found");
				}
				// dapeis is parsed only when result is 0 and the selected count is nonzero.
				if (resultInt == 0 && totalCount != 0) {

					Type listType = new TypeToken<ArrayList<Dapei>>() {
					}.getType();
					Gson gson = new Gson();
					mDapei = gson.fromJson(new JSONObject(result)
							.getJSONArray("dapeis").toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mDapei;

	}

	public static ArrayList<Dapei> getDapeiList(String url) {
		ArrayList<Dapei> mDapei = new ArrayList<Dapei>();
		if (IS_ONLINE) {
			String result = HttpJSONParse.connectionForResult(url);

			try {
				// No count is recorded here, and dapeis is parsed whenever result is 0.
				int resultInt = new JSONObject(result).getInt("result");

				try {
					// A missing updated_count falls back to 0, matching the cached overloads
					// below.
					updatedCount = new JSONObject(result).getInt("updated_count");
				} catch (Exception e) {
					updatedCount = 0;
					e.printStackTrace();
				}

				if (resultInt == 0) {

					Type listType = new TypeToken<ArrayList<Dapei>>() {
					}.getType();
					Gson gson = new Gson();
					mDapei = gson.fromJson(new JSONObject(result)
							.getJSONArray("dapeis").toString(), listType);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mDapei;

	}

	public static ArrayList<Dapei> getDapeiList(String url, String name) {
		ArrayList<Dapei> mDapei = new ArrayList<Dapei>();
		// Cached fetch with no IS_ONLINE check; apart from the data source it parses exactly as
		// the one-argument form.
		String result = HttpJSONParse.connectionForResult(url, name);

		try {
			int resultInt = new JSONObject(result).getInt("result");
			try {
				updatedCount = new JSONObject(result).getInt("updated_count");
			} catch (Exception e) {
				updatedCount = 0;
				e.printStackTrace();
			}

			if (resultInt == 0) {

				Type listType = new TypeToken<ArrayList<Dapei>>() {
				}.getType();
				Gson gson = new Gson();
				mDapei = gson.fromJson(new JSONObject(result)
						.getJSONArray("dapeis").toString(), listType);
			}
		} catch (Exception e) {

			LogUtils.e(e.getMessage(), e);
		}

		return mDapei;

	}

	public static ArrayList<Dapei> getDapeiList(String url, String name,
			int stay_time) {
		ArrayList<Dapei> mDapei = new ArrayList<Dapei>();
		// Same as the two-argument cached form, with stay_time passed through to the cache
		// wrapper.
		String result = HttpJSONParse.connectionForResult(url, name, stay_time);
		try {
			int resultInt = new JSONObject(result).getInt("result");
			try {
				updatedCount = new JSONObject(result).getInt("updated_count");
			} catch (Exception e) {
				updatedCount = 0;
				e.printStackTrace();
			}

			if (resultInt == 0) {

				Type listType = new TypeToken<ArrayList<Dapei>>() {
				}.getType();
				Gson gson = new Gson();
				mDapei = gson.fromJson(new JSONObject(result)
						.getJSONArray("dapeis").toString(), listType);
			}
		} catch (Exception e) {

			LogUtils.e(e.getMessage(), e);
		}
		return mDapei;

	}

	public static ArrayList<Theme1> getTheme1List(String url) {
		// Items come from the dapei_tags array when result is 0; no count is recorded.
		ArrayList<Theme1> mDapei = new ArrayList<Theme1>();

		if (IS_ONLINE) {
			String result = HttpJSONParse.connectionForResult(url);
			try {
				int resultInt = new JSONObject(result).getInt("result");

				if (resultInt == 0) {

					Type listType = new TypeToken<ArrayList<Theme1>>() {
					}.getType();
					Gson gson = new Gson();
					mDapei = gson.fromJson(new JSONObject(result)
							.getJSONArray("dapei_tags").toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mDapei;

	}

	public static ArrayList<Theme> getThemeTags(String json) {
		// Parses a body supplied by the caller, with no request and no IS_ONLINE check; items come
		// from the tags array when result is 0.
		ArrayList<Theme> mDapei = new ArrayList<Theme>();
		try {
			int resultInt = new JSONObject(json).getInt("result");

			if (resultInt == 0) {

				Type listType = new TypeToken<ArrayList<Theme>>() {
				}.getType();
				Gson gson = new Gson();
				mDapei = gson.fromJson(new JSONObject(json).getJSONArray("tags")
						.toString(), listType);
			}

		} catch (Exception e) {

			LogUtils.e(e.getMessage(), e);
		}
		return mDapei;

	}

	public static ArrayList<Comment> getComment(String url) {
		ArrayList<Comment> mComment = new ArrayList<Comment>();
		if (IS_ONLINE) {
			String result = HttpJSONParse.connectionForResult(url);

			try {
				int resultInt = new JSONObject(result).getInt("result");
				// total_count is recorded before the gate, and comments is parsed only when result
				// is 0 and that count is nonzero.
				totalCount = new JSONObject(result).getInt("total_count");
				if (resultInt == 0 && totalCount != 0) {

					Type listType = new TypeToken<ArrayList<Comment>>() {
					}.getType();
					Gson gson = new Gson();
					mComment = gson.fromJson(
							new JSONObject(result).getJSONArray("comments")
									.toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mComment;

	}

	public static User getOneUser(String url) {
		// Returns a blank User unless result is 0 and the user object parses.
		User user = new User();
		if (IS_ONLINE) {
			String result = HttpJSONParse.connectionForResult(url);
			try {
				int resultInt = new JSONObject(result).getInt("result");

				if (resultInt == 0) {
					Gson gson = new Gson();
					user = gson.fromJson(
							new JSONObject(result).getJSONObject("user")
									.toString(), User.class);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return user;

	}

	public static ArrayList<User> getUser(String url) {
		ArrayList<User> mUser = new ArrayList<User>();
		if (IS_ONLINE) {
			String result = HttpJSONParse.connectionForResult(url);
			try {
				// users is parsed whenever result is 0; no count is recorded.
				int resultInt = new JSONObject(result).getInt("result");

				if (resultInt == 0) {

					Type listType = new TypeToken<ArrayList<User>>() {
					}.getType();
					Gson gson = new Gson();
					mUser = gson.fromJson(
							new JSONObject(result).getJSONArray("users")
									.toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mUser;

	}

	public static ArrayList<User> searchUser(String url) {
		ArrayList<User> mUser = new ArrayList<User>();
		if (IS_ONLINE) {
			String result = HttpJSONParse.connectionForResult(url);
			try {
				int resultInt = new JSONObject(result).getInt("result");
				// Records total_found, and users is parsed only when result is 0 and that count is
				// nonzero.
				totalCount = new JSONObject(result).getInt("total_found");
				if (resultInt == 0 && totalCount != 0) {

					Type listType = new TypeToken<ArrayList<User>>() {
					}.getType();
					Gson gson = new Gson();
					mUser = gson.fromJson(
							new JSONObject(result).getJSONArray("users")
									.toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mUser;

	}

	public static User getMyUser(String url) {
		// Parses the same user object as getOneUser and falls back to a blank User in the same
		// cases.
		User mUser = new User();
		if (IS_ONLINE) {
			String result = HttpJSONParse.connectionForResult(url);
			try {
				int resultInt = new JSONObject(result).getInt("result");

				if (resultInt == 0) {
					Gson gson = new Gson();
					mUser = gson.fromJson(
							new JSONObject(result).getJSONObject("user")
									.toString(), User.class);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mUser;

	}

	public static ArrayList<Notification> getNotification(String url) {
		ArrayList<Notification> mNotification = new ArrayList<Notification>();
		if (IS_ONLINE) {
			String result = HttpJSONParse.connectionForResult(url);
			try {
				int resultInt = new JSONObject(result).getInt("result");
				// total_count is recorded first, and notifications is parsed only when result is 0
				// and that count is nonzero.
				totalCount = new JSONObject(result).getInt("total_count");
				if (resultInt == 0 && totalCount != 0) {

					Type listType = new TypeToken<ArrayList<Notification>>() {
					}.getType();
					Gson gson = new Gson();
					mNotification = gson.fromJson(
							new JSONObject(result).getJSONArray("notifications")
									.toString(), listType);
				}

			} catch (Exception e) {

				LogUtils.e(e.getMessage(), e);
			}
		}
		return mNotification;

	}

	public static int getMorePages() {
		// Last value stored by getMinePublishDapei or setMorePages; 0 before either runs.
		return morePages;
	}

	public static void setMorePages(int morePages) {
		// Public setter; the next getMinePublishDapei that reaches more_pages overwrites whatever
		// is set here.
		HttpJSONParse.morePages = morePages;
	}
}
