/*
 * Fills each order row with its type, status, spec name and size, number, time and total, then
 * shows only the buttons that its status and type allow. Every row click and button click goes to
 * this adapter's onClick. onClick finds the row's holder by walking up the view tree and passes
 * the stored position to OnOrderListener. The status-to-button rules live in getView, so a new
 * action needs a view there and a matching branch in onClick.
 */
package com.telririx.threeidphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telririx.bklib.utils.DateUtils;
import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.config.IdphotoConfig;
import com.telririx.threeidphoto.config.OrderConfig;
import com.telririx.threeidphoto.listener.OnOrderListener;
import com.telririx.threeidphoto.sqlite.DaoManager;
import com.telririx.threeidphoto.sqlite.Idphoto;
import com.telririx.threeidphoto.sqlite.IdphotoOrder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Rows of the order list. The list is the caller's own and is changed in place. Actions by status:
 * 0 unpaid: cancel, pay, and change address for a print order (type 3); 1 paid: save for an
 * e-photo order (type 1), see shipping for a print order; 2 cancelled: pay again.
 */
public class OrderAdapter extends BaseAdapter implements View.OnClickListener {

    private final Context context;
    private final List<IdphotoOrder> list;
    private final OnOrderListener listener;

    public OrderAdapter(Context context, List<IdphotoOrder> list, OnOrderListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        ViewHolder holder;
        // Listeners are attached only when a row is inflated; a recycled row keeps them, and only
        // holder.position changes.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            convertView.setOnClickListener(this);
            holder.tvCancel.setOnClickListener(this);
            holder.tvAddr.setOnClickListener(this);
            holder.tvPay.setOnClickListener(this);
            holder.tvSave.setOnClickListener(this);
            holder.tvExpress.setOnClickListener(this);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set again on every bind because recycled rows move between positions; onClick reads this
        // value instead of anything captured at inflation.
        holder.position = position;
        IdphotoOrder order = list.get(position);
        // A missing status counts as unpaid, so such a row offers cancel and pay.
        int status = order.getStatus() == null ? OrderConfig.UNPAY : order.getStatus();
        // For the label, any type other than the print type reads as an e-photo, while the save
        // button below checks for the e-photo type itself.
        boolean print = order.getType() == IdphotoConfig.ORDER_IDPHOTO_PRINT_TYPE;

        holder.tvType.setText(print ? R.string.orders_type_print : R.string.orders_type_ephoto);
        holder.tvStatus.setText(status == OrderConfig.PAYED ? R.string.orders_status_paid
                : status == OrderConfig.CANCEL ? R.string.orders_status_cancelled : R.string.orders_status_unpaid);
        // A key id that is null or not above zero means the row has no spec, and so does a key id
        // with no stored spec; either way the row shows the original-size label and hides the size
        // line.
        Idphoto idphoto = order.getKeyId() != null && order.getKeyId() > 0
                ? DaoManager.getInstance(context).getIdphotoByCloudID(order.getKeyId()) : null;
        if (idphoto != null) {
            holder.tvName.setText(idphoto.getName());
            holder.tvSpec.setText(idphoto.getPWidth() + "×" + idphoto.getPHeight() + "px | "
                    + idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm");
            holder.tvSpec.setVisibility(View.VISIBLE);
        } else {
            holder.tvName.setText(R.string.orders_original_size);
            holder.tvSpec.setVisibility(View.GONE);
        }
        holder.tvNo.setText(context.getString(R.string.orders_no, order.getNo()));
        // create_time holds seconds, and the formatter takes milliseconds.
        holder.tvTime.setText(order.getCreateTime() == null ? ""
                : DateUtils.orderStampToDate(order.getCreateTime() * 1000L));
        // The float total goes through BigDecimal and is rounded half up to two places: 19.9f is
        // held as 19.8999996..., which shows as ¥19.90.
        holder.tvTotal.setText("\u00a5" + new BigDecimal(order.getTotal()).setScale(2, RoundingMode.HALF_UP));

        // Unpaid shows cancel and pay, plus the address button for print orders. Paid shows save
        // for e-photo orders and shipping for print orders. Cancelled shows pay, relabelled as
        // resubmit. Any other status shows no button.
        holder.tvCancel.setVisibility(status == OrderConfig.UNPAY ? View.VISIBLE : View.GONE);
        holder.tvAddr.setVisibility(status == OrderConfig.UNPAY && print ? View.VISIBLE : View.GONE);
        holder.tvPay.setVisibility(status == OrderConfig.UNPAY || status == OrderConfig.CANCEL ? View.VISIBLE : View.GONE);
        holder.tvPay.setText(status == OrderConfig.CANCEL ? R.string.orders_resubmit : R.string.orders_pay);
        holder.tvSave.setVisibility(status == OrderConfig.PAYED && order.getType() == IdphotoConfig.ORDER_IDPHOTO_TYPE ? View.VISIBLE : View.GONE);
        holder.tvExpress.setVisibility(status == OrderConfig.PAYED && print ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click does nothing.
        if (listener == null) {
            return;
        }
        View row = v;
        // For a button, the parent chain is climbed until it reaches the inflated row, which
        // carries the holder as its tag; a click on the row itself starts at that view.
        while (!(row.getTag() instanceof ViewHolder)) {
            row = (View) row.getParent();
        }
        int position = ((ViewHolder) row.getTag()).position;
        int id = v.getId();
        if (id == R.id.tvOrderCancel) {
            listener.onCancelOrder(position);
        } else if (id == R.id.tvOrderAddr) {
            listener.onAlterAddr(position);
        } else if (id == R.id.tvOrderPay) {
            listener.onPayOrder(position);
        } else if (id == R.id.tvOrderSave) {
            listener.onSavePhoto(position);
        } else if (id == R.id.tvOrderExpress) {
            listener.onSeeExpress(position);
        } else {
            // Any other id, including the row's own, opens the order.
            listener.onItemClick(position);
        }
    }

    private static class ViewHolder {
        int position;
        final TextView tvType, tvStatus, tvName, tvSpec, tvNo, tvTime, tvTotal;
        final TextView tvCancel, tvAddr, tvPay, tvSave, tvExpress;

        ViewHolder(View view) {
            tvType = view.findViewById(R.id.tvOrderType);
            tvStatus = view.findViewById(R.id.tvOrderStatus);
            tvName = view.findViewById(R.id.tvOrderName);
            tvSpec = view.findViewById(R.id.tvOrderSpec);
            tvNo = view.findViewById(R.id.tvOrderNumber);
            tvTime = view.findViewById(R.id.tvOrderCreateTime);
            tvTotal = view.findViewById(R.id.tvOrderTotal);
            tvCancel = view.findViewById(R.id.tvOrderCancel);
            tvAddr = view.findViewById(R.id.tvOrderAddr);
            tvPay = view.findViewById(R.id.tvOrderPay);
            tvSave = view.findViewById(R.id.tvOrderSave);
            tvExpress = view.findViewById(R.id.tvOrderExpress);
        }
    }
}
