/*
 * Subclass of ProductDetailActivity that does the wiring its annotations ask for. It reads the
 * shopInfo and productInfo extras, binds every view field and click handler once the content view
 * is set, then calls initViews. It also moves LoadNetImage onto a background executor. During
 * onCreate it installs its own view-change notifier, so the listener registered in init_ is
 * attached to this instance, and setting the layout afterwards triggers onViewChanged.
 * IntentBuilder_ starts the screen from a Context or a support Fragment, putting the two extras
 * under the same keys that injectExtras_ reads.
 */
package com.brivatia.beebox.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.brivatia.beebox.R;
import com.brivatia.beebox.model.ProductModel;
import com.brivatia.beebox.model.ShopModel;
import com.brivatia.beebox.store.PreferencesUtils_;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProductDetailActivity_
    extends ProductDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by injectExtras_ and the IntentBuilder_ setters; both sides rely on the
     * same strings.
     */
    public static final String SHOP_INFO_EXTRA = "shopInfo";
    public static final String PRODUCT_INFO_EXTRA = "productInfo";
    /**
     * Holds the listeners for this instance; calling notifyViewChanged on it triggers
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap wraps init_ and super.onCreate so that the registration in init_ lands
        // on this instance's notifier. Extras and preferences are then ready before the parent's
        // onCreate runs, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires onViewChanged, which binds the views and then runs
        // initViews.
        setContentView(R.layout.business_activity_product_detail);
    }

    private void init_(Bundle savedInstanceState) {
        // Creates the preferences accessor that the buy and add-to-cart actions check for stored
        // user info.
        mPref = new PreferencesUtils_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        getWindow().setFlags(1024, 1024);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView variant notifies after setting the content, so each call re-binds
        // the views and reruns initViews.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this screen; callers add the models through shopInfo and
     * productInfo or through the generic extra().
     */
    public static ProductDetailActivity_.IntentBuilder_ intent(Context context) {
        return new ProductDetailActivity_.IntentBuilder_(context);
    }

    public static ProductDetailActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ProductDetailActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            default:
                // Only on SDK levels below 5 is a first, non-repeated back press routed to
                // onBackPressed; on every level the event still goes on to super.onKeyDown.
                if (SdkVersionHelper.getSdkInt() < 5) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                        onBackPressed();
                    }
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        detailPrice = ((TextView) hasViews.findViewById(R.id.detailPrice));
        indicator = ((CirclePageIndicator) hasViews.findViewById(R.id.indicator));
        detailShopName = ((TextView) hasViews.findViewById(R.id.detailShopName));
        detailComment = ((LinearLayout) hasViews.findViewById(R.id.detailComment));
        detailSend = ((TextView) hasViews.findViewById(R.id.detailSend));
        detailPhone = ((TextView) hasViews.findViewById(R.id.detailPhone));
        detailSellNum = ((TextView) hasViews.findViewById(R.id.detailSellNum));
        detailListView = ((ListView) hasViews.findViewById(R.id.detailListView));
        detailBuy = ((Button) hasViews.findViewById(R.id.detailBuy));
        detailAddress = ((TextView) hasViews.findViewById(R.id.detailAddress));
        detailSum = ((TextView) hasViews.findViewById(R.id.detailSum));
        detailCall = ((TextView) hasViews.findViewById(R.id.detailCall));
        detailStore = ((TextView) hasViews.findViewById(R.id.detailStore));
        pager = ((AutoScrollViewPager) hasViews.findViewById(R.id.pager));
        detailName = ((TextView) hasViews.findViewById(R.id.detailName));
        ratingBar = ((RatingBar) hasViews.findViewById(R.id.ratingBar));
        assess = ((TextView) hasViews.findViewById(R.id.assess));
        detailAddToCar = ((Button) hasViews.findViewById(R.id.detailAddToCar));
        detailNum = ((TextView) hasViews.findViewById(R.id.detailNum));
        detailShopIcon = ((ImageView) hasViews.findViewById(R.id.detailShopIcon));
        detailDescribe = ((LinearLayout) hasViews.findViewById(R.id.detailDescribe));
        if (detailSend!= null) {
            detailSend.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    detailSend(view);
                }

            }
            );
        }
        {
            // detailBack, detailBuyCar and detailToShop have no field, so they are looked up as
            // local views only to attach their listeners.
            View view = hasViews.findViewById(R.id.detailBack);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        detailBack(view);
                    }

                }
                );
            }
        }
        if (detailCall!= null) {
            detailCall.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    detailCall(view);
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.detailBuyCar);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        detailBuyCar(view);
                    }

                }
                );
            }
        }
        if (detailBuy!= null) {
            detailBuy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    detailBuy(view);
                }

            }
            );
        }
        if (detailDescribe!= null) {
            detailDescribe.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    detailDescribe(view);
                }

            }
            );
        }
        if (detailStore!= null) {
            detailStore.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // detailStore takes no view argument, so the click is forwarded without it.
                    detailStore();
                }

            }
            );
        }
        if (detailComment!= null) {
            detailComment.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    detailComment(view);
                }

            }
            );
        }
        if (detailAddToCar!= null) {
            detailAddToCar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    detailAddToCar(view);
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.detailToShop);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        detailToShop(view);
                    }

                }
                );
            }
        }
        // Called last, so initViews sees every field already assigned.
        initViews();
    }

    private void injectExtras_() {
        // Only keys present in the intent overwrite the fields; a missing key leaves the field as
        // it was, which is null on first creation. Values are read as Serializable and cast to the
        // model types.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(SHOP_INFO_EXTRA)) {
                shopInfo = ((ShopModel) extras_.getSerializable(SHOP_INFO_EXTRA));
            }
            if (extras_.containsKey(PRODUCT_INFO_EXTRA)) {
                productInfo = ((ProductModel) extras_.getSerializable(PRODUCT_INFO_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent reloads both model fields, but this method does not refresh text
        // that is already shown.
        injectExtras_();
    }

    @Override
    public void LoadNetImage(final String[] imageName) {
        // Returns at once; the parent's download loop runs as an executor task with zero delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProductDetailActivity_.super.LoadNetImage(imageName);
                } catch (Throwable e) {
                    // Any Throwable from the download is passed to the default uncaught exception
                    // handler instead of being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the launch intent; each setter returns the builder for chaining.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ProductDetailActivity_.IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; it decides where a result is delivered.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ProductDetailActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment's activity supplies the context for the intent.
            super(fragment.getActivity(), ProductDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // With a fragment, the result returns to the fragment's onActivityResult; otherwise
            // the base builder starts from the context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

        public ProductDetailActivity_.IntentBuilder_ shopInfo(ShopModel shopInfo) {
            // Stores the shop under SHOP_INFO_EXTRA, where injectExtras_ reads it back.
            return super.extra(SHOP_INFO_EXTRA, shopInfo);
        }

        public ProductDetailActivity_.IntentBuilder_ productInfo(ProductModel productInfo) {
            return super.extra(PRODUCT_INFO_EXTRA, productInfo);
        }

    }

}
