/*
 * Hosts FragmentCart on its own screen and, on back, tells the caller whether the cart led to an
 * order or ended up empty. A bus subscription made in onCreate sets cartChanged when an
 * order-created Event arrives on the main thread, and onBackPressed reads that flag.
 */
package com.draleria.ui.activity.cart;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.draleria.R;
import com.draleria.http.RxBus1;
import com.draleria.model.Event;
import com.draleria.ui.activity.BaseActivity;
import com.draleria.ui.fragment.FragmentCart;
import com.draleria.util.Constants;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 单独的购物车页面, 承载FragmentCart.
 */
public class SingleCartActivity extends BaseActivity {

    private FragmentCart cartFragment = null;
    /**
     * Once set to true it is never reset, so a single created order is enough to report a change.
     */
    private boolean cartChanged = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_cart);
        subscribeCartEvents();
        cartFragment = FragmentCart.newInstance(1);
        getSupportFragmentManager().beginTransaction().add(R.id.content, cartFragment).commit();
    }

    private void subscribeCartEvents() {
        addSubscription(RxBus1
                .getInstance()
                .toObserverable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                        @Override public void call(Object event) {
                            // The bus is shared, so objects that are not Event and other actions
                            // are ignored.
                            if (event instanceof Event) {
                                //购物车有改变
                                if (((Event) event).action == Constants.orderCreatedAction)
                                    cartChanged = true;
                            }
                        }
                    }));
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is returned when an order was created or the cart is now empty. Otherwise the
        // default back press finishes without setting a result, so the caller sees
        // RESULT_CANCELED.
        if (cartChanged || cartFragment.isCartEmpty()) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
