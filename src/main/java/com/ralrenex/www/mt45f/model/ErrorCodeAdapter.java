/*
 * Supplies a list of RemedyModel entries to a list view. Each row shows the entry's cause and
 * remedy in the typeface held by TypeFaceModel. Rows are recycled: a new row view is inflated only
 * when none is offered, and its two TextViews are kept in a RemedyItem holder stored as the view's
 * tag.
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

public class ErrorCodeAdapter extends BaseAdapter {
    private Context context;
    private List<RemedyModel> data;
    private LayoutInflater layoutInflater;

    public ErrorCodeAdapter(Context context, List<RemedyModel> data){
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
        // The id is simply the position, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The text and typeface are set on every call, not only when a row is first inflated. A
        // recycled row still shows the values of the entry it displayed before.
        RemedyItem item = null;
        if(convertView == null)
        {
            item = new RemedyItem();
            //获取到list_item布局
            convertView = layoutInflater.inflate(R.layout.error_code_adapter,null);
            item.causeText = convertView.findViewById(R.id.causeText);
            item.remedyText = convertView.findViewById(R.id.remedyText);
            convertView.setTag(item);
        }else
        {
            item = (RemedyItem) convertView.getTag();
        }
        item.causeText.setText(data.get(position).getCause());
        item.remedyText.setText(data.get(position).getRemedy());
        item.causeText.setTypeface(TypeFaceModel.getsInstance().getM_typeFace());
        item.remedyText.setTypeface(TypeFaceModel.getsInstance().getM_typeFace());
        return convertView;
    }

    /**
     * Holder that is stored in a row's tag so a reused row does not need findViewById again.
     */
    public final class RemedyItem{
        public TextView causeText;
        public TextView remedyText;
    }
}
