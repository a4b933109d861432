/*
 * Navigation drawer that shows the current store in a header, lists every stored shop for
 * switching, and runs logout. setUp must be called with the drawer, pager and adapter before any
 * click, because onClick, onStoreClick and the logout callback use them. onCreateView inflates the
 * layout, wires the listeners, and fills the account list and avatars from StoreManager.
 * onStoreClick makes a store current in StoreManager, then refreshes the avatars, the header and
 * the adapter arguments. Subclasses supply the settings, do-not-disturb and about screens, logout,
 * the login intent and the clearing of preferences, while accountsExpanded records whether the
 * account list or the menu is showing.
 */
package com.melvabex.orderalert.library.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.melvabex.orderalert.library.R;
import com.melvabex.orderalert.library.adapters.AMainPagerAdapter;
import com.melvabex.orderalert.library.model.Response;
import com.melvabex.orderalert.library.model.ShopInfo;
import com.melvabex.orderalert.library.model.local.Store;
import com.melvabex.orderalert.library.utils.AnimationHelper;
import com.melvabex.orderalert.library.utils.PreferenceManager;
import com.melvabex.orderalert.library.utils.StoreManager;
import com.melvabex.orderalert.library.views.DrawerItemAccountView;
import com.melvabex.orderalert.library.views.DrawerItemView;
import com.melvabex.orderalert.library.views.ViewDialog;
import com.melvabex.orderalert.library.views.avatar.AvatarImageLoader;
import com.melvabex.orderalert.library.views.avatar.AvatarPlaceholder;
import com.melvabex.orderalert.library.views.avatar.AvatarView;

