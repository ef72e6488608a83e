/*
 * Binds a list of Idphoto records to RecyclerView rows, showing each record's name and a detail
 * line with its pixel and millimetre sizes. The owner hands over the list through setDataSource,
 * which swaps the list and redraws every row. The owner may also register an OnItemClickListener,
 * which receives the position of a tapped row.
 */
package com.telririx.threeidphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.threeidphoto.R;
import com.telririx.threeidphoto.sqlite.Idphoto;

import java.util.ArrayList;
import java.util.List;

public class homeItemAdapter extends RecyclerView.Adapter<homeItemAdapter.myViewHolder>{
    private Context mContext;
    /**
     * Starts empty so getItemCount returns 0 until setDataSource is called.
     */
    private List<Idphoto> dataSource=new ArrayList<>();
    private RecyclerView recyclerView;
    private OnItemClickListener listener;

    public homeItemAdapter(Context context, RecyclerView recyclerView){
        this.mContext=context;
        this.recyclerView=recyclerView;
    }
    //设置数据
    public void setDataSource(List<Idphoto> dataSource){
        // Only the caller's list reference is stored, so later edits to that list show up only
        // after another notify call. Null must not be passed, because getItemCount calls size() on
        // it.
        this.dataSource=dataSource;
        // A full refresh is used because the whole list is replaced and old and new positions are
        // never compared.
        notifyDataSetChanged();
    }

    //定义接口
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    //实现点击
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }

    class myViewHolder extends RecyclerView.ViewHolder{
        TextView itemTitleTv;
        TextView itemDetailTitle;
        LinearLayout itemLayout;
        public myViewHolder(View view){
            super(view);
            itemTitleTv=view.findViewById(R.id.item_title);
            itemDetailTitle=view.findViewById(R.id.item_detail);
            itemLayout=view.findViewById(R.id.item_layout);
        }
    }

    @Override
    //获取视图
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; parent is passed
        // only so the layout's root parameters resolve against it.
        return new myViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_layout,parent,false));
    }

    @Override
    //设置视图数据
    public void onBindViewHolder(myViewHolder holder, final int position) {
        final Idphoto item=dataSource.get(position);
        // A null entry still gets a row but no text is set, so a recycled holder keeps the text of
        // the record it showed before.
        if(item!=null){
            holder.itemTitleTv.setText(dataSource.get(position).getName());
            // For example, pixel size 295 by 413 and millimetre size 25 by 35 give
            // "295×413px|25×35mm".
            holder.itemDetailTitle.setText(dataSource.get(position).getPWidth()+"×"+dataSource.get(position).getPHeight()+"px|"
                    +dataSource.get(position).getMWidth()+"×"+dataSource.get(position).getMHeight()+"mm");
        }
        //对条目设置点击监听事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果监听器不为空的话就去调用接口中的方法
                //从而让外界的监听类来设置监听事件
                if(listener!=null){
                    // Reports the position captured at bind time, not one re-read at click time.
                    listener.onItemClick(position);
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }


}
