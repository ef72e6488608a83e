/*
 * Binds each spec to a row that shows its name and its pixel and millimetre sizes, and reports
 * clicks and long clicks, with the row's position, to one listener. Click handlers are attached
 * once, when a row is created, and read the position only when the row is tapped. Because of that,
 * a recycled row reports the spec it currently shows.
 */
package com.telririx.threeidphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.listener.OnRecyclerViewItemClickListener;
import com.telririx.threeidphoto.sqlite.Idphoto;

import java.util.List;

/**
 * The spec rows of the search results (item_layout). The list is kept as given: the caller
 * changes it in place and calls notifyDataSetChanged.
 */
public class IdphotoRecyclerAdapter extends RecyclerView.Adapter<IdphotoRecyclerAdapter.ViewHolder> {
    private List<Idphoto> data;
    private Context context;
    private OnRecyclerViewItemClickListener listener;

    public IdphotoRecyclerAdapter(List<Idphoto> data, Context context, OnRecyclerViewItemClickListener listener) {
        this.data = data;
        this.context = context;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView detail;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_title);
            detail = view.findViewById(R.id.item_detail);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The position is read at tap time rather than captured here, because this holder is
        // reused for other positions. NO_POSITION, which occurs while a row is being removed or
        // laid out, and a missing listener both skip the call.
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_layout, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.OnItemClick(v, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.OnItemLongClick(v, position);
                }
                // Returns true even with no listener, so a long press never also fires the click.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Idphoto idphoto = data.get(position);
        holder.title.setText(idphoto.getName());
        // For example, a spec of 295 by 413 px and 25 by 35 mm shows "295×413px|25×35mm".
        holder.detail.setText(idphoto.getPWidth() + "×" + idphoto.getPHeight() + "px|"
                + idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm");
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return data == null ? 0 : data.size();
    }
}
