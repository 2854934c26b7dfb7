// Stand-in for the searchdialog library: a list dialog filtered by what one types.
package com.ajithvgiri.searchdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SearchableDialog {

    private final AlertDialog dialog;
    private OnSearchItemSelected onSearchItemSelected;

    public SearchableDialog(Activity activity, final List<SearchListItem> searchListItems, String dialogTitle) {
        final ArrayAdapter<SearchListItem> adapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_1, new ArrayList<>(searchListItems));
        EditText search = new EditText(activity);
        search.setHint("Search");
        search.setSingleLine();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim().toLowerCase();
                adapter.clear();
                for (SearchListItem item : searchListItems) {
                    if (item.getTitle().toLowerCase().contains(query)) {
                        adapter.add(item);
                    }
                }
            }
        });
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onSearchItemSelected != null) {
                    onSearchItemSelected.onClick(position, adapter.getItem(position));
                }
                dialog.dismiss();
            }
        });
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(list);
        dialog = new AlertDialog.Builder(activity).setTitle(dialogTitle).setView(layout).create();
    }

    public void setOnItemSelected(OnSearchItemSelected onSearchItemSelected) {
        this.onSearchItemSelected = onSearchItemSelected;
    }

    public void show() {
        dialog.show();
    }
}
