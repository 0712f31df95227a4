/*
 * Holds the stars as a list of rows, each row a list of Star, kept in the order addRow is called.
 * Lookups by quote ID or by point scan row by row, then column by column, and return the first
 * match. layoutStars must run before findQuoteIdAt can give results, because it sets each star's
 * position and radius.
 */
package de.elronia.bettyrieckmann.quotingstars.starmap;

import java.util.ArrayList;

/**
 * Contains the list of stars in the star map.
 *
 */
public class StarGrid {

    private ArrayList<ArrayList<Star>> rows;

    public StarGrid(){
        rows = new ArrayList<>();
    }

    public int getRowCount(){
        return rows.size();
    }

    /**
     * Returns the first star with that quote ID, or null when none matches, so a later duplicate
     * ID is not reached.
     */
    public Star findStar(int quoteId){
        ArrayList<Star> row;
        for (int r = 0; r < rows.size(); r++) {
            row = rows.get(r);
            for (int c = 0; c < row.size(); c++) {
                Star s = row.get(c);
                if (quoteId == s.getQuoteId()){
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Links only when both IDs are found; otherwise nothing changes.
     */
    public void linkStars(int fromId, int toId){
        Star from = findStar(fromId);
        if (from != null){
            Star to = findStar(toId);
            if (to != null){
                from.setNext(to);
            }
        }
    }

    public void layoutStars(int frameWidth, int frameHeight, int starRadius) {
        int spacingX = 0;
        // The height is split into rows+1 gaps so that stars keep clear of both edges. For
        // example, height 1000 with 3 rows gives spacing 250, and since the activity numbers rows
        // from 1, the rows sit at y 250, 500 and 750.
        int spacingY = frameHeight / (rows.size() + 1);
        ArrayList<Star> row;
        for (int r = 0; r < rows.size(); r++) {
            row = rows.get(r);
            // Each row is spaced by its own length, so a shorter row spreads its stars wider.
            spacingX = frameWidth / (row.size() + 1);
            for (int c = 0; c < row.size(); c++) {
                row.get(c).computeY(spacingY);
                row.get(c).computeX(spacingX);
                row.get(c).setRadius(starRadius);
            }
        }
    }

    public void addRow(ArrayList<Star> row) {
        rows.add(row);
    }

    public int findQuoteIdAt(int x, int y){
        ArrayList<Star> row;
        for (int r = 0; r < rows.size(); r++) {
            row = rows.get(r);
            for (int c = 0; c < row.size(); c++) {
                Star s = row.get(c);
                if (s.containsPoint(x, y)){
                    return s.getQuoteId();
                }
            }
        }
        // -1 means no star contains the point, and handleTap checks for it.
        return -1;
    }

    public ArrayList<Star> getRow(int rowId){
        return rows.get(rowId);
    }
}
