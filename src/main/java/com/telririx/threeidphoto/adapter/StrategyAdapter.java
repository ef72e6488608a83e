/*
 * Supplies the pages of the strategy banner, where each page inflates item_strategy and shows one
 * StrategyBean's title and content. The list goes to BannerAdapter's constructor, and the banner
 * library calls onCreateHolder and onBindView for its pages.
 */
package com.telririx.threeidphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.bklib.bean.StrategyBean;
import com.telririx.threeidphoto.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * The photo-taking strategies of the spec info banner: each page is a coloured card with the
 * strategy's title and content as text.
 */
public class StrategyAdapter extends BannerAdapter<StrategyBean, StrategyAdapter.StrategyHolder> {
    private Context context;

    public StrategyAdapter(List<StrategyBean> data, Context context) {
        super(data);
        this.context = context;
    }

    static class StrategyHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;

        StrategyHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tvStrategyTitle);
            content = view.findViewById(R.id.tvStrategyContent);
        }
    }

    @Override
    public StrategyHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached to it, so the page's own layout params are
        // resolved against the banner.
        return new StrategyHolder(LayoutInflater.from(context).inflate(R.layout.item_strategy, parent, false));
    }

    @Override
    public void onBindView(StrategyHolder holder, StrategyBean data, int position, int size) {
        holder.title.setText(data.getTitle());
        holder.content.setText(data.getContent());
    }
}
