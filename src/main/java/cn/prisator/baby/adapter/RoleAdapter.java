/*
 * Draws each Role as a text cell with its name, its image above the text and a selected state
 * copied from the role's isSelected flag, so any refresh shows the current choice.
 */
package cn.prisator.baby.adapter;

import android.widget.TextView;

import cn.prisator.baby.R;
import cn.prisator.baby.model.Role;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RoleAdapter extends BaseQuickAdapter<Role, BaseViewHolder> {

    public RoleAdapter(int layoutResId, List<Role> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Role item) {
        TextView tv = helper.getView(R.id.tv);
        tv.setText(item.name);
        // Only the top drawable is set, from resId; zeros leave the other sides empty.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, item.resId, 0, 0);
        tv.setSelected(item.isSelected);
    }
}