import io.sentry.Sentry;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class ANavigationDrawerFragment extends Fragment implements View.OnClickListener {

    protected static final String TAG = "NavDrawerFragment";
    /**
     * Extra key set to true in the login intent's extras when the login screen is opened from the
     * add-shop row.
     */
    public static final String ARG_ADD_SHOP = "add_shop";
    /**
     * Duration in milliseconds for the arrow rotation, also passed to AnimationHelper for the
     * section animations.
     */
    private static final int ANIMATION_DURATION = 200;
    protected View mBody;
    protected DrawerItemView mStream;
    protected DrawerItemView mSettings;
    protected DrawerItemView mDoNotDisturb;
    protected DrawerItemView mAbout;
    protected DrawerItemView mLogOut;
    protected DrawerLayout mDrawerLayout;
    protected ViewPager mViewPager;
    protected AMainPagerAdapter mAdapter;
    /**
     * True while the account list is showing in place of the menu and footer; only toggleMenu
     * changes it, apart from the reset in onCreateView.
     */
    private boolean accountsExpanded = false;
    private View mMenu;
    private View mAccounts;
    private View mFooter;
    private AvatarView mAvatarViewMain;
    private AvatarView mAvatarViewSecond;
    private AvatarView mAvatarViewThird;
    private ImageView mHeaderBackground;

    /**
     * Only stores the references; the stream item, onStoreClick and the logout callback
     * dereference them, so this must run before the drawer is used.
     */
    public void setUp(DrawerLayout drawerLayout, ViewPager viewPager, AMainPagerAdapter adapter) {
        mDrawerLayout = drawerLayout;
        mViewPager = viewPager;
        mAdapter = adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBody = inflater.inflate(R.layout.fragment_nav_drawer, container, false);

        mHeaderBackground = mBody.findViewById(R.id.nav_header_background);
        mMenu = mBody.findViewById(R.id.nav_drawer_menu);
        mAccounts = mBody.findViewById(R.id.nav_drawer_accounts);
        mFooter = mBody.findViewById(R.id.nav_footer);
        mAvatarViewMain = mBody.findViewById(R.id.nav_header_avatar_main);
        mAvatarViewSecond = mBody.findViewById(R.id.nav_header_avatar_second);
        mAvatarViewThird = mBody.findViewById(R.id.nav_header_avatar_third);
        // Runs after the three avatar views are looked up, because resetting images writes into
        // them.
        addAccountsToDrawer(true);
        // The main avatar opens or closes the account list, while the second and third avatars
        // switch to the store each view holds.
        mAvatarViewMain.setOnClickListener(view -> toggleMenu());
        mAvatarViewSecond.setOnClickListener(view -> onStoreClick(((AvatarView) view).getStore()));
        mAvatarViewThird.setOnClickListener(view -> onStoreClick(((AvatarView) view).getStore()));

        // Reset on every view creation so toggleMenu starts from the collapsed branch for the
        // newly inflated layout.
        accountsExpanded = false;

        FrameLayout accountDropDown = mBody.findViewById(R.id.nav_header_account_arrow_container);
        accountDropDown.setOnClickListener(view -> toggleMenu());

        View addShop = mBody.findViewById(R.id.nav_drawer_accounts_add_shop);
        addShop.setOnClickListener(view -> {
            Bundle args = new Bundle();
            args.putBoolean(ARG_ADD_SHOP, true);
            // The extras reach the login activity through startNewActivity, which copies them into
            // the intent.
            startNewActivity(getLoginActivityIntent(), args);
        });

        mStream = mBody.findViewById(R.id.nav_drawer_stream);
        mSettings = mBody.findViewById(R.id.nav_drawer_order_statuses);
        mDoNotDisturb = mBody.findViewById(R.id.nav_drawer_do_not_disturb);
        mAbout = mBody.findViewById(R.id.nav_drawer_about);
        mLogOut = mBody.findViewById(R.id.nav_footer_log_out);

        mStream.setOnClickListener(this);
        mSettings.setOnClickListener(this);
        mDoNotDisturb.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mLogOut.setOnClickListener(this);

        // The header is filled only when the current eshop id maps to a stored store; otherwise it
        // keeps the texts from the layout.
        Store store = StoreManager.get().getStore(getActivity(), getEshopId());
        if (store != null) {
            invalidateHeader(store);
        }
        return mBody;
    }

    @Override
    public void onClick(View view) {
        // Stream jumps to page 0 with smooth scrolling and closes the drawer; the other items hand
        // off to subclass hooks and leave the drawer open.
        int id = view.getId();
        if (id == R.id.nav_drawer_stream) {
            mViewPager.setCurrentItem(0, true);
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_drawer_order_statuses) {
            showSettings();
        } else if (id == R.id.nav_drawer_do_not_disturb) {
            showDoNotDisturb();
        } else if (id == R.id.nav_drawer_about) {
            showAbout();
        } else if (id == R.id.nav_footer_log_out) {
            showLogOutDialog();
        }
    }

    /**
     * Returns the result of onStoreClick for the first store with a matching eshopId, which is
     * true only if that store was not already current; if no store matches, nothing changes and
     * false is returned.
     */
    public boolean switchStoreFromNotification(int eshopId) {
        for (Store store : StoreManager.get().getStores(getActivity())) {
            if (store.getShopInfo().eshopId == eshopId) {
                return onStoreClick(store);
            }
        }
        return false;
    }

    protected abstract void showSettings();

    protected abstract void showDoNotDisturb();

    protected abstract void showAbout();

    /**
     * Current eshop id as held by StoreManager; onStoreClick compares against it before changing
     * it.
     */
    protected int getEshopId() {
        return StoreManager.get().getEshopId(getActivity());
    }

    protected String getAccessToken() {
        // Dereferences the current store directly, so a current store must exist when this is
        // called.
        return StoreManager.get().getCurrentStore(getContext()).getAccessTokenString();
    }

    protected String getFcmToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * The height starts at nav_header_height and drops to nav_header_height_small when the owner
     * is null or empty. Each text view is hidden when its value is null or empty. For example, no
     * owner plus eshopName "Shop" gives the small header with "Shop" as the only line.
     */
    protected void invalidateHeader(Store store) {
        int height = (int) getActivity().getResources().getDimension(R.dimen.nav_header_height);

        ShopInfo shopInfo = store.getShopInfo();

        if (shopInfo.owner != null && !shopInfo.owner.equals("")) {
            mBody.findViewById(R.id.nav_header_name).setVisibility(View.VISIBLE);
            ((TextView) mBody.findViewById(R.id.nav_header_name)).setText(shopInfo.owner);
        } else {
            mBody.findViewById(R.id.nav_header_name).setVisibility(View.GONE);
            height = (int) getActivity().getResources().getDimension(R.dimen.nav_header_height_small);
        }

        if (shopInfo.eshopName != null && !shopInfo.eshopName.equals("")) {
            // With no owner, the shop name copies the typeface and size of the hidden name view,
            // so it takes the title style.
            if (shopInfo.owner == null || shopInfo.owner.equals("")) {
                ((TextView) mBody.findViewById(R.id.nav_header_eshop)).setTypeface(((TextView) mBody.findViewById(R.id.nav_header_name)).getTypeface());
                ((TextView) mBody.findViewById(R.id.nav_header_eshop)).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) mBody.findViewById(R.id.nav_header_name)).getTextSize());
            }
            mBody.findViewById(R.id.nav_header_eshop).setVisibility(View.VISIBLE);
            ((TextView) mBody.findViewById(R.id.nav_header_eshop)).setText(shopInfo.eshopName);
        } else {
            mBody.findViewById(R.id.nav_header_eshop).setVisibility(View.GONE);
        }

        if (shopInfo.email != null && !shopInfo.email.equals("")) {
            mBody.findViewById(R.id.nav_header_email).setVisibility(View.VISIBLE);
            ((TextView) mBody.findViewById(R.id.nav_header_email)).setText(shopInfo.email);
        } else {
            mBody.findViewById(R.id.nav_header_email).setVisibility(View.GONE);
        }
        // Applied last, after the owner check has chosen which height to use.
        adjustHeaderHeight(height);
    }

    /**
     * When expanded, the arrow rotates back to 0, the accounts are hidden and the menu and footer
     * shown. When collapsed, the arrow turns to 180 and the sections swap the other way.
     */
    private void toggleMenu() {
        if (accountsExpanded) {
            ViewCompat.animate(mBody.findViewById(R.id.nav_header_account_arrow))
                    .rotation(0.0F)
                    .setDuration(ANIMATION_DURATION)
                    .start();

            AnimationHelper.animate(mAccounts, View.GONE, ANIMATION_DURATION);
            AnimationHelper.animate(mMenu, View.VISIBLE, ANIMATION_DURATION);
            AnimationHelper.animate(mFooter, View.VISIBLE, ANIMATION_DURATION);
            accountsExpanded = false;
        } else {
            ViewCompat.animate(mBody.findViewById(R.id.nav_header_account_arrow))
                    .rotation(180.0F)
                    .setDuration(ANIMATION_DURATION)
                    .start();

            AnimationHelper.animate(mMenu, View.GONE, ANIMATION_DURATION);
            AnimationHelper.animate(mFooter, View.GONE, ANIMATION_DURATION);
            AnimationHelper.animate(mAccounts, View.VISIBLE, ANIMATION_DURATION);
            accountsExpanded = true;
        }
    }

    private void adjustHeaderHeight(int height) {
        // Replaces the background's layout params with full width and the given height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        mHeaderBackground.setLayoutParams(params);
    }

    /**
     * Just logout.
     */
    protected abstract void logOut();

    protected abstract void deleteAllSharedPreferences();

    protected abstract Intent getLoginActivityIntent();

    /**
     * Removes each listed key from the app default preferences with its own edit and apply. It
     * then clears every entry in the support library's default preferences.
     */
    protected void deleteDeviceSharedPreferences() {
        SharedPreferences preferences = PreferenceManager.getAppDefaultPreferences(getActivity());
        preferences.edit().remove(getString(R.string.pk_eshop_id)).apply();
        preferences.edit().remove(getString(R.string.pk_orders)).apply();
        preferences.edit().remove(getString(R.string.pk_dnd)).apply();
        preferences.edit().remove(getString(R.string.pk_dnd_from)).apply();
        preferences.edit().remove(getString(R.string.pk_dnd_to)).apply();
        preferences.edit().remove(getString(R.string.pk_snooze)).apply();
        preferences.edit().remove(getString(R.string.pk_snooze_to)).apply();
        preferences.edit().remove(getString(R.string.pk_date_name)).apply();
        preferences.edit().remove(getString(R.string.pk_date)).apply();
        preferences.edit().remove(getString(R.string.pk_force_download)).apply();

        // remove settings preferences
        android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().clear().apply();
    }

    /**
     * On a 2xx reply with one store or none left, it may delete the FCM token in the background,
     * deletes the store, clears preferences through the subclass and restarts into the given
     * activity. With more stores, it deletes only the current one and switches to the store
     * deleteStore returns. Non-2xx replies and transport failures show the unsuccessful-logout
     * dialog.
     */
    protected void enqueueLogoutCall(Call<Response<String>> call, final Class<?> activity, final boolean withDeleteToken) {
        call.enqueue(new Callback<Response<String>>() {
            @Override
            public void onResponse(Call<Response<String>> call, retrofit2.Response<Response<String>> response) {
                if (response.isSuccessful()) {
                    if (StoreManager.get().getStoresCount(getActivity()) <= 1) {
                        if (withDeleteToken) {
                            new DeleteTokenTask().execute();
                        }
                        StoreManager.get().deleteStore(getActivity(), getEshopId());
                        deleteAllSharedPreferences();

                        Intent intent = new Intent(getActivity(), activity);
                        // NEW_TASK plus CLEAR_TASK drops the existing back stack, so back cannot
                        // return to the logged-out screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        // shop switch
                        Store store = StoreManager.get().deleteStore(getActivity(), getEshopId());
                        // Makes the store returned by deleteStore current, which also refreshes
                        // the avatars, the header and the adapter.
                        onStoreClick(store);
                        // false, because onStoreClick already set the header avatars, so only the
                        // account rows are rebuilt.
                        addAccountsToDrawer(false);
                    }
                } else {
                    Log.e(TAG, "Error in Logout");
                    showUnsuccessfulLogout();
                }
            }

            @Override
            public void onFailure(Call<Response<String>> call, Throwable t) {
                Log.e(TAG, "Error in Logout");
                showUnsuccessfulLogout();
            }
        });
    }

    /**
     * Show logout dialog.
     */
    protected void showLogOutDialog() {
        // Starts from the missing_data placeholder and uses the main avatar's eshopName only when
        // that avatar holds a store.
        String message = getString(R.string.log_out_dialog_message, getString(R.string.missing_data));

        if (mAvatarViewMain.getStore() != null) {
            message = getString(R.string.log_out_dialog_message, mAvatarViewMain.getStore().getShopInfo().eshopName);
        }

        ViewDialog dialog = new ViewDialog(getActivity());
        dialog.setTitle(getString(R.string.log_out));
        dialog.setMessage(message);
        dialog.showOkButton(true);
        dialog.showCancelButton(true);
        dialog.show();
        // Ok dismisses the dialog before the subclass logOut runs.
        dialog.setOnOkClickListener(viewDialog -> {
            viewDialog.getAlertDialog().dismiss();
            logOut();
        });
    }

    protected void showUnsuccessfulLogout() {
        ViewDialog dialog = new ViewDialog(getActivity());
        dialog.setTitle(getString(R.string.log_out));
        dialog.setMessage(getString(R.string.log_out_unsuccessful));
        dialog.showOkButton(true);
        dialog.show();
    }

    /**
     * Prefers a non-empty owner and falls back to eshopName; for example, owner "" and eshopName
     * "Shop" gives "Shop".
     */
    protected String getAvatarPlaceholderName(ShopInfo shopInfo) {
        return shopInfo.owner != null && !shopInfo.owner.equals("") ?
                shopInfo.owner : shopInfo.eshopName;
    }


    /**
     * Add all athorized account to navigation drawer.
     *
     * @param resetImages Images of accounts can be reseted and added in current order.
     */
    protected void addAccountsToDrawer(boolean resetImages) {
        // Cleared first so that repeated calls, such as after logout, do not duplicate rows.
        LinearLayout holder = mBody.findViewById(R.id.nav_drawer_accounts_holder);
        holder.removeAllViews();

        List<Store> stores = StoreManager.get().getStores(getActivity());

        if (resetImages) {
            // get current store
            Store store = StoreManager.get().getStore(getActivity(), getEshopId());
            // The store may be null here; setCurrentStoreAvatar still hides the secondary avatars,
            // and setStoreAvatar skips loading.
            setCurrentStoreAvatar(store);

            if (store != null) {
                setSecondaryStoreAvatars(stores, store);
            }
        }

        // One row per stored store, the current one included, and each row switches through
        // onStoreClick.
        for (final Store store : stores) {
            DrawerItemAccountView account = new DrawerItemAccountView(getActivity(), store, getAvatarPlaceholderName(store.getShopInfo()));
            account.setOnClickListener((DrawerItemAccountView.OnStoreClickListener) view -> onStoreClick(store));
            holder.addView(account);
        }
    }

    /**
     * Sets current store avatar and resets others.
     *
     * @param store Current active store.
     */
    protected void setCurrentStoreAvatar(Store store) {
        // INVISIBLE rather than GONE keeps the header layout steady; setSecondaryStoreAvatars
        // shows them again only when it finds enough other stores.
        mAvatarViewSecond.setVisibility(View.INVISIBLE);
        mAvatarViewThird.setVisibility(View.INVISIBLE);
        mAvatarViewMain.setStore(store);
        setStoreAvatar(store, mAvatarViewMain);
    }

    /**
     * Sets second store avatar.
     *
     * @param store Second store in stores.
     */
    protected void setSecondStoreAvatar(Store store) {
        mAvatarViewSecond.setVisibility(View.VISIBLE);
        mAvatarViewSecond.setStore(store);
        setStoreAvatar(store, mAvatarViewSecond);
    }

    /**
     * Sets third store avatar.
     *
     * @param store Secondary store in stores.
     */
    protected void setThirdStoreAvatar(Store store) {
        mAvatarViewThird.setVisibility(View.VISIBLE);
        mAvatarViewThird.setStore(store);
        setStoreAvatar(store, mAvatarViewThird);
    }

    /**
     * A null store leaves the view's image untouched.
     */
    private void setStoreAvatar(Store store, AvatarView avatarView) {
        if (store != null) {
            AvatarPlaceholder avatarPlaceholder = new AvatarPlaceholder(getAvatarPlaceholderName(store.getShopInfo()), store.getAvatarColor());
            AvatarImageLoader.get().loadImage(store.getShopInfo().avatarUrl, avatarPlaceholder, avatarView);
        }
    }

    /**
     * Second is the first store whose id differs from the current one, and third is the next store
     * that differs from both. For example, ids [5, 7, 9] with current 7 give second 5 and third 9.
     * With one store, neither is set, so both stay invisible.
     */
    private void setSecondaryStoreAvatars(List<Store> stores, Store currentStore) {
        Store second = null;
        for (Store candidate : stores) {
            if (candidate.getEshopId() != currentStore.getEshopId()) {
                second = candidate;
                setSecondStoreAvatar(candidate);
                break;
            }
        }

        for (Store candidate : stores) {
            if (second != null && candidate.getEshopId() != second.getEshopId() && candidate.getEshopId() != currentStore.getEshopId()) {
                setThirdStoreAvatar(candidate);
                break;
            }
        }
    }

    /**
     * When accounts is clicked in drawer.
     *
     * @param store Selected store.
     * @return Boolean if new store was selected.
     */
    public boolean onStoreClick(Store store) {
        boolean selectedSecondaryStore = false;

        // The flag is true only when the clicked store differs from the current one; clicking the
        // current store still refreshes everything.
        if (store.getEshopId() != getEshopId()) {
            selectedSecondaryStore = true;
        }

        // Read before setEshopId so the list is taken before the current store changes.
        List<Store> stores = StoreManager.get().getStores(getActivity());
        // set the store as current.
        StoreManager.get().setEshopId(getActivity(), store.getEshopId());
        // A store with no secret token needs login, so the login activity starts and the host
        // activity finishes.
        if (store.getSecretToken() == null) {
            startNewActivity(getLoginActivityIntent(), null);
            getActivity().finish();
        } else {
            setCurrentStoreAvatar(store);
            setSecondaryStoreAvatars(stores, store);

            invalidateHeader(store);
            mDrawerLayout.closeDrawer(GravityCompat.START);

            // Keeps the adapter's date name and date, passing only whether a different store was
            // chosen.
            mAdapter.setArgs(mAdapter.getDateName(), mAdapter.getDate(), selectedSecondaryStore);
            // Collapses the account list so the next drawer opening shows the menu.
            if (accountsExpanded) {
                toggleMenu();
            }
        }
        return selectedSecondaryStore;
    }

    /**
     * Extras are copied into the intent only when args is not null.
     */
    private void startNewActivity(Intent intent, Bundle args) {
        if (args != null) {
            intent.putExtras(args);
        }
        startActivity(intent);
    }

    /**
     * Runs off the main thread because deleteInstanceId blocks. It deletes the Firebase instance
     * id and then requests a new token; an IOException is printed and sent to Sentry.
     */
    private class DeleteTokenTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
                FirebaseInstanceId.getInstance().getToken();
            } catch (IOException e) {
                e.printStackTrace();
                Sentry.capture(e);
            }
            return null;
        }
    }
}
