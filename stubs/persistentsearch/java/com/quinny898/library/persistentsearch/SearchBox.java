/*
 * Stand-in for the persistent-search library, which no package registry serves: only what the app
 * uses, written for this project.
 */
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A search bar: a text field whose edits reach SearchListener.onSearchTermChanged, the keyboard's
 * search action reaching onSearch, and a close button "X" reaching onSearchClosed. It starts
 * hidden (GONE); revealFromMenuItem shows it and hideCircularly hides it again, without animation.
 */
public class SearchBox extends LinearLayout {

    public interface MenuListener {
        void onMenuClick();
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchCleared();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String result);

        void onResultClick(SearchResult result);
    }

    private final EditText editText;
    private final TextView btnClose;
    private MenuListener menuListener;
    private SearchListener searchListener;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setHint("Rechercher");
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        btnClose = new TextView(context);
        btnClose.setText("X");
        btnClose.setTextSize(18);
        btnClose.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        btnClose.setPadding(padding, padding, padding, padding);
        btnClose.setContentDescription("Fermer la recherche");
        addView(btnClose, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchListener != null) {
                    searchListener.onSearchTermChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchListener != null) {
                        searchListener.onSearch(getSearchText());
                    }
                    return true;
                }
                return false;
            }
        });

        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchListener != null) {
                    searchListener.onSearchClosed();
                }
            }
        });

        setVisibility(GONE);
    }

    /**
     * Shows the box and focuses its field. onSearchOpened is posted, so it reaches a listener set
     * right after this call, as the app does.
     */
    public void revealFromMenuItem(int id, Activity activity) {
        // The id and activity arguments are not used in this stub. The library uses the id to find
        // the menu item its reveal animation grows from.
        setVisibility(VISIBLE);
        editText.requestFocus();
        post(new Runnable() {
            @Override
            public void run() {
                if (searchListener != null) {
                    searchListener.onSearchOpened();
                }
            }
        });
    }

    /**
     * Hides the box and the keyboard.
     */
    public void hideCircularly(Activity activity) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        editText.clearFocus();
        setVisibility(GONE);
    }

    public void setMenuListener(MenuListener menuListener) {
        // The listener is only stored: nothing in this stub calls onMenuClick, whereas the library
        // calls it when its menu button is tapped.
        this.menuListener = menuListener;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public String getSearchText() {
        return editText.getText().toString();
    }

    /**
     * Sets the field's text, which reaches onSearchTermChanged like typed text.
     */
    public void setSearchString(String text) {
        editText.setText(text);
    }
}
