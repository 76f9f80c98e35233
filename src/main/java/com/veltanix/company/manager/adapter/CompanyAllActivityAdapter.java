/*
 * Fills a list view with a company's activities, one row per entry of the list handed to the
 * constructor. getView picks one of two layouts for each entry. An entry flagged as having no
 * content gets a freshly inflated placeholder row with a fixed message. Every other entry gets an
 * activity row whose child views are cached in a ViewHolder stored as the view's tag, so a
 * recycled row skips the findViewById lookups.
 */
package com.veltanix.company.manager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.green.tomato.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltanix.company.manager.entity.CompanyActivityEntity;

import java.util.List;

public class CompanyAllActivityAdapter extends BaseAdapter{
    /**
     * The caller's list, read directly on every call, so getCount and getView always reflect
     * whatever it holds at that moment.
     */
    private List<CompanyActivityEntity> datas;
    private LayoutInflater inflater;
 
    public CompanyAllActivityAdapter(Context context, List<CompanyActivityEntity> datas){
        this.datas = datas;
        inflater = LayoutInflater.from(context);

    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The entity is fetched before choosing a layout because its no-content flag decides which
        // row type to build.
        CompanyActivityEntity entity=datas.get(position);

        // Placeholder rows are inflated anew every time, ignoring convertView, and are never
        // tagged; that missing tag is what the check in the other branch relies on.
        if(entity.isIfNoContent()){
            convertView=inflater.inflate(R.layout.workbench_item_novocalism,null);
            TextView content=(TextView)convertView.findViewById(R.id.workbench_item_novocalism_content);
            content.setText("暂无活动");
        }else {
            ViewHolder holder;
            // Checking the tag as well as null matters because a recycled convertView may be an
            // untagged placeholder row; casting its tag would yield null and the binds below would
            // fail, so such a view is replaced with a fresh activity row.
            if (convertView == null || convertView.getTag() == null) {

                convertView = inflater.inflate(R.layout.workbench_verifyactivity_item, null);
                holder = new ViewHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.workbench_verifyactivity_cover);
                holder.title = (TextView) convertView.findViewById(R.id.workbench_verifyactivity_title);
                holder.type = (TextView) convertView.findViewById(R.id.workbench_verifyactivity_type);
                holder.time = (TextView) convertView.findViewById(R.id.workbench_verifyactivity_time);
                holder.state = (TextView) convertView.findViewById(R.id.workbench_verifyactivity_state);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.workbench_verifyactivity_relativelayout);
                holder.theme = (TextView) convertView.findViewById(R.id.workbench_verifyactivity_theme);

                holder.go = (ImageView) convertView.findViewById(R.id.workbench_verifyactivity_go);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The poster path from the entity is appended to a fixed server prefix, and
            // ImageLoader fetches and sets the image into the cover view.
            ImageLoader.getInstance().displayImage("http://www.library.example" + entity.getActivityPoster(), holder.cover);
            // Hidden on every bind rather than once in the layout step, so a recycled row also
            // ends up with the arrow gone.
            holder.go.setVisibility(View.GONE);
            holder.title.setText(entity.getActivityTitle());
            holder.state.setText(entity.getActivityHoldState());
            holder.time.setText("类型："+entity.getActivityType());
        }
        return convertView;
    }

    /**
     * Holds the looked-up child views of one activity row; some are filled in getView while others
     * are only looked up.
     */
    static class ViewHolder {
        ImageView cover;
        TextView title;
        TextView type;
        TextView time;
        TextView state;
        RelativeLayout layout;
        TextView theme;
        ImageView go;

    }
}
