/*
 * Adapter over a caller-owned list of RecommendBookDetail with a single row layout, so any
 * convertView can be reused through its ViewHolder tag. Each call fills the cover, name and
 * author, then shows or hides the reason line.
 */
package com.veltanix.company.manager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.company.manager.entity.RecommendBookDetail;

import java.util.List;

/**
 * Lists the recommended books of one class: cover, name, author and the reason for the
 * recommendation. The screen opens the detail on a row click.
 */
public class RecommendBookGroupListAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private List<RecommendBookDetail> mDatas;

    public RecommendBookGroupListAdapter(Context context,List<RecommendBookDetail> mDatas){
        inflater=LayoutInflater.from(context);
        // Kept by reference, so changes the screen makes to the list appear after
        // notifyDataSetChanged.
        this.mDatas=mDatas;
    }
    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // All rows share one layout, so a non-null convertView always carries a ViewHolder from
        // this branch.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.workbenchcompany_recommendbookgrouplistitem,null);
            holder.cover=(ImageView)convertView.findViewById(R.id.workbenchcompany_recommendbookcover);
            holder.name=(TextView)convertView.findViewById(R.id.workbenchcompany_recommendbookname);
            holder.author=(TextView)convertView.findViewById(R.id.workbenchcompany_recommendbookauthor);
            holder.reason=(TextView)convertView.findViewById(R.id.workbenchcompany_recommendbookreason);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        RecommendBookDetail entity=mDatas.get(position);
        // The cover path is appended to a fixed host prefix and loaded asynchronously by the
        // shared ImageLoader.
        ImageLoader.getInstance().displayImage("http://www.library.example" + entity.getBook_ImgPath(), holder.cover);
        holder.name.setText(entity.getBookName());
        holder.author.setText(entity.getBookAuthor());
        // A book recommended without a reason shows no reason line.
        if(TextUtils.isEmpty(entity.getRecommendReason())){
            holder.reason.setVisibility(View.GONE);
        }else{
            // Visibility is set back explicitly because a recycled row may have been hidden for an
            // earlier book without a reason.
            holder.reason.setVisibility(View.VISIBLE);
            // The reason is shown after a fixed Chinese label.
            holder.reason.setText("推荐理由："+entity.getRecommendReason());
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView author;
        TextView reason;
    }
}
