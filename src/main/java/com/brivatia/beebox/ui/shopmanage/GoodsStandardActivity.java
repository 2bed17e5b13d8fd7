package com.brivatia.beebox.ui.shopmanage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivatia.beebox.R;
import com.brivatia.beebox.http.BaseHttpResponseHandler;
import com.brivatia.beebox.http.BaseHttpResponseListenerInterface;
import com.brivatia.beebox.http.RequestFactory;
import com.brivatia.beebox.model.SpecificationModel;
import com.brivatia.beebox.ui.BaseActivity;
import com.brivatia.beebox.utils.DebugLog;
import com.brivatia.beebox.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_goods_standard)
public class GoodsStandardActivity extends BaseActivity {

    @ViewById
    PullToRefreshListView goodsStandardList;
    @Extra
    String productId;

    List<SpecificationModel> list = new ArrayList<>();
    ListView listView;
    GoodsStandardAdapter adapter;

    @AfterViews
    void initViews() {
        setTitleLable("商品规格");
        hideSettings();
        showAddGoods();
        setTextViewInfo(R.id.addGoods, "添加规格");

        listView = goodsStandardList.getRefreshableView();
        adapter = new GoodsStandardAdapter(list, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SpecificationModel model = (SpecificationModel) parent.getItemAtPosition(position);
                AddGoodsStandard_.intent(GoodsStandardActivity.this).extra("specification", model).start();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                SpecificationModel specificationModel = (SpecificationModel) parent.getItemAtPosition(position);
                confirmDelete("确认删除？", "" + specificationModel.id);
                return true;
            }
        });
    }

    public void confirmDelete(String msg, final String id) {
        new AlertDialog.Builder(this).setTitle("删除商品").setMessage(msg).setNeutralButton("确定", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                deleteStandard(id);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", null).create().show();

    }

    private void deleteStandard(String id) {
        showLoading("正在删除");
        RequestParams param = new RequestParams();
        param.put("id", id);
        RequestFactory.post(RequestFactory.GOODS_DELETE_STANDARD, param, new BaseHttpResponseHandler(new BaseHttpResponseListenerInterface() {
            @Override
            public void onSuccess(Object obj) {
                getStandardData();
                ToastUtil.toast("删除成功！");
                hideLoading();
            }

            @Override
            public void onFailure(String error) {
                DebugLog.e(error);
                hideLoading();
            }

            @Override
            public void onErrorDataFromat() {
                ToastUtil.toast("删除失败，请重试……！");
                hideLoading();
            }

            @Override
            public void onError(String msg) {
                ToastUtil.toast(msg);
                hideLoading();
            }
        }, null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getStandardData();
    }

    private void getStandardData() {
        RequestParams param = new RequestParams();
        param.put("id", productId);
        RequestFactory.post(RequestFactory.GOODS_STANDARD, param, new BaseHttpResponseHandler(new BaseHttpResponseListenerInterface() {
            @Override
            public void onSuccess(Object obj) {
                list = (List<SpecificationModel>) obj;
                GOODS_SPE_NUM = list.size();
                adapter.clear();
                adapter.addAll(list);
                hideLoading();
            }

            @Override
            public void onFailure(String error) {
                DebugLog.e(error);
            }

            @Override
            public void onErrorDataFromat() {
                ToastUtil.toast("数据异常！");
            }

            @Override
            public void onError(String msg) {
                ToastUtil.toast(msg);
            }
        }, SpecificationModel.class));
    }

    @Click
    void addGoods() {
        AddGoodsStandard_.intent(this).extra("productId", productId).start();
    }

    class GoodsStandardAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<SpecificationModel> list;

        public GoodsStandardAdapter(List<SpecificationModel> list, Context context) {
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler hodler;
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = inflater.inflate(R.layout.goods_standrd_item, null);
                hodler.goodsStandards = (TextView) convertView.findViewById(R.id.goodsStandards);
                hodler.repertory = (TextView) convertView.findViewById(R.id.repertory);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }

            SpecificationModel specification = list.get(position);
            hodler.goodsStandards.setText(specification.name);
            hodler.repertory.setText(specification.storenum);
            return convertView;
        }

        public void addAll(List<SpecificationModel> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        public void clear() {
            list.clear();
        }

        class ViewHodler {
            TextView goodsStandards, repertory;
        }
    }
}
