package cn.prisator.baby.model;

/**
 * One row of the home menu: an icon, a name and an optional end icon (0 for none).
 */
public class ItemBean {
    private int resId;
    private String itemName;
    private int resEndId;

    public ItemBean(int resId, String itemName) {
        this.resId = resId;
        this.itemName = itemName;
    }

    public int getResId() {
        return resId;
    }

    public String getItemName() {
        return itemName;
    }

    public int getResEndId() {
        return resEndId;
    }
}
