// Stand-in for the searchdialog library: called with the chosen entry.
package com.ajithvgiri.searchdialog;

public interface OnSearchItemSelected {

    void onClick(int position, SearchListItem searchListItem);
}
