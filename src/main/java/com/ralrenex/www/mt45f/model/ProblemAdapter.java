/*
 * Supplies ProblemModel entries to a list view, one text line per row, in the typeface held by
 * TypeFaceModel. It follows the same recycling pattern as the error-code adapter: a ProblemItem
 * holder is kept in each row's tag, and text is reset whenever a row is reused.
 */
package com.ralrenex.www.mt45f.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrenex.www.mt45f.R;

import java.util.List;

public class ProblemAdapter extends BaseAdapter {
    private Context context;
    private List<ProblemModel> data;
    private LayoutInflater layoutInflater;

    public ProblemAdapter(Context context, List<ProblemModel> data){
        this.context = context;
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the data list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When convertView is given, its tag must be a ProblemItem. That holds for rows this
        // method inflated.
        ProblemItem item = null;
        if(convertView == null)
        {
            item = new ProblemItem();
            //获取到list_item布局
            convertView = layoutInflater.inflate(R.layout.problem_list_item,null);
            item.probleText = convertView.findViewById(R.id.problemText);
            convertView.setTag(item);
        }else
        {
            item = (ProblemItem) convertView.getTag();
        }
        item.probleText.setText(data.get(position).getProblem());
        item.probleText.setTypeface(TypeFaceModel.getsInstance().getM_typeFace());
        return convertView;
    }

    public final class ProblemItem{
        public TextView probleText;
    }
}
