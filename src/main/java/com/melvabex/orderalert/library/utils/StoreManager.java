/*
 * Keeps the connected shops in the app preferences as a string set, each entry one Store
 * serialized to JSON with the app's Gson, along with the current shop's id and a counter for
 * avatar colors. Every read parses the set again, and every write edits a copy and saves it whole.
 * addStore merges by eshop id: a known shop keeps its order and color, while a new one takes the
 * next counter value and a color from its platform's palette.
 */
package com.melvabex.orderalert.library.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IntDef;

import com.google.gson.reflect.TypeToken;
import com.melvabex.orderalert.library.AOrderAlertApplication;
import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.Token;
import com.melvabex.orderalert.library.model.local.Store;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class StoreManager {

	/**
	 * Checked only by lint at compile time; SAME, which updateStore passes, is not among these
	 * values.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@IntDef({LIGHTSPEED, WOOCOMMERCE, SHOPTET, VILKAS})
	@interface StoreType {
	}

	public static final int LIGHTSPEED = 1;
	public static final int WOOCOMMERCE = 2;
	public static final int SHOPTET = 3;
	public static final int VILKAS = 4;

	private static final int SAME = 0;
	/**
	 * In seconds, since it is compared against a difference of second-based timestamps.
	 */
	private static final int ACCESS_TOKEN_REFRESH_TIME = 600;

	private static StoreManager sStoreManager;

	/**
	 * Each palette has ten colors, picked by the shared counter modulo its length.
	 */
	private static final String[] LS_COLOR_PALETTE = {
			"#ED5153",
			"#71B02F",
			"#3F8BE9",
			"#EC6224",
			"#6E398D",
			"#424F9B",
			"#AF7763",
			"#7E87C1",
			"#F28F20",
			"#1D96BB"
	};

	private static final String[] WC_COLOR_PALETTE = {
			"#96588A",
			"#0068A0",
			"#71B02F",
			"#D54E21",
			"#6E398D",
			"#FDAF19",
			"#0B91CE",
			"#3C4DB7",
			"#5F7C8C",
			"#FF9702"
	};

	private static final String[] SHOPTET_COLOR_PALETTE = {
			"#89C24A",
			"#00AAEA",
			"#F7A12B",
			"#F53534",
			"#757575",
			"#000000",
			"#4A5DC2",
			"#B84AC2",
			"#AAC24A",
			"#C27C4A"
	};

	private static final String[] VILKAS_COLOR_PALETTE = {
			"#3F83F1",
			"#7AC037",
			"#F2994A",
			"#ED5153",
			"#CF61D8",
			"#4BAAE0",
			"#6A5DBC",
			"#67CFB0",
			"#E7C039",
			"#6F6CEC"
	};

	private StoreManager(){
		// singleton
	}

	public static StoreManager get(){
		if(sStoreManager == null){
			sStoreManager = new StoreManager();
		}
		return sStoreManager;
	}

	/**
	 * Holds the instance lock, so two addStore calls cannot interleave their read and write of the
	 * set; the given shop also becomes the current one through setEshopId.
	 */
	public synchronized void addStore(Context context, Token secretToken, Token accessToken, ShopInfo shopInfo, @StoreType int type){
		Store store = new Store();
		store.setSecretToken(secretToken);
		store.setAccessToken(accessToken);
		store.setShopInfo(shopInfo);
		setEshopId(context, shopInfo.eshopId);

		Set<String> stores = getStoresFromPrefs(context);
		boolean isNewStore = true;
		for(String storeRaw : stores){
			Store s = getStoreFromString(storeRaw);
			if(s == null){
				continue;
			}
			if (s.getEshopId() == shopInfo.eshopId) {
				store.setOrder(s.getOrder());
				store.setAvatarColor(s.getAvatarColor());
				// Breaking right after the removal stops iterating a set that was just changed;
				// entries that fail to parse are skipped and kept.
				stores.remove(storeRaw);
				isNewStore = false;
				break;
			}
		}

		// The counter is shared by all platforms and starts at -1, so the first new shop gets
		// order 0 and the first color, and the eleventh gets 10, where 10 % 10 picks the first
		// color again. With SAME, an unknown shop gets neither; an unlisted type gets an order but
		// no color.
		if(isNewStore && type != SAME){
			int newIndex = getCurrentAvatarColorIndex(context) + 1;
			setCurrentAvatarColorIndex(context, newIndex);
			store.setOrder(newIndex);
			switch(type){
				case LIGHTSPEED:
					store.setAvatarColor(Color.parseColor(LS_COLOR_PALETTE[newIndex % LS_COLOR_PALETTE.length]));
					break;
				case WOOCOMMERCE:
					store.setAvatarColor(Color.parseColor(WC_COLOR_PALETTE[newIndex % WC_COLOR_PALETTE.length]));
					break;
				case SHOPTET:
					store.setAvatarColor(Color.parseColor(SHOPTET_COLOR_PALETTE[newIndex % SHOPTET_COLOR_PALETTE.length]));
					break;
				case VILKAS:
					store.setAvatarColor(Color.parseColor(VILKAS_COLOR_PALETTE[newIndex % VILKAS_COLOR_PALETTE.length]));
					break;
				default:
					break;
			}
		}

		stores.add(AOrderAlertApplication.getGson().toJson(store));
		putStoresToPrefs(context, stores);
	}

	public void updateStore(Context context, Store store){
		addStore(context, store.getSecretToken(), store.getAccessToken(), store.getShopInfo(), SAME);
	}

	/**
	 * Counts raw entries, including ones that no longer parse.
	 */
	public int getStoresCount(Context context){
		return getStoresFromPrefs(context).size();
	}

	public Store getCurrentStore(Context context){
		return getStore(context, getEshopId(context));
	}

	/**
	 * -1 is what getEshopId returns when no shop is current, so it short-circuits to null.
	 */
	public Store getStore(Context context, int storeID){
		if(storeID == -1) return null;
		for(String storeRaw : getStoresFromPrefs(context)){
			Store store = getStoreFromString(storeRaw);
			if(store != null && store.getEshopId() == storeID){
				return store;
			}
		}
		return null;
	}

	/**
	 * Sorted ascending by order, which follows the counter and so the sequence in which shops were
	 * first added.
	 */
	public List<Store> getStores(Context context){
		List<Store> stores = new ArrayList<>();
		for(String storeRaw : getStoresFromPrefs(context)){
			stores.add(getStoreFromString(storeRaw));
		}
		Collections.sort(stores, (lhs, rhs) -> lhs.getOrder() - rhs.getOrder());
		return stores;
	}

	/**
	 * Removes the first entry with this id and saves the set, then returns the first remaining
	 * entry in iteration order, or null if none is left; the current eshop id is not changed.
	 */
	public Store deleteStore(Context context, int storeID){
		Set<String> stores = getStoresFromPrefs(context);
		for(String storeRaw : stores){
			Store store = getStoreFromString(storeRaw);
			if(store == null) continue;
			if(store.getEshopId() == storeID){
				stores.remove(storeRaw);
				break;
			}
		}
		putStoresToPrefs(context, stores);
		for(String storeRaw : stores){
			return getStoreFromString(storeRaw);
		}
		return null;
	}

	/**
	 * Any exception while parsing, including malformed JSON, is printed and yields null.
	 */
	private Store getStoreFromString(String storeRaw){
		try {
			Type storeType = new TypeToken<Store>() {}.getType();
			return AOrderAlertApplication.getGson().fromJson(storeRaw, storeType);
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}

	public boolean isTimeToRefreshAccessToken(Store store){
		return accessTokenExpired(store, ACCESS_TOKEN_REFRESH_TIME);
	}

	/**
	 * With expireTime 600, a token expiring 500 seconds from now counts as expired and one 700
	 * seconds away does not; a null store or token gives false.
	 */
	public boolean accessTokenExpired(Store store, int expireTime){
		int timeStampInSeconds = (int) (System.currentTimeMillis() / 1000);
		return (store != null && store.getAccessToken() != null && store.getAccessToken().expiresAt - timeStampInSeconds < expireTime);
	}

	public boolean isStoreActive(Context context){
		return getEshopId(context) != -1;
	}

	public int getEshopId(Context context){
		return PreferenceManager.getAppDefaultPreferences(context).getInt(context.getString(R.string.pk_eshop_id), -1);
	}

	public void setEshopId(Context context, int eshopId){
		PreferenceManager.getAppDefaultPreferences(context).edit().putInt(context.getString(R.string.pk_eshop_id), eshopId).apply();
	}

	/**
	 * A copy, since the set the preferences return must not be changed.
	 */
	private Set<String> getStoresFromPrefs(Context context){
		// A missing key yields an empty set, so callers always get a non-null set they may change.
		return new LinkedHashSet<>(PreferenceManager
				.getAppDefaultPreferences(context)
				.getStringSet(context.getString(R.string.pk_stores), new LinkedHashSet<>()));
	}

	private void putStoresToPrefs(Context context, Set<String> stores){
		PreferenceManager
				.getAppDefaultPreferences(context)
				.edit().remove(context.getString(R.string.pk_stores)).apply();
		PreferenceManager
				.getAppDefaultPreferences(context)
				.edit().putStringSet(context.getString(R.string.pk_stores), stores).apply();
	}

	private int getCurrentAvatarColorIndex(Context context){
		return PreferenceManager
				.getAppDefaultPreferences(context)
				.getInt(context.getString(R.string.pk_current_avatar_color_index), -1);
	}

	private void setCurrentAvatarColorIndex(Context context, int index){
		PreferenceManager
				.getAppDefaultPreferences(context)
				.edit().putInt(context.getString(R.string.pk_current_avatar_color_index), index).apply();
	}
}
