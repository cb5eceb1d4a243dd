/*
 * Adapts a coupon list for a list view that shows only the first coupon until expand() is called,
 * and tracks at most one selected coupon, whose view is drawn checked. Selecting works as a
 * toggle: picking the selected row again, or an index outside the visible rows, clears the
 * selection and returns null. Rows of coupons that are not usable are disabled, so the list does
 * not treat them as clickable.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private boolean expanded;
    private final Context context;
    private final List<Coupon> coupons;
    /**
     * -1 means no coupon is selected.
     */
    private int selectedIndex = -1;

    public CouponAdapter(Context context, List<Coupon> coupons) {
        this.context = context;
        expanded = false;
        this.coupons = coupons;
    }

    @Override
    public int getCount() {
        if (expanded) {
            return coupons.size();
        }
        // While collapsed there is at most one row: an empty list gives 0, and three coupons give
        // 1.
        return Math.min(1, coupons.size());//默认仅显示第一项
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled CouponView is rebound to the new coupon; a new view is built only when there
        // is none to reuse.
        if (convertView == null) {
            convertView = new CouponView(context, coupons.get(position));
        } else {
            ((CouponView) convertView).setCoupon(coupons.get(position));
        }
        ((CouponView) convertView).setChecked(selectedIndex == position);
        return convertView;
    }

    public void expand() {
        expanded = true;
        notifyDataSetChanged();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public Coupon selectCoupon(int index) {
        // Bounds come from getCount(), so while collapsed only index 0 can be chosen; for example,
        // with three coupons collapsed, index 2 clears the selection.
        if (index < 0 || index >= getCount() || index == selectedIndex) {
            selectedIndex = -1;
            notifyDataSetChanged();
            return null;
        } else {
            selectedIndex = index;
            notifyDataSetChanged();
            return (Coupon) getItem(index);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return coupons.get(position).isUsable();
    }
}
