/*
 * Group header with a left and a right title, ordered by the left title alone.
 */
package eu.syrelio.api.model;

public class OrderGroup implements Comparable<OrderGroup> {

    private String mLeftTitle;

    private String mRightTitle;

    public OrderGroup() {}

    @Override
    public int compareTo(OrderGroup another) {
        // Orders by left title only, and a null left title on either side throws
        // NullPointerException.
        return mLeftTitle.compareTo(another.getLeftTitle());
    }

    public String getLeftTitle() {
        return mLeftTitle;
    }

    public String getRightTitle() {
        return mRightTitle;
    }

    @Override
    public boolean equals(Object obj) {
        // Keeps Object identity equality, so two groups with equal titles are unequal even when
        // compareTo returns 0.
        return super.equals(obj);
    }

    public void setLeftTitle(String leftTitle) {
        mLeftTitle = leftTitle;
    }

    public void setRightTitle(String rightTitle) {
        mRightTitle = rightTitle;
    }
}
