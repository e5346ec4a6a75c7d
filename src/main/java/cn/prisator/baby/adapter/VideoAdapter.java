/*
 * Binds each ItemBean to a row with an icon, a name and an optional image in the right_arrow view.
 */
package cn.prisator.baby.adapter;

import cn.prisator.baby.R;
import cn.prisator.baby.model.ItemBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class VideoAdapter extends BaseQuickAdapter<ItemBean, BaseViewHolder> {

    public VideoAdapter(int layoutResId, List<ItemBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ItemBean item) {
        helper.setImageResource(R.id.item_icon, item.getResId());
        helper.setText(R.id.item_name, item.getItemName());
        // A zero end resource leaves the right_arrow view as it already is.
        if (item.getResEndId() != 0) {
            helper.setImageResource(R.id.right_arrow, item.getResEndId());
        }
    }
}
