package de.elronia.bettyrieckmann.quotingstars.starmap;

/**
 * Column and row are 1-based grid positions. x and y stay 0 until computeX and computeY run.
 */
public class Star {
    private int x, y;
    private int quoteId;
    private int row, column;
    private int radius;
    private Star next;
    private boolean active = false;

    public Star(int column, int row, int quoteId){
        this.column = column;
        this.row = row;
        this.quoteId = quoteId;
    }

    public Star(int column, int row, int quoteId, boolean active){
        this.column = column;
        this.row = row;
        this.quoteId = quoteId;
        this.active = active;
    }

    public int getQuoteId(){
        return quoteId;
    }

    public int getX(){
        return x;
    }

    public int getY(){
        return y;
    }

    public void computeX(int spacing){
        this.x = this.column * spacing;
    }

    public void computeY(int spacing){
        this.y = this.row * spacing;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setNext(Star next) {
        this.next = next;
    }

    public Star getNext() {
        return next;
    }

    public boolean isActive(){
        return active;
    }

    /**
     * Checks if the star contains the given point.
     * @param x X position of the point to check.
     * @param y Y position of the point to check.
     * @return <code>true</code> if the star contains the point, <code>false</code> otherwise.
     */
    public boolean containsPoint(int x, int y) {
        int deltaX = Math.abs(x - this.x);
        int deltaY = Math.abs(y - this.y);

        // The hit area is a square of side 2 × radius + 1, not a circle. For example, with radius
        // 50, a point 50 pixels off on both axes still hits.
        if (deltaX <= radius && deltaY <= radius) return true;
        return false;
    }
}
