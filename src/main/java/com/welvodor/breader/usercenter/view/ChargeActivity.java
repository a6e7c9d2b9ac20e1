/*
 * Charge screen that loads recharge options and lists them in a two-column RecyclerView grid. A
 * full-width title row comes first and a full-width payment-method row comes last. The adapter
 * maps adapter positions to list indices and reads two shared selection fields, the chosen option
 * and the chosen payment type. Tapping rows updates those fields, and pay() reads them to start a
 * payment through WechatPayHelper or AlipayHelper with the matching goods id. A custom item
 * decoration spaces only the option cells, so the two columns sit one spacing apart with no outer
 * margins.
 */
package com.welvodor.breader.usercenter.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrevia.common.b.h.RequestCallback;
import com.melrevia.common.util.AppUtils;
import com.welvodor.breader.commonlib.external.FYBaseFragmentActivity;
import com.welvodor.breader.commonlib.external.WechatPayHelper;
import com.welvodor.breader.usercenter.R;
import com.welvodor.breader.usercenter.model.ChargeInfoModel;

import java.util.ArrayList;
import java.util.List;

public class ChargeActivity extends FYBaseFragmentActivity {
    private RecyclerView recyclerView;
    private LayoutInflater layoutInflater;
    private List<ChargeInfoModel> chargeInfoList = new ArrayList<>();
    /**
     * Index into chargeInfoList, not an adapter position; it starts at 0, so the first loaded
     * option is preselected.
     */
    private int selectedChargeIndex = 0;
    /**
     * 0 selects the wechat helper and 1 the alipay helper in pay(); it starts at 0.
     */
    private int selectedPaymentType = 0;
    private ChargeAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_charge_layout;
    }

    @Override
    protected View getTitleBarView() {
        return null;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.charge_activity_title);
        findViewById(R.id.actionbar_back).setOnClickListener(clickListener);
        findViewById(R.id.charge_btn).setOnClickListener(clickListener);
        layoutInflater = getLayoutInflater();
        adapter = new ChargeAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Option cells (type 1) take one of the two columns; the title and payment rows
                // take both, so they span the full width.
                int spanCount = 2;
                int itemViewType = adapter.getItemViewType(position);
                if (itemViewType == 1) {
                    spanCount = 1;
                }
                return spanCount;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The decoration is given 15dp converted to pixels and the same span count of 2 as the
        // layout manager; the two must match for its column math.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(AppUtils.dp2px(15.0F), 2));
        // A zero change duration makes rows rebound after a selection change update at once,
        // without the default cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        loadChargeInfo();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.actionbar_back) {
                onBackPressed();
            }
            if (id == R.id.charge_btn) {
                pay();
            }
        }
    };

    private void loadChargeInfo() {
        new com.welvodor.breader.usercenter.request.ChargeInfoRequest(this, new RequestCallback() {
            @Override
            public void success(Object resultModel) {
                // The result is cast to a list of ChargeInfoModel. New options are appended
                // without clearing, and the adapter is only notified when the list is non-empty.
                List<ChargeInfoModel> list = (List<ChargeInfoModel>) resultModel;
                if (null != list && !list.isEmpty()) {
                    chargeInfoList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(String errorMsg) {
                AppUtils.showToast(errorMsg, false);
            }
        });
    }

    private void pay() {
        // The bounds check means nothing happens while no options are loaded. Any payment type
        // other than 0 or 1 also starts nothing.
        if (selectedChargeIndex < chargeInfoList.size()) {
            ChargeInfoModel model = chargeInfoList.get(selectedChargeIndex);
            if (selectedPaymentType == 0) {
                WechatPayHelper.pay(this, model.wechatGoodsId);
            } else if (selectedPaymentType == 1) {
                com.welvodor.breader.commonlib.helper.AlipayHelper.pay(this, model.alipayGoodsId);
            }
        }
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {

        public TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class PaymentViewHolder extends RecyclerView.ViewHolder {
        public View wechatIndicator;
        public View alipayIndicator;
        public View wechatLayout;
        public View alipayLayout;

        public PaymentViewHolder(View itemView) {
            super(itemView);
            wechatIndicator = itemView.findViewById(R.id.iv_wechat_select_indicator);
            alipayIndicator = itemView.findViewById(R.id.iv_alipay_select_indicator);
            wechatLayout = itemView.findViewById(R.id.ll_wechat_payment_layout);
            alipayLayout = itemView.findViewById(R.id.ll_alipay_payment_layout);
        }
    }

    private class ChargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Computed once when the adapter is built: the screen width minus 55dp, halved. For
         * example, 1080 px minus 165 px gives 457 px per option cell.
         */
        private int itemWidth = (AppUtils.getScreenWidth() - AppUtils.dp2px(55.0F)) / 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == 1) {
                View view = layoutInflater.inflate(R.layout.charge_activity_charge_item_layout, parent, false);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = itemWidth;
                view.setLayoutParams(layoutParams);
                holder = new ChargeInfoViewHolder(view);
            } else if (viewType == 0) {
                holder = new TitleViewHolder(layoutInflater.inflate(R.layout.charge_activity_charge_title_layout, parent, false));
            } else if (viewType == 2) {
                holder = new PaymentViewHolder(layoutInflater.inflate(R.layout.charge_activity_payment_layout, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ChargeInfoViewHolder) {
                ChargeInfoViewHolder chargeInfoViewHolder = (ChargeInfoViewHolder) holder;
                // Option rows sit at adapter positions 1..n, so the list index is position - 1;
                // position 3 binds chargeInfoList[2] and is selected when selectedChargeIndex is
                // 2.
                ChargeInfoModel chargeInfoModel = chargeInfoList.get(position - 1);
                chargeInfoViewHolder.itemView.setSelected(selectedChargeIndex == position - 1);
                chargeInfoViewHolder.subtitleView.setText(chargeInfoModel.subtitle);
                chargeInfoViewHolder.priceView.setText(chargeInfoModel.money);
                chargeInfoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedChargeIndex = position - 1;
                        // The whole list is rebound so the previously selected cell also redraws
                        // as unselected.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            if (holder instanceof PaymentViewHolder) {
                PaymentViewHolder paymentViewHolder = (PaymentViewHolder) holder;
                paymentViewHolder.wechatIndicator.setSelected(selectedPaymentType == 0);
                paymentViewHolder.alipayIndicator.setSelected(selectedPaymentType == 1);
                paymentViewHolder.alipayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPaymentType = 1;
                        // Only the payment row is rebound here, because the selected payment type
                        // changes nothing in the other rows.
                        adapter.notifyItemChanged(position);
                    }
                });
                paymentViewHolder.wechatLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPaymentType = 0;
                        adapter.notifyItemChanged(position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // An empty list shows nothing at all, not even the title or payment rows; otherwise n
            // options give n + 2 rows, such as 4 options giving 6.
            return chargeInfoList.isEmpty() ? 0 : chargeInfoList.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // With 4 options: position 0 is the title (0), positions 1–4 are options (1), and
            // position 5 is the payment row (2).
            int ret = 0;
            if (position != 0) {
                if (position == chargeInfoList.size() + 1) {
                    ret = 2;
                } else {
                    ret = 1;
                }
            }
            return ret;
        }
    }

    private static class ChargeInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView subtitleView;
        public TextView priceView;

        public ChargeInfoViewHolder(View itemView) {
            super(itemView);

            subtitleView = (TextView) itemView.findViewById(R.id.tv_charge_info_subtitle);
            priceView = (TextView) itemView.findViewById(R.id.tv_charge_info_price);
        }
    }

    /**
     * Sets offsets for option cells only; the title and payment rows are given no offsets here.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        /**
         * Remembers whether the previous cell was placed in the left column; it is only read when
         * the span count exceeds 2.
         */
        private boolean isLeftColumn = false;

        public GridSpacingItemDecoration(int spacing, int spanCount) {
            this.spacing = spacing;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            float initWidth = parent.getWidth();
            // Example with a 1080 px parent and 45 px spacing: the cell width is (1080 - 45) / 2 =
            // 517 and each column slot is 540, so interval is 23. Each cell gives up interval
            // pixels on its inner side, leaving about one spacing between the two columns.
            int itemViewWidth = (int) ((initWidth - (float) spacing * (spanCount - 1)) / spanCount);
            int totalItemViewWidth = parent.getWidth() / spanCount;
            int interval = totalItemViewWidth - itemViewWidth;

            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            int itemViewType = adapter.getItemViewType(position);
            if (itemViewType == 1) {
                int usePosition = position - 1;
                // usePosition counts option cells from 0, skipping the title; the first row of
                // cells gets no top gap and each later row gets one spacing above it.
                if (usePosition < spanCount) {
                    outRect.top = 0;
                } else {
                    outRect.top = spacing;
                }
                // With two columns, an even usePosition is the left cell (right offset interval)
                // and an odd one the right cell (left offset interval); the branches after this
                // only apply to middle columns when the span count exceeds 2.
                if (usePosition % spanCount == 0) {
                    outRect.left = 0;
                    outRect.right = interval;
                    isLeftColumn = true;
                } else if ((usePosition + 1) % spanCount == 0) {
                    isLeftColumn = false;
                    outRect.right = 0;
                    outRect.left = interval;
                } else if (isLeftColumn) {
                    isLeftColumn = false;
                    outRect.left = spacing - interval;
                    if ((usePosition + 2) % spanCount == 0) {
                        outRect.right = spacing - interval;
                    } else {
                        outRect.right = spacing / 2;
                    }
                } else if ((usePosition + 2) % spanCount == 0) {
                    isLeftColumn = false;
                    outRect.left = spacing / 2;
                    outRect.right = spacing - interval;
                } else {
                    isLeftColumn = false;
                    outRect.left = spacing / 2;
                    outRect.right = spacing / 2;
                }
                // No bottom offset is set, because the top offset of the next row already supplies
                // the vertical gap.
                outRect.bottom = 0;
            }
        }
    }
}
