/*
 * Shows common chat phrases from a JSONArray as the base adapter's default rows, each with an edit
 * and a set-default text view.
 */
package com.app.lorrera.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.lorrera.R;

import org.json.JSONArray;

public class ChatCommonPhraseAdapter extends BaseRecyclerViewAdapter {
    private Context context;
    private JSONArray phrases;

    @Override
    public int getDataCount() {
        // A null array counts as empty, so only the footer row and any header are shown.
        return phrases != null ? phrases.length() : 0;
    }

    @Override
    protected DefaultViewHolder createDefaultViewHolder(ViewGroup parent) {
        return new PhraseViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chat_common_phrases, parent, false));
    }

    @Override
    public void bindDefaultViewHolder(DefaultViewHolder holder, int position, int dataPos) {

    }

    /**
     * Looks up the edit and set-default text views once per inflated row.
     */
    private class PhraseViewHolder extends DefaultViewHolder {
        private TextView editView;
        private TextView setDefaultView;

        public PhraseViewHolder(View itemView) {
            super(itemView);
            editView = (TextView) itemView.findViewById(R.id.tv_editPhrases);
            setDefaultView = (TextView) itemView.findViewById(R.id.tv_setDefault);
            editView = (TextView) itemView.findViewById(R.id.tv_editPhrases);
        }
    }
}
