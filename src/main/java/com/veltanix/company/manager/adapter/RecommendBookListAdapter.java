/*
 * Shows groups of recommended books, one row per group, each with a title, a book count and up to
 * three book slots. On each bind, getView parses the group's book list from its JSON string. It
 * then fills and shows as many slots as there are books, up to three, and hides the rest. Each
 * shown slot gets a MyListen click listener that carries that book's recommendation id. A click
 * opens RecommendBookDetailActivity with the id passed as the "RecommendId" extra, using the
 * context kept from the constructor.
 */
package com.veltanix.company.manager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.company.manager.activity.RecommendBookDetailActivity;
import com.veltanix.company.manager.entity.RecommendBookDetail;
import com.veltanix.company.manager.entity.RecommendBookGroup;

import java.util.List;

public class RecommendBookListAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private List<RecommendBookGroup> mDatas;
    /**
     * Kept so MyListen can start the detail activity from a row click.
     */
    private Context context;
    public RecommendBookListAdapter(Context context,List<RecommendBookGroup> mDatas){
        inflater=LayoutInflater.from(context);
        this.mDatas=mDatas;
        this.context=context;
    }
    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are unique only within the current contents
        // of the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A single row layout is used, so any non-null convertView is already tagged with a
        // ViewHolder and can be reused directly.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.workbenchcompany_recommendbooklistitem,null);
            holder.groupName=(TextView)convertView.findViewById(R.id.workbenchcompany_recommendbookgroup);
            holder.bookCount=(TextView)convertView.findViewById(R.id.workbenchcompany_recommendbookcount);
            holder.bookName1=(TextView)convertView.findViewById(R.id.textview1);
            holder.bookName2=(TextView)convertView.findViewById(R.id.textview2);
            holder.bookName3=(TextView)convertView.findViewById(R.id.textview3);
            holder.bookCover1=(ImageView)convertView.findViewById(R.id.imageview1);
            holder.bookCover2=(ImageView)convertView.findViewById(R.id.imageview2);
            holder.bookCover3=(ImageView)convertView.findViewById(R.id.imageview3);

            holder.relative1=(RelativeLayout)convertView.findViewById(R.id.relative1);
            holder.relative2=(RelativeLayout)convertView.findViewById(R.id.relative2);
            holder.relative3=(RelativeLayout)convertView.findViewById(R.id.relative3);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        RecommendBookGroup entity= mDatas.get(position);
        // The group's class name gets a fixed suffix, and the count is placed between a fixed
        // prefix and a unit suffix.
        holder.groupName.setText(entity.getBookClassName()+"推荐");
        holder.bookCount.setText("共"+entity.getCount()+"本");
        // The book list is parsed from the entity's JSON string on every bind, not cached, so a
        // fast scroll repeats the parse for each visible row.
        List<RecommendBookDetail> list= JSON.parseArray(entity.getBookInfo(),RecommendBookDetail.class);
        // Slots are made INVISIBLE rather than GONE, so an empty group keeps the same row height
        // as a full one.
        if(list.size()==0){
            holder.relative1.setVisibility(View.INVISIBLE);
            holder.relative2.setVisibility(View.INVISIBLE);
            holder.relative3.setVisibility(View.INVISIBLE);
        }else if(list.size()==1){
            // A new listener is set on each bind, so a recycled slot opens the book now shown in
            // it instead of the one bound before.
            holder.relative1.setOnClickListener(new MyListen(list.get(0).getRecommendId()));
            holder.bookName1.setText(list.get(0).getBookName());
            ImageLoader.getInstance().displayImage("http://www.library.example" + list.get(0).getBook_ImgPath(), holder.bookCover1);
            holder.relative1.setVisibility(View.VISIBLE);
            holder.relative2.setVisibility(View.INVISIBLE);
            holder.relative3.setVisibility(View.INVISIBLE);
        }else if(list.size()==2){
            holder.relative1.setOnClickListener(new MyListen(list.get(0).getRecommendId()));
            holder.relative2.setOnClickListener(new MyListen(list.get(1).getRecommendId()));
            holder.bookName1.setText(list.get(0).getBookName());
            holder.bookName2.setText(list.get(1).getBookName());
            ImageLoader.getInstance().displayImage("http://www.library.example" + list.get(0).getBook_ImgPath(), holder.bookCover1);
            ImageLoader.getInstance().displayImage("http://www.library.example" + list.get(1).getBook_ImgPath(), holder.bookCover2);
            holder.relative1.setVisibility(View.VISIBLE);
            holder.relative2.setVisibility(View.VISIBLE);
            holder.relative3.setVisibility(View.INVISIBLE);
        }else{
            holder.relative1.setOnClickListener(new MyListen(list.get(0).getRecommendId()));
            holder.relative2.setOnClickListener(new MyListen(list.get(1).getRecommendId()));
            holder.relative3.setOnClickListener(new MyListen(list.get(2).getRecommendId()));
            holder.bookName1.setText(list.get(0).getBookName());
            holder.bookName2.setText(list.get(1).getBookName());
            holder.bookName3.setText(list.get(2).getBookName());
            ImageLoader.getInstance().displayImage("http://www.library.example" + list.get(0).getBook_ImgPath(), holder.bookCover1);
            ImageLoader.getInstance().displayImage("http://www.library.example" + list.get(1).getBook_ImgPath(), holder.bookCover2);
            ImageLoader.getInstance().displayImage("http://www.library.example" + list.get(2).getBook_ImgPath(), holder.bookCover3);
            holder.relative1.setVisibility(View.VISIBLE);
            holder.relative2.setVisibility(View.VISIBLE);
            holder.relative3.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the title and count views plus three parallel sets of name, cover and container for
     * the book slots, indexed 1 to 3.
     */
    static class ViewHolder {
        TextView groupName;
        TextView bookCount;
        TextView bookName1;
        TextView bookName2;
        TextView bookName3;
        ImageView bookCover1;
        ImageView bookCover2;
        ImageView bookCover3;
        RelativeLayout relative1;
        RelativeLayout relative2;
        RelativeLayout relative3;
    }

    /**
     * An inner class, not a static one, so onClick can reach the adapter's context field.
     */
    class MyListen implements View.OnClickListener{

        /**
         * Captured once when the listener is built for a slot and never changed afterward.
         */
        String RecommendId;
        MyListen(String RecommendId){
            this.RecommendId=RecommendId;
        }
        @Override
        public void onClick(View v) {
            // Starts the detail screen from the adapter's context with the captured id as the
            // "RecommendId" extra.
            Intent intent=new Intent(context, RecommendBookDetailActivity.class);
            intent.putExtra("RecommendId",RecommendId);
            context.startActivity(intent);
        }
    }
}
