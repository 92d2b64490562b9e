/*
 * Lays out a fixed list of emoji as paged grids for a ViewPager and returns text as
 * SpannableStrings for display. Each page is a LinearLayout of rows of TextViews. The click
 * listener passed in by the caller reads the chosen face back from the cell's tags. The single
 * instance holds no state beyond the constant tables.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.lorrera.R;
import com.app.lorrera.callback.KeyValueItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat faces. The faces are Unicode emoji, which the system font draws inline, so a message
 * keeps them as plain characters and the size arguments need no scaling of their own.
 */
public class TextHighlighter {

    /**
     * A face's position in this array becomes the type of its KeyValueItem, so reordering the
     * array changes the types that listeners receive.
     */
    private static final String[] FACES = {
            "😀", "😁", "😂", "😃", "😄", "😅", "😆", "😉", "😊", "😋", "😎", "😍", "😘", "😗",
            "🙂", "🤗", "🤔", "😐", "😑", "😶", "🙄", "😏", "😣", "😥", "😮", "😯", "😪", "😫",
            "😴", "😌", "😛", "😜", "😝", "😒", "😓", "😔", "😕", "🙃", "😲", "🙁", "😖", "😞",
            "😟", "😤", "😢", "😭", "😦", "😧", "😨", "😩", "😬", "😰", "😱", "😳", "😵", "😡",
            "😠", "😷", "👍", "👎", "👏", "🙏", "💪", "👌", "✌", "🌹", "❤", "💔", "🎉", "☕"};
    /**
     * COLUMNS * ROWS = 21 faces per page.
     */
    private static final int COLUMNS = 7;
    private static final int ROWS = 3;

    /**
     * Created lazily, under the class lock, by getInstance.
     */
    private static TextHighlighter instance;

    public static synchronized TextHighlighter getInstance() {
        if (instance == null) {
            instance = new TextHighlighter();
        }
        return instance;
    }

    /**
     * One page per ROWS x COLUMNS faces. Each cell is tagged "custom_enjoy" and carries its face
     * as a KeyValueItem under R.id.chat_enjoy_id; clicks go to listener.
     */
    public List<View> createEmojiViews(Context context, View.OnClickListener listener, ViewPager pager) {
        List<View> pages = new ArrayList<>();
        int perPage = COLUMNS * ROWS;
        // Example: the 70 faces give pages starting at 0, 21, 42 and 63, so 4 pages. The last page
        // holds 7 faces and 14 blank cells.
        for (int start = 0; start < FACES.length; start += perPage) {
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            for (int row = 0; row < ROWS; row++) {
                LinearLayout rowLayout = new LinearLayout(context);
                for (int col = 0; col < COLUMNS; col++) {
                    int index = start + row * COLUMNS + col;
                    TextView cell = new TextView(context);
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextSize(24);
                    // Cells past the last face remain empty TextViews with no listener, so the
                    // last page keeps the same grid.
                    if (index < FACES.length) {
                        KeyValueItem item = new KeyValueItem();
                        item.setType(index);
                        item.setName(FACES[index]);
                        cell.setText(FACES[index]);
                        cell.setTag("custom_enjoy");
                        // The plain tag and the keyed tag are separate slots, so the cell keeps
                        // both the "custom_enjoy" marker and the item.
                        cell.setTag(R.id.chat_enjoy_id, item);
                        cell.setOnClickListener(listener);
                    }
                    // Zero width with weight 1 splits each row into seven equal columns. The rows
                    // below share the page height equally in the same way.
                    rowLayout.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                }
                page.addView(rowLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            }
            pages.add(page);
        }
        return pages;
    }

    /** The face picked in the pager, ready to append to the input. */
    public SpannableString createEmojiSpan(Context context, int type, String name, int size) {
        // The face's own characters are returned as they are.
        return new SpannableString(name);
    }

    /** Message text with its faces, for chat bubbles, lists and the input. */
    public SpannableString highlight(Context context, String text, int size) {
        // Null text gives an empty string instead of failing.
        return new SpannableString(text == null ? "" : text);
    }
}
